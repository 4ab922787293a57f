/*
 * Runs the settings screens inside R.id.settingsContainer with a FragmentManager back stack. Every
 * showX method builds a new fragment, shows the container and replaces the container's content
 * under a tag that is also its back-stack name. showMain empties the stack, hides the container
 * and puts the main screen back. navigateBack reads the top screen's tag, pops that screen and its
 * parent by name, and then rebuilds the parent through its show method, so parents come back as
 * new fragments. setFragmentManager must be called first; the container and title view are
 * optional and null-checked.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ui.citysearch.CitySearchFragment;
import ui.citysearch.SelectCityFragment;

import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.TextViewWithFont;

import app.moon.AppUtils;

public class SettingsNavigator {

    private View containerView;

    private FragmentManager fragmentManager;

    private TextViewWithFont titleView;

    /**
     * Hold the latest instance built by the matching show method, replaced on every call, for the
     * getters below.
     */
    MainSettingsFragment mainFragment;
    NotificationSettingsFragment notificationFragment;
    DevSettingsFragment devFragment;

    private void hideContainer() {
        if (this.containerView != null) {
            this.containerView.setVisibility(View.GONE);
        }

    }

    private void showFragment(Fragment fragment, String fragmentName) {
        if (this.fragmentManager != null) {
            // Does nothing until setFragmentManager has been called. The tag is also the
            // back-stack name, which navigateBack pops by.
            AppUtils.replaceFragment(this.fragmentManager, R.id.settingsContainer, fragment, fragmentName, FragmentTransaction.TRANSIT_FRAGMENT_FADE, fragmentName);
        }

    }

    /**
     * Shows the main screen under the name navigateBack pops it by, on an emptied back stack.
     */
    private void replaceFragment(Fragment fragment) {
        // The stack is emptied first so the main screen becomes the only entry.
        this.clearBackStack();
        this.showFragment(fragment, "SettingsMainFragment");
    }

    private void clearBackStack() {
        // Requires setFragmentManager. The count is read once; popBackStack only enqueues the pop,
        // so getBackStackEntryAt still sees the original entries while the loop runs, and popping
        // index 0 inclusive already clears everything above it.
        final int count = fragmentManager.getBackStackEntryCount();

        for (int index = 0; index < count; ++index) {
            final int entryId = this.fragmentManager.getBackStackEntryAt(index).getId();
            this.fragmentManager.popBackStack(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    private void setTitleText(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    private void showContainer() {
        if (this.containerView != null) {
            this.containerView.setVisibility(View.VISIBLE);
        }

    }

    public DevSettingsFragment getDevFragment() {
        return devFragment;
    }

    public MainSettingsFragment getMainFragment() {
        return mainFragment;
    }

    public NotificationSettingsFragment getNotificationFragment() {
        return notificationFragment;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public boolean isRootScreen() {
        // True with no manager yet or with at most one entry, i.e. only the main screen.
        return this.fragmentManager == null || this.fragmentManager.getBackStackEntryCount() <= 1;
    }

    public void navigateBack(Activity activity) {
        // Two entries means the main screen plus one child; going back leaves only the main
        // screen, so the container is hidden.
        if (this.fragmentManager.getBackStackEntryCount() == 2) {
            this.hideContainer();
        }

        // With an empty stack it sends the user to the home screen through a HOME intent instead
        // of finishing the activity.
        if (this.fragmentManager.getBackStackEntryCount() == 0) {
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(homeIntent);
        } else {
            // The last fragment in getFragments() is taken as the top screen, and its tag picks
            // the parent to return to.
            String backName = this.fragmentManager.getFragments().get(this.fragmentManager.getFragments().size() - 1).getTag();
            Log.e("navigateBack", "backName = " + backName);
            if (backName != null) {
                // Each named case pops the child and then the parent inclusively, then rebuilds
                // the parent. E.g. from SettingsSelectCityFragment it pops it and
                // SettingsMestopolozenieFragment, then showMestopolozenie adds a new location
                // screen on top of the main one.
                if (backName.equals("SettingsNotificationFragment")) {
                    this.fragmentManager.popBackStack("SettingsNotificationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else if (backName.equals("SettingsMestopolozenieFragment")) {
                    this.fragmentManager.popBackStack("SettingsMestopolozenieFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else if (backName.equals("SettingsFirstWeekdayFragment")) {
                    this.fragmentManager.popBackStack("SettingsFirstWeekdayFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else if (backName.equals("SettingsLanguageFragment")) {
                    this.fragmentManager.popBackStack("SettingsLanguageFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else if (backName.equals("SettingsSelectCityFragment")) {
                    this.fragmentManager.popBackStack("SettingsSelectCityFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMestopolozenieFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMestopolozenie();
                } else if (backName.equals("SettingsSelectCityBirthdayFragment")) {
                    this.fragmentManager.popBackStack("SettingsSelectCityBirthdayFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsRozdenieFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showRozdenie();
                } else if (backName.equals("SettingsRozdenieFragment")) {
                    this.fragmentManager.popBackStack("SettingsRozdenieFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else if (backName.equals("SettingsHelpInfoFragment")) {
                    // The help page returns to the help list, whose show method also resets the
                    // title.
                    this.fragmentManager.popBackStack("SettingsHelpInfoFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsHelpMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showHelpMain();
                } else if (backName.equals("SettingsDevScreenFragment")) {
                    this.fragmentManager.popBackStack("SettingsDevScreenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else if (backName.equals("SettingsHelpMainFragment")) {
                    this.fragmentManager.popBackStack("SettingsHelpMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.fragmentManager.popBackStack("SettingsMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    this.showMain();
                } else {
                    // Any unlisted tag just pops the top entry, with no screen rebuilt.
                    this.fragmentManager.popBackStack();
                }
            } else {
                // A screen without a tag is removed and the main screen built again.
                this.fragmentManager.popBackStack();
                this.showMain();
            }
        }
    }

    public void setContainer(View container) {
        this.containerView = container;
    }

    public void setTitle(int id) {
        if (this.titleView != null) {
            // The string is resolved with the title view's own context.
            this.titleView.setText(this.titleView.getContext().getString(id));
        }

    }

    public void setTitleView(TextViewWithFont titleView) {
        this.titleView = titleView;
    }

    void showDevScreen() {
        devFragment = DevSettingsFragment.newInstance();
        this.showContainer();
        this.showFragment(devFragment, "SettingsDevScreenFragment");
    }

    void showFirstWeekdayScreen() {
        FirstWeekdayFragment firstWeekday = FirstWeekdayFragment.newInstance();
        this.showContainer();
        this.showFragment(firstWeekday, "SettingsFirstWeekdayFragment");
    }

    /**
     * Unlike the other screens, the help page title is plain text passed in by the caller.
     */
    public void showHelpInfo(String file, String title) {
        HelpInfoFragment info = HelpInfoFragment.newInstance(file);
        this.showContainer();
        this.setTitleText(title);
        this.showFragment(info, "SettingsHelpInfoFragment");
    }

    void showHelpMain() {
        HelpMainFragment help = HelpMainFragment.newInstance();
        this.showContainer();
        this.setTitle(R.string.help);
        this.showFragment(help, "SettingsHelpMainFragment");
    }

    void showLanguage() {
        LanguageSettingsFragment language = LanguageSettingsFragment.newInstance();
        this.showContainer();
        this.showFragment(language, "SettingsLanguageFragment");
    }

    void showMain() {
        mainFragment = MainSettingsFragment.newInstance();
        // Hides the container before the stack is cleared; the main screen is added under
        // "SettingsMainFragment", the name the navigateBack cases pop.
        this.hideContainer();
        this.replaceFragment(mainFragment);
    }

    void showMestopolozenie() {
        SettingsLocationFragment mestopolozenie = SettingsLocationFragment.newInstance();
        this.showContainer();
        this.showFragment(mestopolozenie, "SettingsMestopolozenieFragment");
    }

    void showNotification() {
        notificationFragment = NotificationSettingsFragment.newInstance();
        this.showContainer();
        this.showFragment(notificationFragment, "SettingsNotificationFragment");
    }

    void showRozdenie() {
        // Passing this as host sends the birth screen's title and city row back to this navigator.
        BirthDataFragment data = BirthDataFragment.newInstance(this);

        this.showContainer();
        this.showFragment(data, "SettingsRozdenieFragment");
    }

    void showSelectCity() {
        SelectCityFragment city = SelectCityFragment.newInstance();
        this.showContainer();
        this.showFragment(city, "SettingsSelectCityFragment");
    }

    void showSelectCityBirthday() {
        // The city search also gets this navigator as its host.
        CitySearchFragment city = CitySearchFragment.newInstance(this);
        this.showContainer();
        this.showFragment(city, "SettingsSelectCityBirthdayFragment");
    }
}
