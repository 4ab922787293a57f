package app.moon;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the banner requests and answers (/cp/v002/index.php): the UTF-8 text XORed with
 * a repeating key, then Base64 without line breaks. The server encodes its answer the same way.
 */
public final class XorCodec {

    private static final byte[] KEY = "banner".getBytes(StandardCharsets.UTF_8);

    private XorCodec() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    // Null when the text is not Base64.
    public static String decode(String encoded) {
        try {
            return new String(xor(Base64.decode(encoded.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
