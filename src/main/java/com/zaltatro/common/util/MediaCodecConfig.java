package com.zaltatro.common.util;

import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * The hardware-encoding switch of the recorder, as EncodeModeHelper loads it.
 */
public class MediaCodecConfig {
    private static final MediaCodecConfig instance = new MediaCodecConfig();

    public static MediaCodecConfig getInstance() {
        return instance;
    }

    public void init() {
        EncodeModeHelper.getInstance().requestConfig(AppManager.getApplication());
    }

    public boolean isEnabled() {
        return EncodeModeHelper.getInstance().isEnabled();
    }
}
