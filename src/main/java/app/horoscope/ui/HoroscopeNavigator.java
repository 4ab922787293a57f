/*
 * Drives the screens inside the horoscope container. The host must call setFragmentManager before
 * any show method and may also supply a content view and a title view. showHoroscopeMain clears
 * the back stack and shows the main screen with the content view hidden. showBirthData and
 * showPlanets push their fragment on top and make the content view visible. goBack pops one entry,
 * hiding the content view when two entries remain, and opens the home screen when the stack is
 * already empty.
 */
package app.horoscope.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import settings.BirthDataFragment;
import ui.citysearch.CitySearchFragment;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import app.moon.AppUtils;

public class HoroscopeNavigator {
   private FragmentManager fragmentManager;
   private View contentView;
   private TextViewWithFont titleView;

   public HoroscopeNavigator() {
   }

   private void hideContent() {
      if (this.contentView != null) {
         this.contentView.setVisibility(View.GONE);
      }

   }

   private void showInContainer(Fragment fragment) {
      if (this.fragmentManager != null) {
         // Does nothing until setFragmentManager has been called.
         AppUtils.showFragment(this.fragmentManager, R.id.horoscopeContainer, fragment, "HoroscopeFragment", FragmentTransaction.TRANSIT_FRAGMENT_OPEN, fragment.toString());
      }

   }

   private void replaceWith(Fragment fragment) {
      this.clearBackStack();
      this.showInContainer(fragment);
   }

   private void clearBackStack() {
      // Unlike showInContainer, this reads fragmentManager without a null check, so
      // setFragmentManager must be called first.
      FragmentManager fm = this.fragmentManager;
      int count = fm.getBackStackEntryCount();

      // popBackStack only queues the pop, so each index still refers to the stack as it stood
      // before the loop. Popping entry 0 inclusive already removes every entry above it.
      for (int i = 0; i < count; ++i) {
         int id = fm.getBackStackEntryAt(i).getId();
         fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }

   }

   private void showContent() {
      if (this.contentView != null) {
         this.contentView.setVisibility(View.VISIBLE);
      }

   }

   public void setFragmentManager(FragmentManager fragmentManager) {
      this.fragmentManager = fragmentManager;
   }

   public void goBack(Activity activity) {
      // With two entries, this pop returns to the first screen, which is shown with the content
      // view hidden.
      if (this.fragmentManager.getBackStackEntryCount() == 2) {
         this.hideContent();
      }

      if (this.fragmentManager.getBackStackEntryCount() == 0) {
         // Nothing left to pop: send the user to the home screen.
         Intent launcherIntent = new Intent("android.intent.action.MAIN");
         launcherIntent.addCategory("android.intent.category.HOME");
         launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         activity.startActivity(launcherIntent);
      } else {
         this.fragmentManager.popBackStack();
      }

   }

   public void setContentView(View contentView) {
      this.contentView = contentView;
   }

   public void setTitle(int resId) {
      if (this.titleView != null) {
         this.titleView.setText(this.titleView.getContext().getString(resId));
      }

   }

   public void setTitleView(TextViewWithFont titleView) {
      this.titleView = titleView;
   }

   void showHoroscopeMain() {
      HoroscopeMainFragment horoscopeMain = HoroscopeMainFragment.newInstance();
      this.hideContent();
      this.replaceWith(horoscopeMain);
   }

   void showBirthData() {
      BirthDataFragment birthDataFragment = BirthDataFragment.newInstance(this);
      // The content view is made visible before the birth data screen is pushed on top of the
      // current one.
      this.showContent();
      this.showInContainer(birthDataFragment);
   }

   public void showPlanets() {
      CitySearchFragment fragment = CitySearchFragment.newInstance(this);
      this.showContent();
      this.showInContainer(fragment);
   }
}
