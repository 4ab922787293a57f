package app.base;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.g_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * The app's language: the one stored by g_2 (as the language setting stores it) is the one the
 * activity's resources and texts take, whatever the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void theStoredLanguageIsTheOneApplied() {
        g_2.d("ru");

        MainActivity activity = Host.startMainActivity();

        assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewGroup tabs = activity.findViewById(R.id.bottomTabs);
        assertEquals("Календарь", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("ru", g_2.b());
    }
}
