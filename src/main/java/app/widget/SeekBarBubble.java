/*
 * Draws a value bubble: a ThumbDrawable painted behind a single TextView label. The label becomes
 * visible when the drawable reports onShow and is hidden when the bubble closes. updateLabel
 * measures the text and keeps the larger of its width and height as size, which onMeasure and
 * onLayout use to make a square text area inside the padding, plus extra height below it. onShow
 * and onHide are passed on to the parent when it also implements ThumbDrawableCallback. Attaching
 * to a window opens the bubble and detaching stops the thumb.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.adw.library.widgets.discreteseekbar.a_2;
import org.adw.library.widgets.discreteseekbar.b_2;
import org.adw.library.widgets.discreteseekbar.c_2;

import compat.ViewUtils;
import drawable.ThumbDrawable;
import drawable.ThumbDrawable.ThumbDrawableCallback;

public class SeekBarBubble extends ViewGroup implements ThumbDrawableCallback {
    private int size;
    private TextView valueText;
    private int extraHeight;
    ThumbDrawable thumb;

    public SeekBarBubble(Context context, AttributeSet attrs, int defStyleAttr, String defText, int mBgColor, int extraHeight) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.VISIBLE);
        // Used as a count of density-independent units; with a screen density of 2.0 the padding
        // below is (int) (2.0 * 4) * 2 = 16 pixels.
        final int density = 4;

        valueText = new TextView(context);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        TypedArray a = context.obtainStyledAttributes(attrs, c_2.a,
                a_2.a, b_2.b);

        int padding = (int) (displayMetrics.density * density) * 2;

        // The second argument is the text appearance used when the style sets none.
        int defaultTextAppearance1 = a
                .getResourceId(c_2.g, b_2.a);

        valueText.setPadding(padding, 0, padding, 0);
        valueText.setTextAppearance(context, defaultTextAppearance1);
        valueText.setGravity(Gravity.CENTER);
        valueText.setText(defText);
        valueText.setMaxLines(1);
        valueText.setSingleLine(true);
        ViewUtils.setTextDirection(valueText, View.TEXT_DIRECTION_LOCALE);
        valueText.setVisibility(View.INVISIBLE);
        valueText.setTypeface(DiscreteSeekBar.g(getContext()));

        setPadding(padding, padding, padding, padding);

        // Replaces the text set above with the prefixed one and computes size; it touches only
        // valueText, so it can run before thumb exists.
        updateLabel(defText);
        this.extraHeight = extraHeight;
        ColorStateList progressColor = a.getColorStateList(c_2.c);
        thumb = new ThumbDrawable(progressColor, mBgColor);
        // Being the callback lets the thumb's invalidations redraw this view, which verifyDrawable
        // accepts.
        thumb.setCallback(this);
        thumb.setAnimationListener(this);
        thumb.setOffset(padding);
        ViewCompat.v0(this, a.getDimension(
                c_2.d,
                8 * displayMetrics.density));
        ViewUtils.setOutlineProvider(this, thumb);
        a.recycle();
    }

    @Override
    public void onHide() {
        if (getParent() instanceof ThumbDrawableCallback) {
            ((ThumbDrawableCallback) getParent()).onHide();
        }
    }

    @Override
    public void onShow() {
        valueText.setVisibility(View.VISIBLE);
        if (getParent() instanceof ThumbDrawableCallback) {
            ((ThumbDrawableCallback) getParent()).onShow();
        }
    }

    /**
     * The label is hidden at once, before the close animation starts.
     */
    public void hideBubble() {
        thumb.stop();
        valueText.setVisibility(View.INVISIBLE);
        thumb.animateClose();
    }

    public void showBubble() {
        thumb.stop();
        thumb.animateOpen();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so the label appears on top of the bubble.
        thumb.draw(canvas);
        super.dispatchDraw(canvas);
    }

    public void updateLabel(String label) {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        //here is seekbar bubble text
        valueText.setText("-"+label);
        final int widthSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.AT_MOST),
                heightSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.AT_MOST);
        valueText.measure(widthSpec, heightSpec);
        // A label measuring 60 by 40 pixels gives size 60, so the text area is square.
        size = Math.max(valueText.getMeasuredWidth(), valueText.getMeasuredHeight());
        // Removing and adding the label again applies the new size; removing a view that is not a
        // child does nothing, so the first call from the constructor also works.
        removeView(valueText);
        addView(valueText, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
    }

    public CharSequence getValue() {
        return valueText.getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showBubble();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thumb.stop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft(),
                paddingTop = getPaddingTop(),
                paddingRight = getWidth() - getPaddingRight(),
                paddingBottom = getHeight() - getPaddingBottom();
        valueText.layout(paddingLeft, paddingTop, paddingLeft + size, paddingTop + size);
        thumb.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int w = size + getPaddingLeft() + getPaddingRight(),
                h = size + getPaddingTop() + getPaddingBottom();

        // With size 60, (int) (84.6 - 60) is 24, halved to 12, so h grows by 12 plus extraHeight.
        h += (int) (size * 1.41f - size) / 2 + extraHeight;
        setMeasuredDimension(w, h);
    }

    /**
     * Sets the text as given, without the prefix and without recomputing size.
     */
    public void setValue(CharSequence text) {
        valueText.setText(text);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumb || super.verifyDrawable(who);
    }
}
