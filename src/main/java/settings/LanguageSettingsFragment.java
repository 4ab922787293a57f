/*
 * Shows two mutually exclusive checkboxes, one for English and one for Russian. bindData checks
 * the box that matches AppLanguage.getLanguage() and wires the clicks. A click that checks a box
 * stores that language, unchecks the other box and opens a dialog that cannot be dismissed.
 * Confirming the dialog sets the restart flag and finishes the activity. The navigator field is
 * set from outside through LanguageSettingsFragmentInjector and is read in onResume to set the
 * title.
 */
package settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.prolificinteractive.materialcalendarview.AppLanguage;

import app.base.BaseActivity;
import app.base.BaseFragment;

import java.util.Locale;

import analytics.AnalyticsManager;

import app.prefs.AppSettings;

import paladin.com.mantra.R;

public class LanguageSettingsFragment extends BaseFragment {
    protected CheckBox englishCheckBox;
    protected CheckBox russianCheckBox;
    protected SettingsNavigator navigator;

    /**
     * The click has already toggled the box. A newly checked box passes "en" to AppLanguage.setLanguage, unchecks
     * Russian, and asks for a restart. Unchecking is undone, so the selected language cannot be
     * cleared.
     */
    private void onEnglishClick(View view) {
        if (englishCheckBox.isChecked()) {
            AppLanguage.setLanguage(new Locale("en").getLanguage());
            russianCheckBox.setChecked(!englishCheckBox.isChecked());
            showRestartDialog();
        } else {
            englishCheckBox.setChecked(!englishCheckBox.isChecked());
        }
    }

    /**
     * Same flow as onEnglishClick with the roles swapped: a newly checked box stores "ru" and
     * unchecks English, and unchecking is reverted.
     */
    private void onRussianClick(View view) {
        if (russianCheckBox.isChecked()) {
            AppLanguage.setLanguage(new Locale("ru").getLanguage());
            englishCheckBox.setChecked(!russianCheckBox.isChecked());
            showRestartDialog();
        } else {
            russianCheckBox.setChecked(!russianCheckBox.isChecked());
        }
    }

    /**
     * Writes the restart flag first, then closes the dialog and finishes the host activity, so the
     * flag is already stored when the activity ends.
     */
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        AppSettings.setRestartAppFlag(true);
        dialogInterface.cancel();
        getActivity().finish();
    }

    public static LanguageSettingsFragment newInstance() {
        return new LanguageSettingsFragment();
    }

    @Override
    protected void setupViews(View mainLayout) {
        // Views are looked up only when a layout is given; bindData dereferences both boxes, so it
        // must run after setupViews has bound them.
        if (mainLayout != null) {
            englishCheckBox = mainLayout.findViewById(R.id.cbEnglish);
            russianCheckBox = mainLayout.findViewById(R.id.cbRussian);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings_language;
    }

    @Override
    protected void bindData() {
        // These are click listeners, so the setChecked calls below fire no click: setting the
        // initial state neither stores a language nor opens the restart dialog.
        englishCheckBox.setOnClickListener(this::onEnglishClick);
        russianCheckBox.setOnClickListener(this::onRussianClick);
        // Both boxes stay unchecked if AppLanguage.getLanguage() matches neither "en" nor "ru".
        englishCheckBox.setChecked(AppLanguage.getLanguage().equals(new Locale("en").getLanguage()));
        russianCheckBox.setChecked(AppLanguage.getLanguage().equals(new Locale("ru").getLanguage()));
    }

    @Override
    public void onResume() {
        super.onResume();
        navigator.setTitle(R.string.language);
        hideKeyboard();
        Bundle bundle = new Bundle();
        // The view event carries whatever language code is stored when the screen resumes.
        bundle.putString("language", AppLanguage.getLanguage());
        AnalyticsManager.getInstance().getRouter().sendEvent("settings_language_view", bundle);
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    public void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null)
                .setMessage(R.string.reset_for_settings_change)
                .setPositiveButton(R.string.dialog_date_and_time_positive_button, this::onResetConfirmed);
        Dialog dialog = builder.create();
        // With both flags off, the back key and outside taps cannot close the dialog, so once a
        // language is picked onResetConfirmed is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
