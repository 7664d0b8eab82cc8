package cn.uc.gamesdk.security;

import java.util.zip.CRC32;

/**
 * The frame that the SDK and its server share ("m9" in the logs): an 8-byte header (magic, version,
 * platform, body length), a body as long as the plain text and masked with the key words, and a
 * 2-byte checksum of all that comes before it.
 */
public class BytesCipher {
    private static final int HEADER = 8;
    private static final int TRAILER = 2;
    private static final byte MAGIC_0 = (byte) 0xA7;
    private static final byte MAGIC_1 = (byte) 0x39;
    private static final byte VERSION = 1;

    public static byte[] encrypt(int platform, byte[] plain, int[] keys) {
        // The frame is the body plus 10 bytes; e.g. 5 plain bytes give a 15-byte frame.
        byte[] frame = new byte[HEADER + plain.length + TRAILER];
        frame[0] = MAGIC_0;
        frame[1] = MAGIC_1;
        frame[2] = VERSION;
        // Only the low byte of platform is kept.
        frame[3] = (byte) platform;
        for (int i = 0; i < 4; i++) {
            // The length is written big-endian; e.g. 300 gives the bytes 00 00 01 2C.
            frame[4 + i] = (byte) (plain.length >>> (24 - 8 * i));
        }
        System.arraycopy(plain, 0, frame, HEADER, plain.length);
        // Masking needs the length already written, since its stream is seeded from it. The
        // checksum comes after, so it covers the masked body.
        mask(frame, keys);
        int sum = checksum(frame);
        frame[frame.length - 2] = (byte) (sum >>> 8);
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** Unmasks the body in place: the plain text is then bytes 8 to length-2 of the frame. */
    public static byte[] decrypt(byte[] frame, int[] keys) {
        // The caller's array is changed, and the checksum is not checked here. A second call masks
        // the body again.
        mask(frame, keys);
        return frame;
    }

    /** Whether the bytes are a whole, unchanged frame. */
    public static boolean isValid(byte[] frame) {
        // isEncrypted ensures the 8 header bytes that bodyLength reads. The stated length must
        // then match exactly, so extra or missing bytes fail.
        if (!isEncrypted(frame) || frame.length < HEADER + TRAILER || bodyLength(frame) != frame.length - HEADER - TRAILER) {
            return false;
        }
        // The trailer holds the checksum big-endian.
        int sum = (frame[frame.length - 2] & 0xFF) << 8 | (frame[frame.length - 1] & 0xFF);
        return sum == checksum(frame);
    }

    /** Whether a block of data starts with a frame header. */
    public static boolean isEncrypted(byte[] firstBlock) {
        return firstBlock != null && firstBlock.length >= HEADER
                && firstBlock[0] == MAGIC_0 && firstBlock[1] == MAGIC_1 && firstBlock[2] == VERSION;
    }

    private static int bodyLength(byte[] frame) {
        int n = 0;
        for (int i = 4; i < HEADER; i++) {
            n = n << 8 | (frame[i] & 0xFF);
        }
        return n;
    }

    // XORs the body with a stream seeded from the header and stirred with the key words; the same
    // call undoes it.
    private static void mask(byte[] frame, int[] keys) {
        // keys must not be empty for a non-empty body, because the modulo below would throw
        // ArithmeticException.
        int s = bodyLength(frame) * 0x9E3779B9 ^ (frame[3] & 0xFF);
        for (int i = HEADER; i < frame.length - TRAILER; i++) {
            // The key words are used in turn; e.g. with 3 words, body byte 4 uses keys[1].
            s = s * 1103515245 + 12345 + keys[(i - HEADER) % keys.length];
            frame[i] ^= (byte) (s >>> 23);
        }
    }

    private static int checksum(byte[] frame) {
        CRC32 crc = new CRC32();
        crc.update(frame, 0, frame.length - TRAILER);
        // Only the low 16 bits of the CRC are kept, to fit the 2-byte trailer.
        return (int) crc.getValue() & 0xFFFF;
    }
}
