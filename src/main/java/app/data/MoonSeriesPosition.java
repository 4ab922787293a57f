/*
 * Produces an x, y, z position at time t from a truncated cosine series whose coefficients live in
 * eighteen asset tables, one per axis and per order 0 to 5, loaded through AssetTableReader. For
 * every table the code adds amplitude·cos(phase + frequency·t) over its triples, multiplies that
 * sum by t to the table's order, and adds the six results per axis. It holds no fields, so the
 * tables are reread from assets on each call.
 */
package app.data;

import android.content.Context;

public abstract class MoonSeriesPosition {

    /**
     * Output is a fresh array {x, y, z}; at t = 0 every order above 0 is multiplied by zero and
     * drops out.
     */
    public static double[] computePosition(double t, Context context){

        // Names are m + axis + order; any table that fails to load becomes empty and contributes
        // 0.
        double[] x0Terms = AssetTableReader.readTable(context, "mx0");
        double[] x1Terms = AssetTableReader.readTable(context, "mx1");
        double[] x2Terms = AssetTableReader.readTable(context, "mx2");
        double[] x3Terms = AssetTableReader.readTable(context, "mx3");
        double[] x4Terms = AssetTableReader.readTable(context, "mx4");
        double[] x5Terms = AssetTableReader.readTable(context, "mx5");
        double[] y0Terms = AssetTableReader.readTable(context, "my0");
        double[] y1Terms = AssetTableReader.readTable(context, "my1");
        double[] y2Terms = AssetTableReader.readTable(context, "my2");
        double[] y3Terms = AssetTableReader.readTable(context, "my3");
        double[] y4Terms = AssetTableReader.readTable(context, "my4");
        double[] y5Terms = AssetTableReader.readTable(context, "my5");
        double[] z0Terms = AssetTableReader.readTable(context, "mz0");
        double[] z1Terms = AssetTableReader.readTable(context, "mz1");
        double[] z2Terms = AssetTableReader.readTable(context, "mz2");
        double[] z3Terms = AssetTableReader.readTable(context, "mz3");
        double[] z4Terms = AssetTableReader.readTable(context, "mz4");
        double[] z5Terms = AssetTableReader.readTable(context, "mz5");

        double x0 = 0;
        int i = 0;
        // Reads triples (amplitude, phase, frequency) by index i, i+1, i+2; tables must have a
        // length divisible by 3, otherwise the last step reads beyond the array and throws.
        while(i < x0Terms.length){
            // Example: the triple (0.5, 0, 1) at t = 0 adds 0.5·cos(0) = 0.5.
            x0 += x0Terms[i] * Math.cos(x0Terms[i+1] + x0Terms[i+2] * t);
            i = i + 3;
        }

        double x1 = 0;
        i = 0;
        while(i < x1Terms.length){
            x1 += x1Terms[i] * Math.cos(x1Terms[i+1] + x1Terms[i+2] * t);
            i = i + 3;
        }
        // Order-1 factor: a raw sum of −1 at t = 3 contributes −3.
        x1 = x1 * t;

        double x2 = 0;
        i = 0;
        while(i < x2Terms.length){
            x2 += x2Terms[i] * Math.cos(x2Terms[i+1] + x2Terms[i+2] * t);
            i = i + 3;
        }
        // t·t makes the order-2 factor independent of the sign of t, while odd orders keep the
        // sign; at t = −2 order 2 is scaled by 4 and order 3 by −8.
        x2 = x2 * (t * t);

        double x3 = 0;
        i = 0;
        while(i < x3Terms.length){
            x3 += x3Terms[i] * Math.cos(x3Terms[i+1] + x3Terms[i+2] * t);
            i = i + 3;
        }
        x3 = x3 * (t * t * t);

        double x4 = 0;
        i = 0;
        while(i < x4Terms.length){
            x4 += x4Terms[i] * Math.cos(x4Terms[i+1] + x4Terms[i+2] * t);
            i = i + 3;
        }
        x4 = x4 * (t * t * t * t);

        double x5 = 0;
        i = 0;
        while(i < x5Terms.length){
            x5 += x5Terms[i] * Math.cos(x5Terms[i+1] + x5Terms[i+2] * t);
            i = i + 3;
        }
        // Order 5 multiplies by t five times; at t = 10 that is 100000, so tiny amplitudes in
        // high-order tables can still matter.
        x5 = x5 * (t * t * t * t * t);


        // y uses the my tables with the same six orders as x.
        double y0 = 0;
        i = 0;
        while(i < y0Terms.length){
            y0 += y0Terms[i] * Math.cos(y0Terms[i+1] + y0Terms[i+2] * t);
            i = i + 3;
        }

        double y1 = 0;
        i = 0;
        while(i < y1Terms.length){
            y1 += y1Terms[i] * Math.cos(y1Terms[i+1] + y1Terms[i+2] * t);
            i = i + 3;
        }
        y1 = y1 * t;

        double y2 = 0;
        i = 0;
        while(i < y2Terms.length){
            y2 += y2Terms[i] * Math.cos(y2Terms[i+1] + y2Terms[i+2] * t);
            i = i + 3;
        }
        y2 = y2 * (t * t);

        double y3 = 0;
        i = 0;
        while(i < y3Terms.length){
            y3 += y3Terms[i] * Math.cos(y3Terms[i+1] + y3Terms[i+2] * t);
            i = i + 3;
        }
        y3 = y3 * (t * t * t);

        double y4 = 0;
        i = 0;
        while(i < y4Terms.length){
            y4 += y4Terms[i] * Math.cos(y4Terms[i+1] + y4Terms[i+2] * t);
            i = i + 3;
        }
        y4 = y4 * (t * t * t * t);

        double y5 = 0;
        i = 0;
        while(i < y5Terms.length){
            y5 += y5Terms[i] * Math.cos(y5Terms[i+1] + y5Terms[i+2] * t);
            i = i + 3;
        }
        y5 = y5 * (t * t * t * t * t);

        // z uses the mz tables with the same pattern.
        double z0 = 0;
        i = 0;
        while(i < z0Terms.length){
            z0 += z0Terms[i] * Math.cos(z0Terms[i+1] + z0Terms[i+2] * t);
            i = i + 3;
        }

        double z1 = 0;
        i = 0;
        while(i < z1Terms.length){
            z1 += z1Terms[i] * Math.cos(z1Terms[i+1] + z1Terms[i+2] * t);
            i = i + 3;
        }
        z1 = z1 * t;

        double z2 = 0;
        i = 0;
        while(i < z2Terms.length){
            z2 += z2Terms[i] * Math.cos(z2Terms[i+1] + z2Terms[i+2] * t);
            i = i + 3;
        }
        z2 = z2 * (t * t);

        double z3 = 0;
        i = 0;
        while(i < z3Terms.length){
            z3 += z3Terms[i] * Math.cos(z3Terms[i+1] + z3Terms[i+2] * t);
            i = i + 3;
        }
        z3 = z3 * (t * t * t);

        double z4 = 0;
        i = 0;
        while(i < z4Terms.length){
            z4 += z4Terms[i] * Math.cos(z4Terms[i+1] + z4Terms[i+2] * t);
            i = i + 3;
        }
        z4 = z4 * (t * t * t * t);

        double z5 = 0;
        i = 0;
        while(i < z5Terms.length){
            z5 += z5Terms[i] * Math.cos(z5Terms[i+1] + z5Terms[i+2] * t);
            i = i + 3;
        }
        z5 = z5 * (t * t * t * t * t);

        // Axis totals are the sums of their six scaled parts, returned as x, y, z.
        return new double[]{x0 + x1 + x2 + x3 + x4 + x5, y0 + y1 + y2 + y3 + y4 + y5, z0 + z1 + z2 + z3 + z4 + z5};
    }

}
