package com.zaltatro.apmlib.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

public class FileLogger {

    /**
     * Appends the log to the bi file when type is 0, otherwise to the apm file
     */
    public static void writeLog(String log, int type) {

        // Empty or null logs are skipped, so no file is created for them.
        if (TextUtils.isEmpty(log)) {
            return;
        }

        FileOutputStream fos = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Path depends on type: 0 goes to the bi file, any other value to the apm file.
                String path = Environment.getExternalStorageDirectory().getCanonicalPath() +
                        (type == 0 ? "/hostapp/log/record_bi_file" : "/hostapp/log/record_apm_file");
                File file = new File(path);
                // the type marker is prepended only when the file already exists
                log = (file.exists() ? (type == 0 ? "~bi~" : "~apm~") : "") + log;
                // Opened in append mode so earlier logs are kept.
                fos = new FileOutputStream(path, true);
                fos.write(log.getBytes());
                // Closed again in finally; a second close is harmless.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
