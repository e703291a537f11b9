/*
 * Answers whether any decoder on the device, encoders excluded, lists video/hevc. It scans
 * MediaCodecList once and caches the answer for the life of the process.
 */
package com.zaltatro.svplayer.api;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * 播放能力查询。
 */
public final class SVPlayerUtils {

    /**
     * null means not yet checked; the synchronized accessor makes sure the scan runs only once.
     */
    private static Boolean hevcSupported;

    private SVPlayerUtils() {
    }

    /** 设备是否有 H.265 (video/hevc) 解码器 */
    public static synchronized boolean isHevcSupported() {
        if (hevcSupported == null) {
            boolean found = false;
            try {
                // The MediaCodecList constructor that takes REGULAR_CODECS needs API level 21.
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    if (info.isEncoder()) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        if ("video/hevc".equalsIgnoreCase(type)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure while listing codecs is cached as unsupported and is not retried.
                found = false;
            }
            hevcSupported = found;
        }
        return hevcSupported;
    }
}
