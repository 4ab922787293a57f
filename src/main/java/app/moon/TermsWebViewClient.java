/*
 * Dismisses the loading dialog opened by showTerms half a second after the terms page finishes
 * loading.
 */
package app.moon;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialogs.LoadingDialog;

class TermsWebViewClient extends WebViewClient {

    final PaywallDialog paywall;
    final LoadingDialog loadingDialog;

    TermsWebViewClient(PaywallDialog paywall, LoadingDialog loadingDialog) {
        this.paywall = paywall;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The 500 ms delay keeps the spinner up briefly after the page reports finished.
        new Handler().postDelayed(loadingDialog::dismiss, 500);
    }
}
