/*
 * Draws one fixed string in one fixed colour, centred horizontally below a line of text, by
 * briefly restyling the shared Paint that Android hands to every span on the line.
 */
package app.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Writes a short label (an event name or a day's score note) in small type under the day number
 * of the month calendar.
 */
public class DayLabelSpan implements LineBackgroundSpan {

    private final String label;
    private final int color;

    public DayLabelSpan(String label, int color) {
        this.label = label;
        this.color = color;
    }

    /**
     * The label is centred under the number at a little under half its size; the paint's size,
     * colour and alignment are put back after.
     */
    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setTextSize(oldSize * 0.45f);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits one label size below the line's bottom, so the label is drawn outside
        // the line box: a 40 px number gives an 18 px label whose baseline is 18 px lower.
        canvas.drawText(label, (left + right) / 2f, bottom + paint.getTextSize(), paint);
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
        paint.setTextAlign(oldAlign);
    }
}
