/*
 * Loads a named numeric table from the app's asset folder into a double array, which the series
 * position classes evaluate as coefficient triples.
 */
package app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AssetTableReader{

    // Reads a comma-separated list of numbers from the assets; an empty array if the file can't be read.
    static double[] readTable(Context context, String name){
        double[] table = new double[0];
        StringBuilder collector = new StringBuilder();
        try {

            InputStream stream = context.getAssets().open("efemerides/" + name);
            BufferedReader texto = new BufferedReader(new InputStreamReader(stream));

            String lectura = null;

            // Lines are joined with no separator, so a value broken across a line break is read as
            // one number.
            while ((lectura = texto.readLine()) != null) {
                collector.append(lectura);
            }

            texto.close();
        } catch (IOException e) {
            return table;

        }

        // split drops trailing empty strings, so a final comma adds no entry; an empty file still
        // gives one empty token, and parseDouble throws NumberFormatException on it.
        String[] raw = collector.toString().split(",");
        table = new double[raw.length];

        for(int i = 0; i < raw.length; i++){
            table[i] = Double.parseDouble(raw[i]);
        }
        return table;
    }

}
