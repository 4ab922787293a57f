/*
 * Computes a three-component position for time t by loading eighteen coefficient tables from
 * assets through AssetTableReader and summing a cosine series per table. For each axis, table n is
 * evaluated as a sum of amplitude·cos(phase + frequency·t) terms and scaled by t^n for n from 0 to
 * 5, and the six scaled sums make that axis's value. No state is kept between calls, so every call
 * rereads all eighteen tables.
 */
package app.data;

import android.content.Context;

public abstract class JupiterSeriesPosition {
    /**
     * Returns {x, y, z}. At t = 0 only the three order-0 sums count, since every higher sum is
     * multiplied by a power of zero.
     */
    public static double[] computePosition(double t, Context context){

        // Table names follow the pattern j + axis + order; a table that fails to load comes back
        // empty and simply adds 0 to its axis.
        double[] x0Terms = AssetTableReader.readTable(context, "jx0");
        double[] x1Terms = AssetTableReader.readTable(context, "jx1");
        double[] x2Terms = AssetTableReader.readTable(context, "jx2");
        double[] x3Terms = AssetTableReader.readTable(context, "jx3");
        double[] x4Terms = AssetTableReader.readTable(context, "jx4");
        double[] x5Terms = AssetTableReader.readTable(context, "jx5");
        double[] y0Terms = AssetTableReader.readTable(context, "jy0");
        double[] y1Terms = AssetTableReader.readTable(context, "jy1");
        double[] y2Terms = AssetTableReader.readTable(context, "jy2");
        double[] y3Terms = AssetTableReader.readTable(context, "jy3");
        double[] y4Terms = AssetTableReader.readTable(context, "jy4");
        double[] y5Terms = AssetTableReader.readTable(context, "jy5");
        double[] z0Terms = AssetTableReader.readTable(context, "jz0");
        double[] z1Terms = AssetTableReader.readTable(context, "jz1");
        double[] z2Terms = AssetTableReader.readTable(context, "jz2");
        double[] z3Terms = AssetTableReader.readTable(context, "jz3");
        double[] z4Terms = AssetTableReader.readTable(context, "jz4");
        double[] z5Terms = AssetTableReader.readTable(context, "jz5");

        double x0 = 0;
        int i = 0;
        // Walks the table three values at a time as (amplitude, phase, frequency); a length that
        // is not a multiple of 3 makes the i+1 or i+2 read run past the end and throw.
        while(i < x0Terms.length){
            // Example: the triple (2, 0, 0.5) at t = 4 adds 2·cos(0 + 2) ≈ −0.83.
            x0 += x0Terms[i] * Math.cos(x0Terms[i+1] + x0Terms[i+2] * t);
            i = i+3;
        }

        double x1 = 0;
        i = 0;
        while(i < x1Terms.length){
            x1 += x1Terms[i] * Math.cos(x1Terms[i+1] + x1Terms[i+2] * t);
            i = i+3;
        }
        // The order-1 sum is scaled by t, so a raw sum of 2 at t = 0.5 contributes 1.
        x1 = x1 * t;

        double x2 = 0;
        i = 0;
        while(i < x2Terms.length){
            x2 += x2Terms[i] * Math.cos(x2Terms[i+1] + x2Terms[i+2] * t);
            i = i+3;
        }
        // Powers are built by repeated multiplication; with t = 2 the order-2 sum is multiplied by
        // 4 and the order-5 sum, below, by 32.
        x2 = x2 * (t * t);

        double x3 = 0;
        i = 0;
        while(i < x3Terms.length){
            x3 += x3Terms[i] * Math.cos(x3Terms[i+1] + x3Terms[i+2] * t);
            i = i+3;
        }
        x3 = x3 * (t * t * t);

        double x4 = 0;
        i = 0;
        while(i < x4Terms.length){
            x4 += x4Terms[i] * Math.cos(x4Terms[i+1] + x4Terms[i+2] * t);
            i = i+3;
        }
        x4 = x4 * (t * t * t * t);

        double x5 = 0;
        i = 0;
        while(i < x5Terms.length){
            x5 += x5Terms[i] * Math.cos(x5Terms[i+1] + x5Terms[i+2] * t);
            i = i+3;
        }
        x5 = x5 * (t * t * t * t * t);

        // The y and z axes repeat the same six-order pattern as x with their own tables.
        double y0 = 0;
        i = 0;
        while(i < y0Terms.length){
            y0 += y0Terms[i] * Math.cos(y0Terms[i+1] + y0Terms[i+2] * t);
            i = i+3;
        }

        double y1 = 0;
        i = 0;
        while(i < y1Terms.length){
            y1 += y1Terms[i] * Math.cos(y1Terms[i+1] + y1Terms[i+2] * t);
            i = i+3;
        }
        y1 = y1 * t;

        double y2 = 0;
        i = 0;
        while(i < y2Terms.length){
            y2 += y2Terms[i] * Math.cos(y2Terms[i+1] + y2Terms[i+2] * t);
            i = i+3;
        }
        y2 = y2 * (t * t);

        double y3 = 0;
        i = 0;
        while(i < y3Terms.length){
            y3 += y3Terms[i] * Math.cos(y3Terms[i+1] + y3Terms[i+2] * t);
            i = i+3;
        }
        y3 = y3 * (t * t * t);

        double y4 = 0;
        i = 0;
        while(i < y4Terms.length){
            y4 += y4Terms[i] * Math.cos(y4Terms[i+1] + y4Terms[i+2] * t);
            i = i+3;
        }
        y4 = y4 * (t * t * t * t);

        double y5 = 0;
        i = 0;
        while(i < y5Terms.length){
            y5 += y5Terms[i] * Math.cos(y5Terms[i+1] + y5Terms[i+2] * t);
            i = i+3;
        }
        y5 = y5 * (t * t * t * t * t);

        double z0 = 0;
        i = 0;
        while(i < z0Terms.length){
            z0 += z0Terms[i] * Math.cos(z0Terms[i+1] + z0Terms[i+2] * t);
            i = i+3;
        }

        double z1 = 0;
        i = 0;
        while(i < z1Terms.length){
            z1 += z1Terms[i] * Math.cos(z1Terms[i+1] + z1Terms[i+2] * t);
            i = i+3;
        }
        z1 = z1 * t;

        double z2 = 0;
        i = 0;
        while(i < z2Terms.length){
            z2 += z2Terms[i] * Math.cos(z2Terms[i+1] + z2Terms[i+2] * t);
            i = i+3;
        }
        z2 = z2 * (t * t);

        double z3 = 0;
        i = 0;
        while(i < z3Terms.length){
            z3 += z3Terms[i] * Math.cos(z3Terms[i+1] + z3Terms[i+2] * t);
            i = i+3;
        }
        z3 = z3 * (t * t * t);

        double z4 = 0;
        i = 0;
        while(i < z4Terms.length){
            z4 += z4Terms[i] * Math.cos(z4Terms[i+1] + z4Terms[i+2] * t);
            i = i+3;
        }
        z4 = z4 * (t * t * t * t);

        double z5 = 0;
        i = 0;
        while(i < z5Terms.length){
            z5 += z5Terms[i] * Math.cos(z5Terms[i+1] + z5Terms[i+2] * t);
            i = i+3;
        }
        z5 = z5 * (t * t * t * t * t);

        // Each axis is the plain sum of its six scaled parts; the array order is x, y, z.
        return new double[]{x0 + x1 + x2 + x3 + x4 + x5, y0 + y1 + y2 + y3 + y4 + y5, z0 + z1 + z2 + z3 + z4 + z5};

    }
}
