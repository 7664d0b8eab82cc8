package cn.uc.gamesdk.init;

import android.content.Context;

import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.ServerUrls;
import cn.uc.gamesdk.api.request.LogRequest;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.log.LogLevel;
import cn.uc.gamesdk.log.LogStorage;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads the stored error and stat records once LogConfig allows it and maxSize records have been
 * written. It never calls Logger.error or stat: those call back into onLogWritten.
 */
public class StatReporter {

    private static final String TAG = "StatReporter";
    public static final String SERVICE_LOG_UPLOAD = "log.upload";
    public static final int LOG_TYPE_ERROR = 1;
    public static final int LOG_TYPE_STAT = 2;

    /**
     * Records written since the last upload started.
     */
    private static final AtomicInteger written = new AtomicInteger(0);
    private static final AtomicBoolean uploading = new AtomicBoolean(false);

    /** Called after each error or stat record; starts at most one upload thread at a time. */
    public static void onLogWritten() {
        int count = written.incrementAndGet();
        // Level 0 or below stops uploads; with maxSize 10 the 10th record starts one.
        if (LogConfig.getLevel() <= 0 || count < LogConfig.getMaxSize()) {
            return;
        }
        // Records logged while an upload runs (also by the upload itself) start no second one.
        if (!uploading.compareAndSet(false, true)) {
            return;
        }
        // Reset after taking the flag, so records written during the upload count toward the next
        // one.
        written.set(0);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Context ctx = GlobalState.context;
                    String url = ServerUrls.getUrlForService(SERVICE_LOG_UPLOAD);
                    // Without a context or an upload URL the thread does nothing and the records
                    // stay on disk.
                    if (ctx != null && url != null && url.length() > 0) {
                        upload(ctx, LogLevel.ERROR, LOG_TYPE_ERROR);
                        // Errors go first; an exception there leaves the stats for the next
                        // upload.
                        upload(ctx, LogLevel.STAT, LOG_TYPE_STAT);
                    }
                } catch (Exception e) {
                    // warn, not error: an error record would call onLogWritten again.
                    Logger.warn(TAG, "upload", "", e);
                } finally {
                    // Cleared in finally so a failed upload does not block every later one.
                    uploading.set(false);
                }
            }
        }).start();
    }

    /** Sends every stored file of one log type in one request; deletes them once the server takes them. */
    private static void upload(Context ctx, LogLevel type, int logType) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<Long> lengths = new ArrayList<Long>();
        StringBuilder content = new StringBuilder();
        for (LogStorage storage : LogStorage.values()) {
            String dir = Logger.buildLogDir(type, storage);
            // A missing directory or failed listing gives null and is skipped.
            File[] list = dir == null ? null : new File(dir).listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        // Size at read time, compared after the upload to spot files that grew
                        // meanwhile.
                        lengths.add(f.length());
                        content.append(FileUtil.readFile(f));
                        files.add(f);
                    }
                }
            }
        }
        // No stored records means no request at all.
        if (content.length() == 0) {
            return;
        }
        LogRequest request = new LogRequest();
        request.setContent(content.toString());
        request.setLogType(logType);
        SdkResponse response = SdkHttpWorker.post(ctx, SERVICE_LOG_UPLOAD, request);
        // On failure every file stays and is sent again with the next upload.
        if (response.isSuccess()) {
            for (int i = 0; i < files.size(); i++) {
                // a file written to while it was sent keeps its records for the next upload
                if (files.get(i).length() == lengths.get(i)) {
                    files.get(i).delete();
                }
            }
        }
        // debug is neither error nor stat, so it does not call back into onLogWritten.
        Logger.debug(TAG, "upload", type + " files=" + files.size() + ", code=" + response.getCode());
    }
}
