/*
 * Full-screen invitation to radio premium that shows a title with a gold-highlighted part and
 * returns the user's choice through the activity result. Close sets RESULT_CANCELED and Subscribe
 * sets RESULT_OK. Back finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package paladin.com.mantra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import paladin.com.mantra.R;

import app.base.BaseActivity;
import app.moon.AppUtils;

public class RadioPremiumInvitationActivity extends BaseActivity {

    @Override
    protected void setupViews() {

        String noticePart1 = getString(R.string.radio_buy_title);
        String noticePart2 = getString(R.string.radio_buy_title_highlighted);
        int color = getResources().getColor(R.color.radio_buy_title_gold_highlight);
        TextView tvTitle = findViewById(R.id.tvRadioBuyTitle);

        AppUtils.setHighlightedText(
                noticePart1,
                noticePart2,
                color,
                tvTitle);

        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.btnSubscribe).setOnClickListener(this::onSubscribeClicked);
    }

    private void onCloseClicked(View view) {

        setResult(RESULT_CANCELED, new Intent());
        closeScreen();
    }

    private void onSubscribeClicked(View view) {

        // No purchase starts here; the choice is only handed back in the result.
        setResult(RESULT_OK, new Intent());
        closeScreen();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_radio_premium_invitation;
    }

    @Override
    public void onBackPressed() {

        // Skips super.onBackPressed so that closeScreen's slide-down exit animation is used.
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        getActivityComponent().inject(this);
    }

    void closeScreen() {

        finish();
        // Called after finish so that it replaces the exit animation of this screen.
        overridePendingTransition(R.anim.slide_out_none, R.anim.slide_out_down_100);
    }
}
