package pelnozo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.ContentFrameLayout;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;
import paladin.com.mantra.ui.objects.TextViewWithFont;

/**
 * Premium purchase screen. It shows prices from AppSettings and starts purchases for each plan
 * button.
 */
public class PremiumFragment extends BaseFragment implements BuySubscriptionInterface {

	HorizontalScrollView premiumListScroll;

	RelativeLayout invitationLayout;

	ContentFrameLayout silverButton;

	ContentFrameLayout goldButton;

	ContentFrameLayout goldYearButton;

	ContentFrameLayout goldButtonSl;

	ContentFrameLayout goldYearButtonSl;

	ContentFrameLayout telegramButton;

	TextViewWithFont telegramText;

	TextViewWithFont silverPriceText;

	TextViewWithFont goldPriceText;

	TextViewWithFont goldYearPriceText;

	TextViewWithFont goldPriceSilverText;

	TextViewWithFont goldYearPriceSilverText;

	TextViewWithFont tableSilverPriceText;

	TextViewWithFont tableGoldPriceText;

	ImageView page1Indicator;

    ImageView page2Indicator;

	ImageView page3Indicator;

	@Override
	protected int getLayoutResId() {
		return R.layout.premium_fragment;
	}

	@Override
	protected void inject() {
		((BaseActivity) getActivity()).getActivityComponent().inject(this);
	}

	@Override
	protected void setupViews(View view) {
		if (view == null)
			return;

		if (silverButton == null)
			silverButton = (ContentFrameLayout) view.findViewById(R.id.buttonSilver);

		if (goldButton == null)
			goldButton = (ContentFrameLayout) view.findViewById(R.id.buttonGold);

		if (goldYearButton == null)
			goldYearButton = (ContentFrameLayout) view.findViewById(R.id.buttonGoldYear);

		if (invitationLayout == null)
			invitationLayout = (RelativeLayout) view.findViewById(R.id.rlInvitationIfPurchaseProblem);

		if (telegramButton == null)
			telegramButton = (ContentFrameLayout) view.findViewById(R.id.btTelegram);

		if (telegramText == null)
			telegramText = (TextViewWithFont) view.findViewById(R.id.tvTelegram);

		if (goldButtonSl == null)
			goldButtonSl = (ContentFrameLayout) view.findViewById(R.id.buttonGold_sl);

		if (goldYearButtonSl == null)
			goldYearButtonSl = (ContentFrameLayout) view.findViewById(R.id.buttonGoldYear_sl);

		if (premiumListScroll == null)
			premiumListScroll = (HorizontalScrollView) view.findViewById(R.id.hsvPremiumList);

		if (page1Indicator == null)
			page1Indicator = (ImageView) view.findViewById(R.id.ivPremiumPage1);

		if (page2Indicator == null)
			page2Indicator = (ImageView) view.findViewById(R.id.ivPremiumPage2);

		if (page3Indicator == null)
			page3Indicator = (ImageView) view.findViewById(R.id.ivPremiumPage3);

		if (silverPriceText == null)
			silverPriceText = (TextViewWithFont) view.findViewById(R.id.tvSilverPrice);

		if (goldPriceText == null)
			goldPriceText = (TextViewWithFont) view.findViewById(R.id.tvGoldPrice);

		if (goldYearPriceText == null)
			goldYearPriceText = (TextViewWithFont) view.findViewById(R.id.tvGoldYearPrice);

		if (tableSilverPriceText == null)
			tableSilverPriceText = (TextViewWithFont) view.findViewById(R.id.tvTableSilverPrice);

		if (tableGoldPriceText == null)
			tableGoldPriceText = (TextViewWithFont) view.findViewById(R.id.tvTableGoldPrice);

		if (goldPriceSilverText == null)
			goldPriceSilverText = (TextViewWithFont) view.findViewById(R.id.tvGoldPrice_Silver);

		if (goldYearPriceSilverText == null)
			goldYearPriceSilverText = (TextViewWithFont) view.findViewById(R.id.tvGoldYearPrice_Silver);
	}

	@Override
	protected void bindData() {
		updatePrices();

		if (silverButton != null) {
			silverButton.setOnClickListener(this::onSilverClicked);
		}

		if (goldButton != null) {
			goldButton.setOnClickListener(this::onGoldClicked);
		}

		if (goldYearButton != null) {
			goldYearButton.setOnClickListener(this::onGoldYearClicked);
		}

		if (goldButtonSl != null) {
			goldButtonSl.setOnClickListener(this::onGoldSlClicked);
		}

		if (goldYearButtonSl != null) {
			goldYearButtonSl.setOnClickListener(this::onGoldYearSlClicked);
		}

		if (telegramButton != null) {
			telegramButton.setOnClickListener(this::onTelegramClicked);
		}

		AppUtils.setTextWithIcon(getActivity(), telegramText, getString(R.string.button_telegram), R.drawable.telegram_icon, true);
		if (premiumListScroll != null) {
			premiumListScroll.getViewTreeObserver().addOnScrollChangedListener(this::updateIndicators);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updatePremiumVisibility();
	}

	public void updatePrices() {
		// Shows the purchase-problem invitation only when AppUtils says so; otherwise it is
		// removed from layout with GONE.
		if (AppUtils.shouldShowPurchaseInvitation(getActivity())) {
			invitationLayout.setVisibility(View.VISIBLE);
		} else {
			invitationLayout.setVisibility(View.GONE);
		}

		if (silverPriceText != null)
			silverPriceText.setText(AppSettings.getSilverPrice(getActivity()));
		if (goldPriceText != null) {
			goldPriceText.setText(AppSettings.getGoldPrice(getActivity()));
		}
		if (goldYearPriceText != null)
			goldYearPriceText.setText(AppSettings.getGoldYearPrice(getActivity()));
		if (tableSilverPriceText != null)
			tableSilverPriceText.setText(AppSettings.getSilverPrice(getActivity()));
		if (tableGoldPriceText != null)
			tableGoldPriceText.setText(AppSettings.getGoldPrice(getActivity()));

		if (goldPriceSilverText != null) {
			// The silver-layout gold prices change only for these three SKU ids. For any other id,
			// the text set earlier is left as it is. "subscription_silver" picks the old price
			// getters.
			if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month22.11")
					|| TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month0.99")) {
				goldPriceSilverText.setText(AppSettings.getGoldPrice(getActivity()));
			}
			if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_silver")) {
				goldPriceSilverText.setText(AppSettings.getGoldPriceOld(getActivity()));
			}
		}

		if (goldYearPriceSilverText != null) {
			if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month22.11")
					|| TextUtils.equals(AppSettings.getGoldYearSkuId(), "silver1month0.99")) {
				goldYearPriceSilverText.setText(AppSettings.getGoldYearPrice(getActivity()));
			}
			if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_silver")) {
				goldYearPriceSilverText.setText(AppSettings.getGoldYearPriceOld(getActivity()));
			}
		}
	}

	/**
	 * Always hides llPremium and shows llPremiumSilver, whatever the subscription state. A null
	 * view, before creation or after destruction, makes this do nothing.
	 */
	void updatePremiumVisibility() {
		View view = getView();
		if (view != null) {
			view.findViewById(R.id.llPremium).setVisibility(View.GONE);
			view.findViewById(R.id.llPremiumSilver).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateSubscription() {
		updatePremiumVisibility();
	}

	private void onSilverClicked(View view) {
		purchaseSilver();
	}

	private void onGoldClicked(View view) {
		purchaseGold();
	}

	private void onGoldYearClicked(View view) {
		purchaseGoldYear();
	}

	/**
	 * The silver-layout buttons start the same purchases as the main gold buttons.
	 */
	private void onGoldSlClicked(View view) {
		purchaseGold();
	}

	private void onGoldYearSlClicked(View view) {
		purchaseGoldYear();
	}

	private void onTelegramClicked(View view) {
		openTelegramBot();
	}

	// Highlights the page indicator matching the current scroll position
	private void updateIndicators() {
		if (getActivity() != null) {
			float scrollXf = premiumListScroll.getScrollX();
			// Scroll range is the content width minus the display width. For example, content 3240
			// and display 1080 give 2160.
			int maxScrollX = premiumListScroll.getChildAt(0).getMeasuredWidth() - getActivity().getWindowManager().getDefaultDisplay().getWidth();
			double activePageInFloat = scrollXf / maxScrollX;
			// The ratio is split into thirds: 0.5, for example scrollX 1080 of 2160, lights page
			// 2. The ranges do not overlap, so exactly one indicator is selected for any ratio
			// that is a number.
			if (activePageInFloat <= 0.33) {
				page1Indicator.setImageResource(R.drawable.tab_indicator_selected);
				page2Indicator.setImageResource(R.drawable.tab_indicator_default);
				page3Indicator.setImageResource(R.drawable.tab_indicator_default);
			}
			if (activePageInFloat > 0.33 && activePageInFloat <= 0.66) {
				page1Indicator.setImageResource(R.drawable.tab_indicator_default);
				page2Indicator.setImageResource(R.drawable.tab_indicator_selected);
				page3Indicator.setImageResource(R.drawable.tab_indicator_default);
			}
			if (activePageInFloat > 0.66) {
				page1Indicator.setImageResource(R.drawable.tab_indicator_default);
				page2Indicator.setImageResource(R.drawable.tab_indicator_default);
				page3Indicator.setImageResource(R.drawable.tab_indicator_selected);
			}
		}
	}

	private void purchaseSilver() {
		// Debug builds skip the store: they reset the init-purchase flag and record the SKU as
		// bought directly.
		if (NavamsaApplication.isDebug()) {
            AppSettings.setInitPurchaseDetected(false);
            mainActivity.setPurchaseDetected("silver1month22.11", 0L);
		} else {
			mainActivity.makeAdaptyPurchase("gp_fab_premium", "silver1month22.11");
		}
	}

	private void openTelegramBot() {
		Uri uriUrl = Uri.parse(getString(R.string.telegram_premium_bot_url));
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	private void purchaseGold() {
		if (NavamsaApplication.isDebug()) {
			AppSettings.setInitPurchaseDetected(false);
			mainActivity.setPurchaseDetected("gold1month22.11", 0L);
		} else {
			// Users whose gold-year SKU id is "subscription_silver" are sold "subscription_gold";
			// all others get "gold1month22.11". The placement id is "gp_fab_premium" in every
			// case.
			if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_silver")) {
				mainActivity.makeAdaptyPurchase("gp_fab_premium", "subscription_gold");
			} else {
				mainActivity.makeAdaptyPurchase("gp_fab_premium", "gold1month22.11");
			}
		}
	}

	private void purchaseGoldYear() {
		if (NavamsaApplication.isDebug()) {
			AppSettings.setInitPurchaseDetected(false);
			mainActivity.setPurchaseDetected("gold1year2023_10", 0L);
		} else {
			// Same split as purchaseGold: "subscription_silver" maps to "subscription_year_new",
			// everyone else to "gold1year2023_10".
			if (TextUtils.equals(AppSettings.getGoldYearSkuId(), "subscription_silver")) {
				mainActivity.makeAdaptyPurchase("gp_fab_premium", "subscription_year_new");
			} else {
				mainActivity.makeAdaptyPurchase("gp_fab_premium", "gold1year2023_10");
			}
		}
	}
}
