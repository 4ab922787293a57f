/*
 * Launches the app as a device would and records what it shows. The launcher activity is found in
 * the manifest through the package manager. The audio service binder is registered first, so the
 * activity's bindService succeeds. After three seconds of looper time, the decor view is drawn
 * into a bitmap. Native graphics mode makes that drawing produce real pixels, and the fixed
 * qualifiers set the size of the PNG. printTexts then walks the view tree to list the texts that
 * are visible.
 */
package paladin.com.mantra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (not a test: run by tools/start.sh): starts the server
 * replacement, launches the manifest's launcher activity under Robolectric, lets it settle,
 * writes a PNG of the screen to target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher, so the activity class isn't written
        // here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Registered before the activity is built, so its bindService at start receives the audio
        // service's binder.
        Host.bindServices();
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Three seconds of looper clock let delayed posts and loading finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view: 720x1280 pixels at these qualifiers, 360x640 dp at xhdpi's
        // factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property overrides the default path.
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    // Texts of the views shown within the screen (not those of pages beside it or scrolled away).
    private static void printTexts(View view) {
        // getGlobalVisibleRect is false for views clipped out entirely, such as a pager's
        // neighbouring pages, and their whole subtree is skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Depth-first, so texts print in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
