package cn.uc.gamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.util.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.LogServices;
import stubs.Stands;

/** The log upload: StatReporter sends the stored error and stat records to the server's log.upload. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private Stands stands;

    @After
    public void stopStands() {
        // stands is set inside each test, so it stays null in a test that never starts it, such as
        // logTimePatterns.
        if (stands != null) {
            stands.stop();
        }
    }

    /** After init (system.config allows uploads, 10 records), records the SDK writes reach the server. */
    @Test
    public void storedRecordsReachTheServer() throws Exception {
        stands = new Stands().start();
        Context ctx = RuntimeEnvironment.getApplication();
        Device.online(ctx);
        GameParamInfo gp = new GameParamInfo();
        gp.setCpId(1001);
        gp.setGameId(2001);
        // 1 means no answer yet. The assert after runUntil reads whatever code arrived.
        int[] init = { 1 };
        UCGameSDK.defaultSDK().initSDK(ctx, UCLogLevel.DEBUG, true, gp, (code, msg) -> init[0] = code);
        // The wait itself is not asserted; if init never answers, the code is still 1 and the next
        // assert fails.
        Device.runUntil(() -> init[0] != 1, 30000);
        assertEquals(UCGameSDKStatusCode.SUCCESS, init[0]);

        // Pay before login writes an error record and a stat record each time: 10 in all, enough for an upload
        // that carries the stored error records (these pay errors) and stat records (init's "init`S").
        int[] pay = { 1 };
        // Five NO_LOGIN pays give 5 error records and 5 stat records, which makes 10: the count
        // system.config sets for an upload.
        for (int i = 0; i < 5; i++) {
            UCGameSDK.defaultSDK().pay(ctx, new PaymentInfo(), (code, order) -> pay[0] = code);
            Device.runUntil(() -> pay[0] != 1, 5000);
            assertEquals(UCGameSDKStatusCode.NO_LOGIN, pay[0]);
            // Reset to 1 so the next pass waits for its own answer.
            pay[0] = 1;
        }
        assertTrue("uploads: " + stands.log.uploads.size(), Device.runUntil(
                () -> uploaded(1, "在未成功登录的状态下调用 pay 方法") && uploaded(2, "init`S`"), 20000));
    }

    private boolean uploaded(int logType, String part) {
        // Uploads arrive on another thread, so the list is read under its lock.
        synchronized (stands.log.uploads) {
            for (LogServices.Upload u : stands.log.uploads) {
                for (String r : u.records) {
                    // logType 1 carries the error records and logType 2 the stat records.
                    if (u.logType == logType && r.contains(part)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Logger stamps records and names files with kk (hour 1-24) and fff (milliseconds) patterns. */
    @Test
    public void logTimePatterns() {
        // fff gives three millisecond digits. kk runs from 1 to 24, so midnight prints as 24.
        String stamp = StringUtil.formatCurrentTime("yyyy-MM-dd kk:mm:ss.fff");
        assertTrue(stamp, stamp.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // 4+2+2+2+2 digits, so the file name stamp is always 12 digits.
        String file = StringUtil.formatCurrentTime("yyyyMMddkkmm");
        assertTrue(file, file.matches("\\d{12}"));
        // Names make the text longer than its pattern; the milliseconds are still filled in.
        String named = StringUtil.formatCurrentTime("EEEE, d MMMM yyyy kk:mm:ss.fff");
        assertTrue(named, named.matches("\\p{L}+, \\d{1,2} \\p{L}+ \\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
    }
}
