/*
 * Holds eighteen coefficient arrays for a six-order, three-axis cosine series, read once from
 * assets when the object is constructed and then handed to SeriesPositionCalc through
 * package-private getters. Loading up front lets repeated position computations reuse the same
 * arrays instead of rereading assets on each call.
 */
package app.data;

import android.content.Context;

public class SeriesTables{
    /**
     * Each field is a flat list of (amplitude, phase, frequency) triples for one axis and one
     * power of t, named by axis letter and order.
     */
    private double[] x0Terms;
    private double[] x1Terms;
    private double[] x2Terms;
    private double[] x3Terms;
    private double[] x4Terms;
    private double[] x5Terms;
    private double[] y0Terms;
    private double[] y1Terms;
    private double[] y2Terms;
    private double[] y3Terms;
    private double[] y4Terms;
    private double[] y5Terms;
    private double[] z0Terms;
    private double[] z1Terms;
    private double[] z2Terms;
    private double[] z3Terms;
    private double[] z4Terms;
    private double[] z5Terms;

    /**
     * Performs all eighteen asset reads on the calling thread; a table that cannot be read is
     * stored as an empty array, so its part of the series evaluates to 0.
     */
    public SeriesTables(Context context){
        // Asset names are e + axis + order, read from the same folder AssetTableReader uses for
        // every table.
        this.x0Terms = AssetTableReader.readTable(context, "ex0");
        this.x1Terms = AssetTableReader.readTable(context, "ex1");
        this.x2Terms = AssetTableReader.readTable(context, "ex2");
        this.x3Terms = AssetTableReader.readTable(context, "ex3");
        this.x4Terms = AssetTableReader.readTable(context, "ex4");
        this.x5Terms = AssetTableReader.readTable(context, "ex5");
        this.y0Terms = AssetTableReader.readTable(context, "ey0");
        this.y1Terms = AssetTableReader.readTable(context, "ey1");
        this.y2Terms = AssetTableReader.readTable(context, "ey2");
        this.y3Terms = AssetTableReader.readTable(context, "ey3");
        this.y4Terms = AssetTableReader.readTable(context, "ey4");
        this.y5Terms = AssetTableReader.readTable(context, "ey5");
        this.z0Terms = AssetTableReader.readTable(context, "ez0");
        this.z1Terms = AssetTableReader.readTable(context, "ez1");
        this.z2Terms = AssetTableReader.readTable(context, "ez2");
        this.z3Terms = AssetTableReader.readTable(context, "ez3");
        this.z4Terms = AssetTableReader.readTable(context, "ez4");
        this.z5Terms = AssetTableReader.readTable(context, "ez5");
    }

    /**
     * Getters return the stored array itself, so a caller that writes into it changes what later
     * calculations with this object see.
     */
    double[] getX0Terms() {
        return x0Terms;
    }

    double[] getX1Terms() {
        return x1Terms;
    }

    double[] getX2Terms() {
        return x2Terms;
    }

    double[] getX3Terms() {
        return x3Terms;
    }

    double[] getX4Terms() {
        return x4Terms;
    }

    double[] getX5Terms() {
        return x5Terms;
    }

    double[] getY0Terms() {
        return y0Terms;
    }

    double[] getY1Terms() {
        return y1Terms;
    }

    double[] getY2Terms() {
        return y2Terms;
    }

    double[] getY3Terms() {
        return y3Terms;
    }

    double[] getY4Terms() {
        return y4Terms;
    }

    double[] getY5Terms() {
        return y5Terms;
    }

    double[] getZ0Terms() {
        return z0Terms;
    }

    double[] getZ1Terms() {
        return z1Terms;
    }

    double[] getZ2Terms() {
        return z2Terms;
    }

    double[] getZ3Terms() {
        return z3Terms;
    }

    double[] getZ4Terms() {
        return z4Terms;
    }

    double[] getZ5Terms() {
        return z5Terms;
    }
}
