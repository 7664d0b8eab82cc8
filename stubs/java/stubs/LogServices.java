/*
 * Stand-in for the SDK server's log service: log.upload receives the error and stat records that
 * the SDK stored (cn.uc.gamesdk.init.StatReporter, sent as api.request.LogRequest) and keeps each
 * upload for a run or test to look at.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogServices {

    /** One upload: its log type (1 error, 2 stat) and its records, one per stored line. */
    public static class Upload {
        public final int logType;
        public final List<String> records = new ArrayList<String>();

        Upload(int logType, String content) {
            this.logType = logType;
            for (String line : content.split("\r\n")) {
                if (line.trim().length() > 0) {
                    records.add(line);
                }
            }
        }
    }

    /** Every upload received, in order. */
    public final List<Upload> uploads = new ArrayList<Upload>();

    public static void register(Stands s) {
        final LogServices log = new LogServices();
        s.log = log;
        s.sdk.register("log.upload", call -> log.upload(call));
    }

    JSONObject upload(SdkServer.Call call) throws SdkServer.Failure {
        int logType = call.data.optInt("logType");
        String content = call.data.optString("content");
        if (logType != 1 && logType != 2) {
            throw new SdkServer.Failure(400, "unknown logType: " + logType);
        }
        Upload u = new Upload(logType, content);
        synchronized (uploads) {
            uploads.add(u);
        }
        try {
            return new JSONObject().put("logType", logType).put("received", u.records.size());
        } catch (Exception e) {
            throw new SdkServer.Failure(500, String.valueOf(e));
        }
    }
}
