package settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;
import app.prefs.AppSettings;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Explore2Test {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    @Test
    public void explore() throws Exception {
        Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, 5);
        AppSettings.setStartTimeMillis(c.getTimeInMillis());
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        in.putExtra("screen_start_time", c.getTimeInMillis());
        Host.bindServices();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, in).setup().get(); idle();
        System.out.println("DAY1 " + ((TextView) a.findViewById(R.id.lunarCalendarDayName)).getText());
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get(); idle();
        System.out.println("DAY2 " + ((TextView) b.findViewById(R.id.lunarCalendarDayName)).getText());
        org.robolectric.android.controller.ActivityController<MainActivity> cc = Robolectric.buildActivity(MainActivity.class).setup(); idle();
        cc.newIntent(in); idle();
        System.out.println("DAY3 " + ((TextView) cc.get().findViewById(R.id.lunarCalendarDayName)).getText());
    }
}
