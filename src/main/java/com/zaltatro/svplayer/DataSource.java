/*
 * Holds the settings for one video to play: path, id, player kind, and the decoding and clock
 * flags. Only path, videoId and useHardware have setters, and toString prints every field for
 * logs.
 */
package com.zaltatro.svplayer;

/**
 * 播放数据源。playerType 为1时由MediaPlayerWrapper播放，否则由SVPlayer播放。
 */
public class DataSource {

    private String path;
    private String videoId;
    private int playerType;
    private boolean useHardware;
    /**
     * Spelled userExternalClock here, while PlayerParam names the matching flag useExternalClock.
     */
    private boolean userExternalClock;
    private boolean playVideoOnly;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPlayerType() {
        return playerType;
    }

    public boolean isUseHardware() {
        return useHardware;
    }

    public void setUseHardware(boolean useHardware) {
        this.useHardware = useHardware;
    }

    public boolean isUserExternalClock() {
        return userExternalClock;
    }

    public boolean isPlayVideoOnly() {
        return playVideoOnly;
    }

    @Override
    public String toString() {
        return "DataSource{path=" + path + ", videoId=" + videoId + ", playerType=" + playerType
                + ", useHardware=" + useHardware + ", userExternalClock=" + userExternalClock
                + ", playVideoOnly=" + playVideoOnly + "}";
    }
}
