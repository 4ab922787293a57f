/*
 * Inflates the subclass layout and, once the view exists, runs inject, setupViews and bindData
 * through refresh; setupViews runs again on each resume. The host is cast to MainActivityInterface
 * on attach and to BaseActivity for the keyboard helpers, so a host must be both. subscription is
 * disposed in onDestroy, and the keyboard is hidden before the view is torn down.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;

import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import app.moon.DisposableUtils;

public abstract class BaseFragment extends Fragment {

    protected Disposable subscription;

    /**
     * Static, so all fragments share one reference, replaced by whichever fragment attached last.
     */
    protected static MainActivityInterface mainActivity;

    @Override

    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivityInterface) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected abstract void setupViews(View view);

    /**
     * Returns layout resource id associated with this fragment
     *
     * @return layout id
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract void inject();

    public void hideKeyboard() {
        ((BaseActivity) getActivity()).hideKeyboard();
    }

    protected abstract void bindData();

    /**
     * This runs inject, then setupViews, then bindData. It is called from onViewCreated, where
     * getView() is already set.
     */
    public void refresh() {
        inject();
        setupViews(getView());
        bindData();
    }

    @Override
    public void onDestroy() {
        DisposableUtils.dispose(subscription);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display setupViews runs twice, once from refresh and once here.
        setupViews(getView());
    }

    public void showKeyboard(AppCompatEditText editText) {
        ((BaseActivity) getActivity()).showKeyboard(editText);
    }
}
