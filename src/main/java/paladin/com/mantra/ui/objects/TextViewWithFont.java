/*
 * A text view for XML layouts that, when inflated, applies one of the application's shared
 * typefaces, chosen by the textFontType attribute. It always adds subpixel text rendering and can
 * add strike-through from the strikeThrough attribute. The attributes are read once in the
 * constructor, and setFontType can replace the typeface afterwards.
 */
package paladin.com.mantra.ui.objects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;

public class TextViewWithFont extends AppCompatTextView {
    /**
     * Only the XML-inflation constructor exists, and it reads attributes with no default style.
     */
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs, 0);
    }

    private void applyCustomFont(AttributeSet attrs, int defStyle) {
        // In the layout editor nothing is applied, so the preview keeps the default font and paint
        // flags.
        if (!isInEditMode()) {
            TypedArray customFont = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont, defStyle, 0);
            // A missing attribute reads as 0, which falls through to the default typeface.
            int type = customFont.getInt(R.styleable.TextViewWithFont_textFontType, 0);
            boolean isStrikeThrough = customFont.getBoolean(R.styleable.TextViewWithFont_strikeThrough, false);
            // The TypedArray is released once both values are copied out, and it is not read again
            // after this.
            customFont.recycle();

            if (isStrikeThrough) {
                // The new flags are ORed into the current ones, so flags already set on the paint
                // are kept.
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

            NavamsaApplication application = (NavamsaApplication) getContext().getApplicationContext();

            // Values 1 to 8 pick the matching application typeface. Value 4 and any other value,
            // such as 0 or 9, give the default typeface.
            switch (type) {
                case 1:
                    setFontType(application.getFirstTypeface());
                    break;
                case 2:
                    setFontType(application.getSecondTypeface());
                    break;
                case 3:
                    setFontType(application.getThirdTypeface());
                    break;
                case 4:
                    setFontType(application.getDefaultTypeface());
                    break;
                case 5:
                    setFontType(application.getFifthTypeface());
                    break;
                case 6:
                    setFontType(application.getSixthTypeface());
                    break;
                case 7:
                    setFontType(application.getSeventhTypeface());
                    break;
                case 8:
                    setFontType(application.getEighthTypeface());
                    break;
                default:
                    setFontType(application.getDefaultTypeface());
                    break;
            }
        }
    }

    public void setFontType(Typeface tf) {
        setTypeface(tf);
    }
}
