/*
 * Reads a binary asset of sign-change markers into consecutive time ranges and finds the range
 * holding a given time. Each marker is a little-endian 8-byte double followed by a little-endian
 * 4-byte int. loadRanges turns each adjacent pair of markers into one range, and findRange
 * binary-searches those ranges by start time.
 */
package app.moon;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public  abstract class ZodiacStorage {
    public static class ZodiacMarker {
        long time;
        int sign;
    };

    public static class ZodiacRange {
        public long startTime;
        public long endTime;
        public int sign;
    };

    /**
     * Reverses the array in place and returns the same array, turning little-endian bytes into
     * ByteBuffer's big-endian order.
     */
    static byte[] reverseBytes(byte[] array) {
        for(int i = 0; i < array.length/2; i++) {
            byte temp = array[i];
            array[i] = array[array.length - 1 -i];
            array[array.length - 1 - i] = temp;
        }

        return array;
    }

    static ZodiacMarker readMarker(DataInputStream stream) throws IOException {
        ZodiacMarker marker = new ZodiacMarker();

        byte[] bytes = new byte[8];
        stream.readFully(bytes);
        reverseBytes(bytes);
        double time = ByteBuffer.wrap(bytes).getDouble();
        // The double is scaled by 1000 and truncated, e.g. 1.5 becomes 1500.
        marker.time = (long) (time * 1000);

        bytes = new byte[4];
        stream.readFully(bytes);
        reverseBytes(bytes);
        marker.sign = ByteBuffer.wrap(bytes).getInt();

        return marker;
    }

    /**
     * A missing file gives an empty list. On a read error, the ranges collected so far are kept.
     */
    public static ArrayList<ZodiacRange> loadRanges(Context context, String fileName) {
        ArrayList<ZodiacRange> ranges = new ArrayList<>();
        try {
            DataInputStream stream = new DataInputStream(context.getAssets().open("zodiakStorage/" + fileName));

            ZodiacMarker previousMarker = readMarker(stream);
            while (stream.available() > 0) {
                ZodiacRange range = new ZodiacRange();
                ZodiacMarker  nextMarker = readMarker(stream);
                range.sign = previousMarker.sign;
                range.startTime = previousMarker.time;
                range.endTime = nextMarker.time;
                ranges.add(range);
                previousMarker = nextMarker;
            }

            ZodiacRange range = new ZodiacRange();
            range.sign = previousMarker.sign;
            range.startTime = previousMarker.time;
            // The last marker opens a range with no end.
            range.endTime = Long.MAX_VALUE;
            ranges.add(range);
        } catch (IOException e) {
        }


        return ranges;
    }
    /**
     * Trace with start times [0,10,20] and time 15: index 1 moves start to 2, then index 2 moves
     * end to 1, and index falls back to 1, which returns the range that starts at 10.
     */
    public static ZodiacRange findRange(ArrayList<ZodiacRange> ranges, int min, int max, long time) {
        int startIndex;
        int endIndex;
        int index = (min + max) / 2;
        startIndex = min;
        endIndex = max;

        while (startIndex <= endIndex) {
            if (ranges.get(index).startTime < time) {
                startIndex = index + 1;
            } else if (ranges.get(index).startTime == time) {
                break;
            } else {
                endIndex = index - 1;
            }
            index = (startIndex + endIndex) / 2;
        }

        ZodiacRange range;
        if (startIndex > endIndex) {
            range = ranges.get(index);
        } else {
            range = ranges.get(index);
        }

        return range;
    }
}
