package cn.uc.gamesdk.security;

import java.util.Base64;

/**
 * Base64 (RFC 4648, no line breaks) over java.util.Base64.
 */
public class Base64Util {

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Throws DecodeException for text that is not whole Base64, e.g. "AAAA==". */
    public static byte[] decode(String text) throws DecodeException {
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new DecodeException(e.getMessage());
        }
    }
}
