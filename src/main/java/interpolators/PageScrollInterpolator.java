/*
 * Maps the scroll offset between two pages to indicator geometry: how far each edge has gone and
 * how thick the line is. of picks the subclass from an int type.
 */
package interpolators;

/**
 * How the tab indicator moves while a page scrolls (offset 0..1 toward the next page): the share
 * of the way each edge has moved, and a thickness scale.
 */
public abstract class PageScrollInterpolator {

    public static final int LINEAR = 0;
    public static final int SMART = 1;

    /**
     * SMART (1) lets the leading edge run ahead and the trailing edge follow; any other type moves
     * both edges together.
     */
    public static PageScrollInterpolator of(int type) {
        // Any type other than 1, such as 0 or 7, gives Linear.
        return type == SMART ? new Smart() : new Linear();
    }

    public abstract float getLeftEdge(float offset);

    public abstract float getRightEdge(float offset);

    public abstract float getThickness(float offset);

    static class Linear extends PageScrollInterpolator {
        @Override
        public float getLeftEdge(float offset) {
            return offset;
        }

        @Override
        public float getRightEdge(float offset) {
            return offset;
        }

        @Override
        public float getThickness(float offset) {
            return 1f;
        }
    }

    static class Smart extends PageScrollInterpolator {
        @Override
        public float getLeftEdge(float offset) {
            // At offset 0.5 the left edge has gone 0.25 and the right edge 0.75, so the indicator
            // stretches mid-scroll; at 0 and 1 both edges agree, so at rest it spans one tab.
            return offset * offset;
        }

        @Override
        public float getRightEdge(float offset) {
            return 1f - (1f - offset) * (1f - offset);
        }

        /**
         * At 0.5 the sine is 1 and the scale is 0.5; at 0 and 1 the sine is 0 and the scale is
         * back to 1.
         */
        @Override
        public float getThickness(float offset) {
            // thinnest halfway, where the indicator is longest
            return 1f - 0.5f * (float) Math.sin(Math.PI * offset);
        }
    }
}
