/*
 * Shows one HTML help page in a WebView. newInstance stores the page name in the arguments.
 * setupViews binds the WebView, and bindData configures it and passes the built file path to
 * TextHelper's loadAssetHtml.
 */
package settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.TextHelper;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

public class HelpInfoFragment extends BaseFragment {
    protected WebView webView;

    public static HelpInfoFragment newInstance(String name) {
        HelpInfoFragment fragment = new HelpInfoFragment();
        Bundle args = new Bundle();
        args.putString("norridor.bundle.key.html.name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View view) {
        if (view != null) {
            // The WebView is looked up on every call, so a recreated view is bound again.
            webView = view.findViewById(R.id.webViewInfo);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_help_info_fragment;
    }

    @Override
    protected void bindData() {
        // Caching is off, long presses are consumed because the listener returns true, and text
        // zoom stays at 100 percent whatever the system font scale.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setOnLongClickListener(v -> true);
        webView.setLongClickable(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Nothing loads while the fragment is detached. The path is the info path, then the stored
        // name, then ".html"; for example the name "settings/s_about_premium" ends in
        // "settings/s_about_premium.html".
        if (getActivity() != null) {
            String file = NavamsaApplication.getInfoPath() + getArguments().getString("norridor.bundle.key.html.name") + ".html";
            TextHelper.INSTANCE.loadAssetHtml(getActivity(), webView, file, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

}
