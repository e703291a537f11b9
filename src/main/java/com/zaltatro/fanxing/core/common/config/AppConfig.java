/*
 * Central settings. Server and upload endpoints, the SMS number and ack-server values are read
 * from ConfigHelper by key with a built-in fallback, while the log, cache, pool, priority and
 * session values are fixed constants. The static fields build the app's storage paths once, when
 * the class is first loaded, from external storage and from the short-video directory returned by
 * FileUtils2. The application from AppManager is read at that moment.
 */
package com.zaltatro.fanxing.core.common.config;

import android.os.Environment;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.protocol.ServerUrls;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.File;

public class AppConfig {
    public static String getServiceBaseUrl() {
        return ConfigHelper.getString("service_base_url", ServerUrls.getMoHost());
    }

    public static String getCloudUploadUrl() {
        return ConfigHelper.getString("service_picture_cloud_upload_url",
                "http://image.upload.app.example/v2/stream_upload");
    }

    public static String getCloudChunkUploadUrl() {
        return ConfigHelper.getString("service_picture_cloud_chunk_upload_url",
                "http://image.upload.app.example/v2/stream_upload_chunk");
    }

    public static String getMasUrl() {
        return ConfigHelper.getString("mas_url", ServerUrls.getMasHost());
    }

    public static String getSmsNumber() {
        return ConfigHelper.getString("sms_number", "106900000000");
    }

    public static int getLogLevel() {
        return 2;
    }


    public static int getCacheLevel() {
        return 2;
    }

    public static int getPoolSize() {
        return 2;
    }

    public static int getPriority() {
        return 2;
    }

    public static int getSessionTimeoutMs() {
        // 1,800,000 ms is 30 minutes.
        return 1800000;
    }

    public static final String getAckServerUrl() {
        return ConfigHelper.getString("ack_server_url",
                "http://serveraddr.service.app.example");
    }

    public static final String getAckServerList() {
        // The fallback is returned as one comma-separated string, not as a list.
        return ConfigHelper.getString("ack_server_list",
                "203.0.113.1,203.0.113.2,203.0.113.3,203.0.113.4,203.0.113.5,203.0.113.6,203.0.113.7,203.0.113.8,203.0.113.9,203.0.113.10,203.0.113.11,203.0.113.12,203.0.113.13,203.0.113.14,203.0.113.15");
    }

    public static final long getAckRequestIntervalSec() {
        // Falls back to 600 s, which is 10 minutes.
        return ConfigHelper.getLong("ack_request_interval_sec",
                600L);
    }


    public static boolean isFeatureOff() {
        return false;
    }


    public static boolean isCustomExceptionReportEnabled() {
        // Enabled only when the value is exactly 1; the fallback is 1, so reporting is on unless
        // configured otherwise.
        return ConfigHelper.getInt("custom_exception_rv_report", 1) == 1;
    }


    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    public static final String giftDir = externalStorageDir + "/fanxing/.gift/";
    public static final String userImageDir = externalStorageDir + "/fanxing/.images/.user/";
    public static final String cropImageDir = externalStorageDir + "/fanxing/.images/.crop/";
    public static final String duankuAlbumDir = externalStorageDir + "/duanku/duanku_album/";
    // 短视频目录
    public static final File svDir = FileUtils2.getDir(AppManager.getApplication(), "sv");
    /**
     * Static fields initialise in textual order, so svDir must stay above this line. When
     * FileUtils2 returns null, the paths fall back to external storage plus /sv/.
     */
    public static final String svRootDir = (svDir != null) ? (svDir.getAbsolutePath() + "/") : (externalStorageDir + "/sv/");
    /**
     * Every derived directory ends with a slash, so file names can be appended directly.
     */
    public static final String segmentsDir = svRootDir + "segments/";
    public static final String webpsDir = svRootDir + "webps/";
    public static final String effectDir = svRootDir + "effect/";
    public static final String draftsDir = svRootDir + "drafts/";
    public static final String mutishowDir = svRootDir + "mutishow/";
    public static final String ugcDir = svRootDir + "ugc/";
    /**
     * Unlike the other short-video paths, the cache sits under FileUtils2's root directory rather
     * than svRootDir.
     */
    public static final String svCacheDir = FileUtils2.getRootDir(AppManager.getApplication()) + "/sv/cache/";

}
