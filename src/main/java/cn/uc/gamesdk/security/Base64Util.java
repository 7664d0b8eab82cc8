package cn.uc.gamesdk.security;

import android.util.Base64;

/**
 * Base64 (RFC 4648, no line breaks) over android.util.Base64.
 */
public class Base64Util {

    public static String encode(byte[] bytes) {
        // decode uses the same flag, so encode and decode round-trip.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Throws DecodeException for text that is not whole Base64, e.g. "AAAA==". */
    public static byte[] decode(String text) throws DecodeException {
        try {
            // Malformed input surfaces here as IllegalArgumentException. It is turned into the
            // checked DecodeException.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new DecodeException(e.getMessage());
        }
    }
}
