/*
 * Draws a filled disc in one fixed colour behind a line of text, centred on the line's box.
 */
package app.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Marks a day of the month calendar with its event or score colour: a filled circle drawn behind
 * the day number.
 */
public class DayColorSpan implements LineBackgroundSpan {

    private final int color;

    public DayColorSpan(int color) {
        this.color = color;
    }

    /**
     * The circle is centred on the day number's line; the paint's own colour is put back after,
     * so the number is drawn in its usual colour.
     */
    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        // The colour is saved because the same Paint goes on to draw the day number itself.
        int oldColor = paint.getColor();
        paint.setColor(color);
        // The radius is 0.6 of the line height, so the disc is 1.2 lines across: a 40 px line gets
        // a 24 px radius that spills 4 px above and below the line.
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, (bottom - top) * 0.6f, paint);
        paint.setColor(oldColor);
    }
}
