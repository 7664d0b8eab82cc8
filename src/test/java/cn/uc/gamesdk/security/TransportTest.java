package cn.uc.gamesdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.gamesdk.api.SdkResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the transport to the SDK server: the frame, the blank key tables, and the reply's envelope. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static final String JSON = "{\"service\":\"system.config\",\"msg\":\"初始化\"}";

    /** Request frames (table A) read back whole and are not plain text; bad frames are refused; a zip is no frame. */
    @Test
    public void frameRoundTripAndChecks() throws Exception {
        // Encryption with the blank key tables must still produce a frame that passes isValid and
        // hides the plain text.
        byte[] frame = SecurityUtil.encrypt(JSON); // blank key tables: must not throw
        assertTrue(BytesCipher.isValid(frame));
        assertFalse(new String(frame, StandardCharsets.ISO_8859_1).contains("system.config"));

        byte[] tampered = frame.clone();
        // Flipping a single bit inside the frame must fail the check. The frame must be longer
        // than 10 bytes, or this line throws.
        tampered[10] ^= 1;
        assertFalse(BytesCipher.isValid(null)); // what httpPostBytes gives when offline
        assertFalse(BytesCipher.isValid(tampered));
        // A frame cut short by one byte must be refused too, so the check covers its length as
        // well as its content.
        assertFalse(BytesCipher.isValid(Arrays.copyOf(frame, frame.length - 1)));

        // isEncrypted judges by the head of the data alone: the first 8 bytes of a frame already
        // count.
        assertTrue(BytesCipher.isEncrypted(Arrays.copyOf(frame, 8)));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
        }
        // Arrays.copyOf pads with zeros when the archive is shorter than 512 bytes. Either way, a
        // zip head must not pass for a frame.
        assertFalse(BytesCipher.isEncrypted(Arrays.copyOf(zip.toByteArray(), 512)));

        assertEquals(JSON, SecurityUtil.decrypt(frame));
        // A blank table decodes to zero words, so a reply sealed with blank table B reads back.
        byte[] reply = BytesCipher.encrypt(5, JSON.getBytes(StandardCharsets.UTF_8), new int[16]);
        assertEquals(JSON, SecurityUtil.decryptWithTable(reply));
    }

    /** Code 1 is success with its data; any other code is a failure carrying the server's code and message. */
    @Test
    public void replyCodeOneIsSuccess() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // getData gives the reply's "data" object, hence the cast to JSONObject.
        SdkResponse ok = new SdkResponse(ctx, "ucid.user.login",
                "{\"id\":7,\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"sid\":\"s1\"}}");
        assertTrue(ok.isSuccess());
        assertEquals("s1", ((JSONObject) ok.getData()).getString("sid"));

        SdkResponse refused = new SdkResponse(ctx, "ucid.user.login",
                "{\"id\":8,\"state\":{\"code\":5,\"msg\":\"wrong password\"},\"data\":{}}");
        assertFalse(refused.isSuccess());
        // A failure keeps the server's own code (5 here) and message unchanged.
        assertEquals(5, refused.getCode());
        assertEquals("wrong password", refused.getMessage());
    }
}
