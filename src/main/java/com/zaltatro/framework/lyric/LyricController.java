package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric.loader.LyricFileLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the added lyric views (LyricView2) on one lyric: setCurrentTime gives the play time,
 * refresh syncs the views to it.
 */
public class LyricController {
    private final List<LyricView2> views = new CopyOnWriteArrayList<>();
    private volatile LyricData lyricData;
    private volatile long currentTime;

    public static LyricController newInstance() {
        return new LyricController();
    }

    public void addLyricView(LyricView2 view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
            if (lyricData != null) {
                view.setLyricData(lyricData);
            }
        }
    }

    /**
     * Reads and parses a lyric file with a fresh loader.
     */
    public LyricLoadResult loadLyric(String path) {
        return new LyricFileLoader().load(path);
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        for (LyricView2 view : views) {
            view.setLyricData(lyricData);
        }
    }

    public void setCurrentTime(long time) {
        currentTime = time;
    }

    public void refresh() {
        for (LyricView2 view : views) {
            view.syncLyric(currentTime);
        }
    }

    public void release() {
        lyricData = null;
        for (LyricView2 view : views) {
            view.release();
        }
        views.clear();
    }
}
