/*
 * Base for audio-clip picker panels built on a media player delegate over an AudioEntity. The UI
 * is inflated lazily: setRootView only records the host layout, and the first showDelegate
 * inflates a ViewStub inside it, binds the back, title, author and confirm views, then lets the
 * subclass add its own panel through inflateContent and fill it through setupContent. A shown flag
 * gates playback start, retry notices and back handling. Confirming copies the chosen range into
 * the entity and reports it to the CutMusicCallback, while back and cancel report onCancel. The
 * static create methods pick the lyric or non-lyric subclass.
 */
package com.zaltatro.shortvideoapp.module.cutmusic;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.ClipListener;
import com.zaltatro.shortvideoapp.module.ugc.player.BaseMediaPlayerDelegate;

public abstract class CutMusicDelegate extends BaseMediaPlayerDelegate<AudioEntity> implements View.OnClickListener {
    /**
     * Given by the creator; the value 4 relabels the confirm button here and selects the
     * minimum-length rule in the lyric subclass.
     */
    protected int mode;
    /**
     * Becomes true in inflateView; before that refreshInfo leaves the views alone.
     */
    private boolean inflated = false;
    private TextView titleTv;
    private TextView authorTv;
    /**
     * Subclass content panel, hidden by hideContainer on destroy.
     */
    protected View container;
    private CutMusicCallback callback;
    private ClipListener ugcCallback;
    /**
     * True from showDelegate until hideDelegate; read through isShowing.
     */
    private boolean shown;
    /** 歌曲或视频的最短时间限制 */
    private int minDurationMs;
    private TextView confirmBtn;
    /**
     * Host layout that holds the content ViewStub; it must be set before the first showDelegate,
     * which reads it in inflateView.
     */
    private View hostRootView;


    protected abstract void inflateContent(View root);

    protected abstract void setupContent();

    public abstract boolean isLyricMode();

    public CutMusicDelegate(Activity activity, AudioEntity data, int mode) {
        super(activity, data);
        // A null entity leaves the minimum at 0.
        if (data!=null){
            setMinDurationMs(data.playDurationMs);
        }
        this.mode = mode;
    }

    public CutMusicDelegate(Activity activity, RecordSession session) {
        // The delegating constructor first sets the minimum from the entity's playDurationMs, and
        // the line after it replaces that with the session's video duration, e.g. 60000 then 15000
        // leaves 15000.
        this(activity, session.getAudioEntity(), session.getSrc());
        setMinDurationMs((int) session.getVideoDuration());
    }

    public static CutMusicDelegate create(Activity activity, AudioEntity entity, int mode) {
        // A null entity or one without lyric mode gets the non-lyric delegate.
        if (entity != null && entity.hasLyricMode()) {
            return new LyricCutMusicDelegate(activity, entity, mode);
        }
        return new CutMusicWithoutLyricDelegate(activity, entity, mode);
    }

    public static CutMusicDelegate create(Activity activity, RecordSession session) {
        if (session != null && session.hasLyricMode()) {
            return new LyricCutMusicDelegate(activity, session);
        }
        return new CutMusicWithoutLyricDelegate(activity, session);
    }

    public static CutMusicDelegate create(Activity activity, RecordSession session, boolean lyricMode) {
        // The caller's flag decides here; the session's own lyric mode is not consulted.
        if (lyricMode) {
            return new LyricCutMusicDelegate(activity, session);
        }
        return new CutMusicWithoutLyricDelegate(activity, session);
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void setRootView(View root) {
        // Only the host is stored; the base class receives the inflated content view later, in
        // inflateView.
        hostRootView = root;
    }

    private void bindHeaderViews(View root) {
        bindBackClick(root);
        titleTv = (TextView)root.findViewById(R.id.b3l);
        authorTv = (TextView) root.findViewById(R.id.b2t);
        confirmBtn = (TextView) root.findViewById(R.id.b82);
        confirmBtn.setOnClickListener(this);
        if (mode == 4) {
            confirmBtn.setText("选中");
        }
    }

    private void bindBackClick(View root) {
        root.findViewById(R.id.pd).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the back view and the confirm button bound in bindHeaderViews are routed here;
        // confirm logs an event before applying the selection.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.pd:
                onCancelClick();
                break;
            case R.id.b82:
                EventLogger.onEvent("dk_recorder_clip_music_success");
                confirmSelection();
                break;
        }
    }

    protected void onCancelClick() {
        CutMusicCallback cb = getCallback();
        if (cb != null) {
            //通知外界
            cb.onCancel();
        }
    }

    protected void notifyRetry() {
        CutMusicCallback cb = getCallback();
        // Skipped while hidden, so a hidden panel never asks for a retry.
        if (cb != null && isShowing()) {
            //通知外界
            cb.onRetry();
        }
    }

    public void refreshInfo() {
        // Re-sets the current data on the base before reading it back through getData.
        setData(data);
        AudioEntity data = getData();
        if (inflated) {
            if (data != null) {
                // Audio type 3 uses song_name for the title; any other type uses audio_name.
                boolean hasSongName = data.audio_type == 3;
                String songName = hasSongName ? data.song_name : data.audio_name;
                String author_name = data.author_name;
                titleTv.setText(songName);
                authorTv.setText(author_name);

            }
            // Subclass content is set up even when there is no entity.
            setupContent();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideDelegate();
        } else {
            showDelegate();
        }
    }

    public void hideDelegate() {
        // If the panel was never inflated this does nothing, and shown keeps its value.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            pausePlayback();
            shown = false;
        }
    }

    public void showDelegate() {
        // shown must be set before startPlayback below, because the override ignores calls while
        // hidden.
        shown = true;
        if (!inflated) {
            inflateView();
        }
        contentView.setVisibility(View.VISIBLE);
        // A running clip is left alone, so showing the panel again does not rewind it.
        if (!isPlaying()) {
            startPlayback();
            seekToStart();
        }
    }

    protected void inflateView() {
        ViewStub stub = (ViewStub) hostRootView.findViewById(R.id.a1n);
        // A ViewStub leaves the hierarchy once inflated, so a later delegate on the same root, as
        // after a retry, finds no stub and reuses the view already inflated.
        if (stub==null){
            contentView = hostRootView.findViewById(R.id.a1l);
        }else {
            contentView = stub.inflate();
        }

        // The base class is given the content view, not the host, as its root.
        super.setRootView(contentView);
        bindHeaderViews(contentView);
        inflateContent(contentView);
        // The flag is set before refreshInfo, which fills the views only once it is true.
        inflated = true;
        refreshInfo();
    }

    protected void confirmSelection() {
        // Copies the base's current positions into the entity as ints with a formatted duration,
        // then sends the same range to the callback; e.g. 12000 and 27000 ms give start 12000, end
        // 27000 and a duration string for 15000 ms.
        AudioEntity data = this.data;
        if (data != null) {
            data.start = (int) startPosition;
            data.end = (int) endPosition;
            data.duration = TimeUtils.formatDuration(endPosition - startPosition, false);
            data.mCutMusicMode = true;
            data.start = (int) startPosition;
            data.end = (int) endPosition;
        }

        CutMusicCallback callback = getCallback();
        if (callback != null) {
            //通知外界
            callback.onClipConfirmed(startPosition, endPosition);
        }

    }

    public CutMusicCallback getCallback() {
        return callback;
    }

    public void setCallback(CutMusicCallback callback) {
        this.callback = callback;
    }

    public ClipListener getUgcCallback() {
        return ugcCallback;
    }

    public void setClipListener(ClipListener ugcCallback) {
        this.ugcCallback = ugcCallback;
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CutMusicCallback cb = getCallback();
        // Back on a hidden panel runs only the base handling and reports nothing.
        if (cb != null && isShowing()) {
            cb.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        // Callbacks are cleared after the base teardown, so later cancel, retry or confirm paths
        // find no listener.
        super.onDestroy();
        hideContainer();
        setClipListener(null);
        setCallback(null);
    }

    @Override
    protected void startPlayback() {
        // Calls made while the panel is hidden are dropped, including the one from onPrepared in
        // the lyric subclass.
        if (isShowing()) {
            super.startPlayback();
        }
    }

    public void hideContainer() {
        if (container != null)
            container.setVisibility(View.GONE);
    }


    public int getMinDurationMs() {
        return minDurationMs;
    }

    public void setMinDurationMs(int minDurationMs) {
        this.minDurationMs = minDurationMs;
    }
}
