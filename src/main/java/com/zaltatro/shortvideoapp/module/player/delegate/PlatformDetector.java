/*
 * Maps a player's comment string to a platform code.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.svplayer.IVideoPlayer;

/**
 * 用于判断用户所使用的软件与系统平台
 */

public class PlatformDetector {

    public static final String TAG = PlatformDetector.class.getSimpleName();

    private long playDurationThreshold = DkConfigHelper.getLong("apm_statistical_play_durtaion", 2000);
    public boolean reportEnabled = true;
    public boolean logEnabled = true;



    /**
     * Lower-cases the comment and tests "[r]" first: 3 with "iphone", else 4. Then it tests "[i]":
     * 1 or 2 by the same rule. A null comment or neither tag gives 5. Example: "[R] iPhone" gives
     * 3.
     */
    public static int detectPlatform(IVideoPlayer curPlayer) {
        String comment = curPlayer.getComment();
        int os = 5;
        if (comment != null) {
            comment = comment.toLowerCase();
            if (comment.contains("[r]")) {
                os = comment.contains("iphone") ? 3 : 4;
            } else if (comment.contains("[i]")) {
                os = comment.contains("iphone") ? 1 : 2;
            }
        }

        return os;
    }
}
