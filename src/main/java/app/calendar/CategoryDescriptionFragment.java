/*
 * Shows a scrollable block of category description text that callers can set at any time;
 * setDescription stores the text and writes it to the TextView once setupViews has found it, and
 * bindData replays the stored text.
 */
package app.calendar;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.BaseFragment;

import paladin.com.mantra.R;

public class CategoryDescriptionFragment extends BaseFragment {

    protected TextView descriptionView;

    String pendingText = "";

    @Override
    protected void setupViews(View view) {
        if (view==null) return;

        descriptionView = view.findViewById(R.id.tvCategoryDescription);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calendar_bottom_second_page_fragment;
    }

    @Override
    protected void bindData() {
        setDescription(pendingText);
        // ScrollingMovementMethod lets the TextView scroll its own text by touch; setDescription
        // scrolls back to the top, so each new text starts at its first line.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }

    /**
     * The text is always held, so bindData applies it to each new view, including a recreated one.
     */
    public void setDescription(String text){
        pendingText = text;
        if (descriptionView!=null){
            descriptionView.setText(text);
            descriptionView.scrollTo(0,0);
        }else {
            pendingText = text;
        }
    }
}
