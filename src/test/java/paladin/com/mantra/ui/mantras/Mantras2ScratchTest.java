package paladin.com.mantra.ui.mantras;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import paladin.com.mantra.Host;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

// Scratch exploration (to be removed).
@RunWith(RobolectricTestRunner.class)
public class Mantras2ScratchTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    @Test
    public void explore() {
        MainActivity a = Host.startMainActivity();
        ViewGroup tabs = a.findViewById(R.id.bottomTabs);
        tabs.getChildAt(2).performClick();
        idle();
        View frame = a.findViewById(R.id.frameCont);
        System.out.println("=== categories");
        dump(frame, "");
        ListView list = a.findViewById(R.id.listCat);
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        System.out.println("=== category 1");
        dump(a.findViewById(R.id.frameCont), "");
        a.findViewById(R.id.tabGods).performClick();
        idle();
        System.out.println("=== gods");
        dump(a.findViewById(R.id.frameCont), "");
    }
    @Test
    public void explore2() {
        MainActivity a = Host.startMainActivity();
        com.adapty.Adapty.setTestPaid(true);
        a.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        idle();
        System.out.println("SKU=" + app.prefs.AppSettings.getGoldYearSkuId());
        ViewGroup tabs = a.findViewById(R.id.bottomTabs);
        tabs.getChildAt(2).performClick();
        idle();
        ListView list = a.findViewById(R.id.listCat);
        int footer = list.getCount() - 1;
        list.performItemClick(null, footer, 0);
        idle();
        System.out.println("=== add playlist");
        dump(a.findViewById(R.id.frameCont), "");
        RecyclerView god = a.findViewById(R.id.recyclerViewAddPlaylistGod);
        god.findViewHolderForAdapterPosition(0).itemView.performClick();
        god.findViewHolderForAdapterPosition(1).itemView.performClick();
        androidx.appcompat.widget.Toolbar tb = a.findViewById(R.id.toolbar);
        System.out.println("menu " + tb.getMenu().size() + " " + tb.getMenu().getItem(0).getTitle());
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        System.out.println("=== after save " + app.prefs.AppSettings.getUserPlaylists());
        list = a.findViewById(R.id.listCat);
        System.out.println("count " + list.getCount() + " last " + ((ui.MantraCategory) list.getItemAtPosition(list.getCount() - 2)).getName());
        list.performItemClick(null, list.getCount() - 2, 0);
        idle();
        dump(a.findViewById(R.id.frameCont), "");
        System.out.println("menu " + tb.getMenu().size() + " " + tb.getMenu().getItem(0).getTitle());
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        System.out.println("=== change");
        dump(a.findViewById(R.id.frameCont), "");
        RecyclerView rv = a.findViewById(R.id.frameCont).findViewById(R.id.recyclerView);
        System.out.println("adapter " + rv.getAdapter());
        a.onBackPressed();
        idle();
        System.out.println("=== back");
        dump(a.findViewById(R.id.frameCont), "");
        a.findViewById(R.id.tabToday).performClick();
        idle();
        System.out.println("=== today");
        dump(a.findViewById(R.id.frameCont), "");
        a.findViewById(R.id.tabPlanets).performClick();
        idle();
        System.out.println("=== planets");
        dump(a.findViewById(R.id.frameCont), "");
        a.startAddPlaylist();
        idle();
        System.out.println("=== addtracks");
        dump(a.findViewById(R.id.frameCont), "");
    }
    @Test
    public void explore3() throws Exception {
        MainActivity a = Host.startMainActivity();
        ViewGroup tabs = a.findViewById(R.id.bottomTabs);
        tabs.getChildAt(2).performClick();
        idle();
        ListView list = a.findViewById(R.id.listCat);
        System.out.println("cat count " + list.getCount());
        list.performItemClick(null, 7, 0);
        idle();
        System.out.println("=== locked row 7: " + a.findViewById(R.id.frameCont).findViewById(R.id.listCat));
        list.performItemClick(null, 1, 0);
        idle();
        RecyclerView rv = a.findViewById(R.id.frameCont).findViewById(R.id.recyclerView);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgShowMore).performClick();
        idle();
        for (int i = 0; i < 20; i++) { Thread.sleep(50); idle(); }
        System.out.println("=== info");
        dump(a.findViewById(R.id.frameCont), "");
        android.webkit.WebView wv = a.findViewById(R.id.frameCont).findViewById(R.id.webView);
        System.out.println("web " + shadowOf(wv).getLastLoadDataWithBaseURL().data);
        androidx.appcompat.widget.Toolbar tb = a.findViewById(R.id.toolbar);
        System.out.println("title " + a.getSupportActionBar().getTitle());
        com.google.android.material.tabs.TabLayout tl = a.findViewById(R.id.tabMantraInfo);
        tl.getTabAt(1).select();
        idle();
        for (int i = 0; i < 20; i++) { Thread.sleep(50); idle(); }
        androidx.viewpager.widget.ViewPager vp = a.findViewById(R.id.frameCont).findViewById(R.id.container);
        System.out.println("pager item " + vp.getCurrentItem());
        for (int i = 0; i < vp.getChildCount(); i++) {
            android.widget.ViewFlipper f = vp.getChildAt(i).findViewById(R.id.viewFlipper);
            System.out.println("flipper " + i + " child " + f.getDisplayedChild());
        }
        a.onBackPressed();
        idle();
        System.out.println("=== after back");
        dump(a.findViewById(R.id.frameCont), "");
        a.findViewById(R.id.tabGods).performClick();
        idle();
        a.findViewById(R.id.linGod1).performClick();
        idle();
        System.out.println("=== god 1");
        dump(a.findViewById(R.id.listAudioTracks), "");
    }
    static void touch(View v, int action, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void explore4() throws Exception {
        long t0 = System.currentTimeMillis();
        MainActivity a = Host.startMainActivity();
        System.out.println("start took " + (System.currentTimeMillis() - t0));
        com.adapty.Adapty.setTestPaid(true);
        a.makeAdaptyPurchase("gp_mntr_plst", "gold1year2023_10");
        idle();
        ViewGroup tabs = a.findViewById(R.id.bottomTabs);
        tabs.getChildAt(2).performClick();
        idle();
        ListView list = a.findViewById(R.id.listCat);
        list.performItemClick(null, list.getCount() - 1, 0);
        idle();
        android.widget.EditText name = a.findViewById(R.id.editNewPlaylist);
        name.setText("");
        androidx.appcompat.widget.Toolbar tb = a.findViewById(R.id.toolbar);
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        System.out.println("empty name: toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " stored=" + app.prefs.AppSettings.getUserPlaylists());
        name.setText("Evening");
        a.findViewById(R.id.radioPlanet).performClick();
        idle();
        RecyclerView pl = a.findViewById(R.id.recyclerViewAddPlaylistPlanet);
        System.out.println("flipper " + ((android.widget.ViewFlipper) a.findViewById(R.id.viewFlipperList)).getDisplayedChild() + " planet rows " + pl.getChildCount());
        pl.findViewHolderForAdapterPosition(0).itemView.performClick();
        pl.findViewHolderForAdapterPosition(1).itemView.performClick();
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        System.out.println("stored=" + app.prefs.AppSettings.getUserPlaylists());
        list = a.findViewById(R.id.listCat);
        list.performItemClick(null, list.getCount() - 2, 0);
        idle();
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        RecyclerView rv = a.findViewById(R.id.frameCont).findViewById(R.id.recyclerView);
        View row1 = rv.findViewHolderForAdapterPosition(1).itemView;
        View handle = row1.findViewById(R.id.imageSortTrack);
        int[] hp = new int[2]; handle.getLocationInWindow(hp);
        int[] rp = new int[2]; rv.getLocationInWindow(rp);
        float x = hp[0] - rp[0] + handle.getWidth() / 2f, y = hp[1] - rp[1] + handle.getHeight() / 2f;
        System.out.println("handle " + handle.getWidth() + "x" + handle.getHeight() + " at " + x + "," + y + " row h " + row1.getHeight());
        touch(rv, android.view.MotionEvent.ACTION_DOWN, x, y);
        System.out.println("down");
        for (int i = 1; i <= 10; i++) { touch(rv, android.view.MotionEvent.ACTION_MOVE, x, y + i * row1.getHeight() * 0.15f); System.out.println("move " + i); shadowOf(Looper.getMainLooper()).runToNextTask(); }
        touch(rv, android.view.MotionEvent.ACTION_UP, x, y + 1.5f * row1.getHeight());
        System.out.println("up");
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).runOneTask(); }
        System.out.println("ran");
        System.out.println("after drag: " + ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textNameTrack)).getText());
        EditText2: {
        android.widget.EditText ne = a.findViewById(R.id.frameCont).findViewById(R.id.editNewPlaylist);
        ne.setText("Evening 2");
        }
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        System.out.println("stored=" + app.prefs.AppSettings.getUserPlaylists() + " title " + a.getSupportActionBar().getTitle());
        dump(a.findViewById(R.id.frameCont), "");
        tb.getMenu().performIdentifierAction(tb.getMenu().getItem(0).getItemId(), 0);
        idle();
        rv = a.findViewById(R.id.frameCont).findViewById(R.id.recyclerView);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        System.out.println("=== add mantras from change");
        dump(a.findViewById(R.id.frameCont), "");
        a.onBackPressed(); idle();
        System.out.println("=== back from add " );
        dump(a.findViewById(R.id.frameCont), "");
    }
}
