/*
 * Image view that sets its own image matrix each time its frame changes, so the picture covers the
 * view with its bottom edge on the view's bottom.
 */
package paladin.com.mantra.ui.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BottomCropImageView extends AppCompatImageView {

    public BottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    // Scales the image up to cover the frame and aligns it to the bottom, centred horizontally.
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Without a drawable there are no intrinsic sizes to scale, so framing is left to the
        // superclass.
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }

        float frameWidth  = r - l;
        float frameHeight = b - t;

        float originWidth  = getDrawable().getIntrinsicWidth();
        float originHeight = getDrawable().getIntrinsicHeight();

        float factor = 1;

        // The image is only ever enlarged: if it already covers both dimensions, factor stays 1.
        // Example: a 1080 by 1920 frame over a 1000 by 1000 image gives factors 1.08 and 1.92; the
        // larger wins, making the image 1920 by 1920.
        if (frameWidth > originWidth || frameHeight > originHeight) {
            float factorWidth  = frameWidth / originWidth;
            float factorHeight = frameHeight / originHeight;
            factor = Math.max(factorWidth, factorHeight);
        }

        float scaledWidth  = factor * originWidth;
        float scaledHeight = factor * originHeight;
        float difWidth  = frameWidth - scaledWidth;
        float difHeight = frameHeight - scaledHeight;

        Matrix matrix = getImageMatrix();
        // setScale replaces the previous matrix values, so repeated layouts do not compound the
        // scale.
        matrix.setScale(factor, factor, 0, 0);
        // In the example, difWidth is -840, so the image moves left 420 to centre it. The vertical
        // shift is the whole difHeight, which lines the image's bottom up with the frame's bottom.
        matrix.postTranslate(difWidth / 2, difHeight);
        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}
