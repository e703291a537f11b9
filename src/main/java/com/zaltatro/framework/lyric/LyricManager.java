package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric.loader.LyricFileLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads lyric files and keeps the attached LyricViews on the lyric being played: seekTo moves
 * the play position, refreshView redraws.
 */
public class LyricManager {
    private static final LyricManager instance = new LyricManager();

    private final List<WeakReference<LyricView>> views = new CopyOnWriteArrayList<>();
    private volatile LyricData lyricData;

    public static LyricManager getInstance() {
        return instance;
    }

    /**
     * Reads and parses a lyric file with a fresh loader.
     */
    public LyricLoadResult loadLyric(String path) {
        return new LyricFileLoader().load(path);
    }

    public LyricLoadResult load(String path) {
        return loadLyric(path);
    }

    public void attachLyricView(LyricView view) {
        if (view != null && !liveViews().contains(view)) {
            views.add(new WeakReference<>(view));
            view.setLyricData(lyricData);
        }
    }

    public void detachLyricView(LyricView view) {
        for (WeakReference<LyricView> ref : views) {
            LyricView v = ref.get();
            if (v == null || v.equals(view)) {
                views.remove(ref);
            }
        }
    }

    private List<LyricView> liveViews() {
        List<LyricView> live = new ArrayList<>();
        for (WeakReference<LyricView> ref : views) {
            LyricView view = ref.get();
            if (view == null) {
                views.remove(ref);
            } else {
                live.add(view);
            }
        }
        return live;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        for (LyricView view : liveViews()) {
            view.setLyricData(lyricData);
        }
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    public void seekTo(long time) {
        LyricData data = lyricData;
        if (data != null) {
            data.setCurrentTime(time);
        }
    }

    public void refreshView() {
        for (LyricView view : liveViews()) {
            view.refreshLyric();
        }
    }

    public void resetProgress() {
        for (LyricView view : liveViews()) {
            view.reset();
        }
    }

    /**
     * Drops the lyric; the attached views show their message until the next one is set.
     */
    public void release() {
        setLyricData(null);
    }
}
