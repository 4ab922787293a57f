// Stands in for the rating bar of com.fuzzproductions:ratingbar, which no registry serves: a row
// of star images, the first `rating` of them drawn with the filled drawable, the rest empty.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.rating};

    private int max = 5;
    private float rating = 0;
    private int filledDrawable = 0;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        max = a.getInt(0, max);
        rating = a.getFloat(1, rating);
        a.recycle();
        drawStars();
    }

    public void setFilledDrawable(int resId) {
        filledDrawable = resId;
        drawStars();
    }

    public float getRating() {
        return rating;
    }

    private void drawStars() {
        removeAllViews();
        Drawable filled = filledDrawable != 0 ? getContext().getDrawable(filledDrawable) : null;
        for (int i = 0; i < max; i++) {
            ImageView star = new ImageView(getContext());
            if (i < rating && filled != null) {
                star.setImageDrawable(filled.getConstantState().newDrawable().mutate());
            }
            addView(star);
        }
    }
}
