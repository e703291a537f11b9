/*
 * Carries what a player needs for setDataSource; MediaPlayerWrapper reads only path and
 * playVideoOnly.
 */
package com.zaltatro.svplayer;

/**
 * 交给播放器的参数。
 */
public class PlayerParam {
    /** 实际播放的地址（本地文件或网络地址） */
    public String path;
    public boolean useHardware;
    public boolean useExternalClock;
    /** 只播画面，不出声 */
    public boolean playVideoOnly;
}
