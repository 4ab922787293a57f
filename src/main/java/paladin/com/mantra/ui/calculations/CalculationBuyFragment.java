/*
 * Shows the price of a paid calculation and a button that buys it. setupViews looks up the price
 * text and the button only while their fields are still null. bindData then fills the price from
 * AppSettings and routes button taps to onBuyClick, so both views must already have been found. In
 * debug builds a tap unlocks through the parent fragment; in other builds it starts a purchase
 * with two fixed keys through mainActivity.
 */
package paladin.com.mantra.ui.calculations;

import android.view.View;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.customviews.fab.FloatingActionLayout;
import paladin.com.mantra.ui.objects.TextViewWithFont;

public class CalculationBuyFragment extends BaseFragment {
    TextViewWithFont priceText;
    FloatingActionLayout panchangaButton;

    public static CalculationBuyFragment newInstance() {
        CalculationBuyFragment fragment = new CalculationBuyFragment();
        return fragment;
    }

    @Override
    protected void setupViews(View v) {
        if (v != null) {
            if (panchangaButton == null)
                panchangaButton = (FloatingActionLayout)
                        v.findViewById(R.id.fbPanchanga);
            if (priceText == null)
                priceText = (TextViewWithFont) v.findViewById(R.id.tvBuyCalculationPrice);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_calculation_buy;
    }

    @Override
    protected void bindData() {
        // The text comes straight from the stored panchang price, read with the hosting activity
        // as context.
        priceText.setText(AppSettings.getPanchangPrice(getActivity()));
        panchangaButton.setOnClickListener(v -> onBuyClick(v));
    }

    private void onBuyClick(View v) {
        // Debug builds skip the purchase and unlock through the parent. The parent must implement
        // BuyCalculation.
        if (NavamsaApplication.isDebug()) {
            ((BuyCalculation) getParentFragment()).buyCalculation();
        } else {
            // The two string keys are passed unchanged, and this fragment does nothing after the
            // call.
            mainActivity.makeAdaptyPurchase("gp_png", "panchanga");
        }
    }

    /**
     * The hosting activity must be a BaseActivity, or this cast throws before anything is
     * injected.
     */
    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * onBuyClick casts the parent fragment to this type without checking it first.
     */
    public interface BuyCalculation {
        void buyCalculation();
    }
}
