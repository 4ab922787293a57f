/*
 * Evaluates the same six-order cosine series as the per-body position classes, but takes its
 * eighteen coefficient arrays from an already built SeriesTables instead of reading assets. For
 * each axis, order n's triples are summed as amplitude·cos(phase + frequency·t) and the result is
 * scaled by t^n, then the six parts are added. Because loading happens once in the SeriesTables
 * constructor, the same tables object can be passed to many calls with different t.
 */
package app.data;

public abstract class SeriesPositionCalc {

    // Each table holds (amplitude, phase, frequency) triples; the sum of table n is scaled by t^n.
    public static double[] computePosition(double t, SeriesTables tables){
        // Each component starts at 0, so an empty table (as AssetTableReader returns on a read
        // failure) contributes nothing.
        double x0 = 0;
        // The getter is called on every step and returns the stored array; the loop bound requires
        // a length that is a multiple of 3 or the i+2 read throws.
        for(int i = 0; i < tables.getX0Terms().length; i = i+3){
            // Example: the triple (4, 0, 0) adds 4·cos(0) = 4 for any t.
            x0 = x0 + tables.getX0Terms()[i] * Math.cos(tables.getX0Terms()[i+1] + tables.getX0Terms()[i+2] * t);
        }

        double x1 = 0;
        for(int i = 0; i < tables.getX1Terms().length; i = i+3){
            x1 = x1 + tables.getX1Terms()[i] * Math.cos(tables.getX1Terms()[i+1] + tables.getX1Terms()[i+2] * t);
        }
        // Order 1: a raw sum of 0.25 at t = 8 becomes 2.
        x1 = x1 * t;

        double x2 = 0;
        for(int i = 0; i < tables.getX2Terms().length; i = i+3){
            x2 = x2 + tables.getX2Terms()[i] * Math.cos(tables.getX2Terms()[i+1] + tables.getX2Terms()[i+2] * t);
        }
        // Order 2: at t = 3 the sum is multiplied by 9, and by 27 for order 3 below.
        x2 = x2 * (t * t);

        double x3 = 0;
        for(int i = 0; i < tables.getX3Terms().length; i = i+3){
            x3 = x3 + tables.getX3Terms()[i] * Math.cos(tables.getX3Terms()[i+1] + tables.getX3Terms()[i+2] * t);
        }
        x3 = x3 * (t * t * t);

        double x4 = 0;
        for(int i = 0; i < tables.getX4Terms().length; i = i+3){
            x4 = x4 + tables.getX4Terms()[i] * Math.cos(tables.getX4Terms()[i+1] + tables.getX4Terms()[i+2] * t);
        }
        x4 = x4 * (t * t * t * t);

        double x5 = 0;
        for(int i = 0; i < tables.getX5Terms().length; i = i+3){
            x5 = x5 + tables.getX5Terms()[i] * Math.cos(tables.getX5Terms()[i+1] + tables.getX5Terms()[i+2] * t);
        }
        x5 = x5 * (t * t * t * t * t);

        // y and z repeat the x pattern with their own getters.
        double y0 = 0;
        for(int i = 0; i < tables.getY0Terms().length; i = i+3){
            y0 = y0 + tables.getY0Terms()[i] * Math.cos(tables.getY0Terms()[i+1] + tables.getY0Terms()[i+2] * t);
        }

        double y1 = 0;
        for(int i = 0; i < tables.getY1Terms().length; i = i+3){
            y1 = y1 + tables.getY1Terms()[i] * Math.cos(tables.getY1Terms()[i+1] + tables.getY1Terms()[i+2] * t);
        }
        y1 = y1 * t;

        double y2 = 0;
        for(int i = 0; i < tables.getY2Terms().length; i = i+3){
            y2 = y2 + tables.getY2Terms()[i] * Math.cos(tables.getY2Terms()[i+1] + tables.getY2Terms()[i+2] * t);
        }
        y2 = y2 * (t * t);

        double y3 = 0;
        for(int i = 0; i < tables.getY3Terms().length; i = i+3){
            y3 = y3 + tables.getY3Terms()[i] * Math.cos(tables.getY3Terms()[i+1] + tables.getY3Terms()[i+2] * t);
        }
        y3 = y3 * (t * t * t);

        double y4 = 0;
        for(int i = 0; i < tables.getY4Terms().length; i = i+3){
            y4 = y4 + tables.getY4Terms()[i] * Math.cos(tables.getY4Terms()[i+1] + tables.getY4Terms()[i+2] * t);
        }
        y4 = y4 * (t * t * t * t);

        double y5 = 0;
        for(int i = 0; i < tables.getY5Terms().length; i = i+3){
            y5 = y5 + tables.getY5Terms()[i] * Math.cos(tables.getY5Terms()[i+1] + tables.getY5Terms()[i+2] * t);
        }
        y5 = y5 * (t * t * t * t * t);

        // At t = 0 only x0, y0 and z0 survive, since each higher order is multiplied by a power of
        // zero.
        double z0 = 0;
        for(int i = 0; i < tables.getZ0Terms().length; i = i+3){
            z0 = z0 + tables.getZ0Terms()[i] * Math.cos(tables.getZ0Terms()[i+1] + tables.getZ0Terms()[i+2] * t);
        }

        double z1 = 0;
        for(int i = 0; i < tables.getZ1Terms().length; i = i+3){
            z1 = z1 + tables.getZ1Terms()[i] * Math.cos(tables.getZ1Terms()[i+1] + tables.getZ1Terms()[i+2] * t);
        }
        z1 = z1 * t;

        double z2 = 0;
        for(int i = 0; i < tables.getZ2Terms().length; i = i+3){
            z2 = z2 + tables.getZ2Terms()[i] * Math.cos(tables.getZ2Terms()[i+1] + tables.getZ2Terms()[i+2] * t);
        }
        z2 = z2 * (t * t);

        double z3 = 0;
        for(int i = 0; i < tables.getZ3Terms().length; i = i+3){
            z3 = z3 + tables.getZ3Terms()[i] * Math.cos(tables.getZ3Terms()[i+1] + tables.getZ3Terms()[i+2] * t);
        }
        z3 = z3 * (t * t * t);

        double z4 = 0;
        for(int i = 0; i < tables.getZ4Terms().length; i = i+3){
            z4 = z4 + tables.getZ4Terms()[i] * Math.cos(tables.getZ4Terms()[i+1] + tables.getZ4Terms()[i+2] * t);
        }
        z4 = z4 * (t * t * t * t);

        double z5 = 0;
        for(int i = 0; i < tables.getZ5Terms().length; i = i+3){
            z5 = z5 + tables.getZ5Terms()[i] * Math.cos(tables.getZ5Terms()[i+1] + tables.getZ5Terms()[i+2] * t);
        }
        z5 = z5 * (t * t * t * t * t);

        // A null tables argument fails at the first getter call; otherwise the result is a new
        // array ordered x, y, z.
        return new double[]{x0 + x1 + x2 + x3 + x4 + x5, y0 + y1 + y2 + y3 + y4 + y5, z0 + z1 + z2 + z3 + z4 + z5};

    }

}
