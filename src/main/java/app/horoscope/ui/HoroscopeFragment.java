/*
 * Hosts the horoscope section and gives its child fragment manager to the injected navigator, then
 * shows the main horoscope screen. It does this on data binding and again when the subscription
 * changes. Nothing is shown if no navigator was set.
 */
package app.horoscope.ui;

import android.view.View;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.BuySubscriptionInterface;

import app.base.BaseActivity;
import app.base.BaseFragment;

public class HoroscopeFragment extends BaseFragment implements BuySubscriptionInterface {
   protected HoroscopeNavigator navigator;

   private void reloadContent() {
      if (this.navigator != null) {
         // The manager must be set before showing, because the navigator's back-stack clearing
         // uses it without a null check.
         this.navigator.setFragmentManager(this.getChildFragmentManager());
         this.navigator.showHoroscopeMain();
      }

   }

   @Override
   protected void setupViews(View view) {
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.horoscope_fragment;
   }

   @Override
   protected void bindData() {
      this.reloadContent();
   }

   @Override
   protected void inject() {
      ((BaseActivity)this.getActivity()).getActivityComponent().inject(this);
   }

   @Override
   public void updateSubscription() {
      this.reloadContent();
   }
}
