/*
 * Shows a day score as three text lines: a description, a value and a note whose visibility also
 * switches the whole panel between two layouts. Callers may call the setters before the view
 * exists. Each setter first stores its value in a pending field and writes it to the view only
 * when the view is present. bindData replays the three pending values in order, after setupViews
 * has found the views. setNoteVisibility is the only setter that also repositions all three views,
 * through applyLayout.
 */
package app.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.moon.AppUtils;
import app.moon.ScreenUtils;

import paladin.com.mantra.R;

public class DayScoreFragment extends BaseFragment {

    private TextView descriptionView;
    private TextView valueView;
    private TextView noteView;
    private LinearLayoutCompat bottomPanel;

    private String pendingDescription = "";
    private String pendingValue = "";
    /**
     * Starts at 0, which is View.VISIBLE, so a fragment bound before setNoteVisibility is ever
     * called shows the note and uses the visible layout.
     */
    private int pendingVisibility;
    int pendingScore = 0;

    @Override
    protected void setupViews(View view) {
        if (view == null) return;

        descriptionView = view.findViewById(R.id.tvDayScoreDescription);

        valueView = view.findViewById(R.id.tvDayScoreValue);

        noteView = view.findViewById(R.id.tvDayScoreNote);

        bottomPanel = view.findViewById(R.id.bottomPanelDayScore);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.calendar_bottom_first_page_fragment;
    }

    @Override
    protected void bindData() {
        // Runs before the pending values are applied; it recolours only the note's text as it
        // comes from the layout, and setNoteVisibility changes visibility, not text.
        highlightNote();
        setDescription(pendingDescription);
        setValue(pendingValue);
        setNoteVisibility(pendingVisibility);
        setupListeners();
    }

    private void setupListeners(){
    }

    private void highlightNote(){
        if (noteView!=null){
            SpannableString spanString = new SpannableString(noteView.getText());
            // Colours from character 52 to the end of the note, so the note text must be at least
            // 52 characters long for setSpan to accept the range.
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCD00")), 52, spanString.length(), 33);
            noteView.setText(spanString);
        }
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * Once the view exists, text goes straight to it; the pending field is kept for when the view is recreated.
     */
    void setDescription(String desc){
        pendingDescription = desc;
        if (descriptionView!=null) {
            descriptionView.setText(desc);
        }else {
            pendingDescription = desc;
        }
    }

    void setValue(String value){
        pendingValue = value;
        if (valueView!=null) {
            valueView.setText(value);
        }else {
            pendingValue = value;
        }
    }

    void setNoteVisibility(int visibility){
        pendingVisibility = visibility;
        if (noteView!=null) {
            noteView.setVisibility(visibility);
            applyLayout(visibility);
        }else {
            pendingVisibility = visibility;
        }
    }

    /**
     * Called only when noteView is set; it also reads descriptionView and valueView, which
     * setupViews finds from the same view. The casts require all three views to sit in a
     * LinearLayoutCompat parent.
     */
    private void applyLayout(int visibility){
        Context ctx = noteView.getContext();
        Resources rs = ctx.getResources();
        double density = rs.getDisplayMetrics().density;

        if (visibility==View.VISIBLE){
            LinearLayoutCompat.LayoutParams params0 = (LinearLayoutCompat.LayoutParams) descriptionView.getLayoutParams();
            // The free height hd is the screen height minus the status bar, the tab layout and
            // seven calendar-button heights. For example, with density 2.0 and hd 952 px, heightDp
            // is 2.0 * 10 / 476 * 952 = 40, used as a pixel margin. The description's top margin
            // is that value minus dimen_5, and the note's bottom margin is the full value, so both
            // are pushed toward the panel's middle.
            int cal_navbtn_wdt = AppUtils.getCalendarButtonSize(ctx).y * 7;
            int hd = (int) (ScreenUtils.getScreenSize(ctx).y - ScreenUtils.getStatusBarHeight(ctx)
                    -ctx.getResources().getDimensionPixelSize(R.dimen.main_tablayout_height)
                    - cal_navbtn_wdt);
            int heightDp = (int) (density * 10.0 / 476.0 * hd);
            int tovDp = heightDp - rs.getDimensionPixelSize(R.dimen.dimen_5);
            params0.setMargins(0, tovDp,0,0);
            descriptionView.setLayoutParams(params0);
            descriptionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

            LinearLayoutCompat.LayoutParams params1 = (LinearLayoutCompat.LayoutParams) valueView.getLayoutParams();
            params1.setMargins(0,0,0,0);
            valueView.setLayoutParams(params1);
            valueView.setGravity(Gravity.CENTER);

            LinearLayoutCompat.LayoutParams params2 = (LinearLayoutCompat.LayoutParams) noteView.getLayoutParams();
            params2.setMargins(0,0,0, heightDp);
            noteView.setLayoutParams(params2);
            noteView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        }else {
            LinearLayoutCompat.LayoutParams params0 = (LinearLayoutCompat.LayoutParams) descriptionView.getLayoutParams();
            params0.setMargins(0,rs.getDimensionPixelSize(R.dimen.dimen_15),0,0);
            descriptionView.setLayoutParams(params0);
            descriptionView.setPadding(0,rs.getDimensionPixelSize(R.dimen.dimen_10),0,0);
            descriptionView.setGravity(Gravity.CENTER);

            LinearLayoutCompat.LayoutParams params1 = (LinearLayoutCompat.LayoutParams) valueView.getLayoutParams();
            params1.setMargins(0,0,0, rs.getDimensionPixelSize(R.dimen.dimen_15));
            valueView.setLayoutParams(params1);
            valueView.setPadding(0,0,0,rs.getDimensionPixelSize(R.dimen.dimen_10)) ;
            valueView.setGravity(Gravity.CENTER);

            LinearLayoutCompat.LayoutParams params2 = (LinearLayoutCompat.LayoutParams) noteView.getLayoutParams();
            params2.setMargins(0,0,0,0);
            noteView.setLayoutParams(params2);
            noteView.setGravity(Gravity.CENTER);
        }

    }
}
