/*
 * Sound effect panel that binds a preview player, a play button, a button wired to removeEffect, a
 * cover image and a track view. It registers with the controller through attachView, so the
 * controller drives it via the SoundEffectView methods: progress, duration, playing state and seek
 * completion. An effect is added by long-pressing a list item, which calls callback.addEffect and
 * disables the track. Lifting the finger unhighlights the item and calls releaseEffectItem if the
 * controller is still adding. The controller must also implement FrameEditorView.ProgressListener,
 * since it receives the track's progress changes.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.fanxing.shortvideo.widget.SvHorizontalListView;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundEffectTrackView;
import com.zaltatro.shortvideoapp.module.effect.sound.adapter.SvSoundEffectAdapter;
import com.zaltatro.shortvideoapp.module.effect.sound.control.SoundEffectContract;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

/**
 * 音效设置子模块
 */
public class SoundEffectDelegate extends AbstractSoundDelegate implements View.OnClickListener, SoundEffectContract.SoundEffectView {

    private static final String TAG = "SvSoundEffectDelegate";

    private EditPlayerView playerView;
    private View playButton, addButton;
    private ImageView coverImage;

    private SvSoundEffectTrackView trackView;
    // 音效列表
    private SvHorizontalListView trackList;
    private SvSoundEffectAdapter adapter;

    private TextView hintText;

    private View selectedView;// 长按选中的落指的View
    private int selectedEffectType;// 选中的音效
    private FrameEditorView.ProgressListener progressListener;

    public SoundEffectDelegate(Activity shortVideoEditActivity, SoundEffectContract.SoundEffectController controller) {
        super(shortVideoEditActivity, controller);
        // The cast throws ClassCastException if the controller is not a ProgressListener; the
        // listener is later installed on the track view in bindEffectViews.
        progressListener = (FrameEditorView.ProgressListener) controller;
    }

    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
        rootView = root.findViewById(R.id.zj);
        bindEffectViews(root);
        // bindEffectViews must run first, because setPlaying, setCoverVisible and setProgress
        // dereference the views without null checks.
        callback.attachView(this);

        // Effect params the controller already holds are drawn on the track right after attaching.
        trackView.setEffectList(callback.getEffectParams());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            FxLogger.log(TAG, "onPause: ");
            // Playback is paused when the activity pauses; onResume only logs and does not restart
            // it.
            playerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            FxLogger.log(TAG, "onResume: ");
        }
    }

    public void closeDelegate() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        addButton.setVisibility(selected ? View.VISIBLE : View.GONE);

        // INVISIBLE rather than GONE keeps the track's space in the layout while another panel is
        // shown.
        trackView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (selected) {
            setupTrackList();
            hintText.setText("选择位置后，长按添加音效");
        }
    }

    private void bindEffectViews(View root) {

        trackView = root.findViewById(R.id.zk);
        hintText = (TextView) root.findViewById(R.id.b43);
        playButton = root.findViewById(R.id.a2a);
        addButton = root.findViewById(R.id.apd);
        coverImage = (ImageView) root.findViewById(R.id.a1i);

        playButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The enabled state follows hasEditableEffect and is re-evaluated in notifySeekDone.
        addButton.setEnabled(callback.hasEditableEffect());

        playerView = root.findViewById(R.id.a1s);
        playerView.setOnClickListener(this);

        final SvRoundRectRatioRelativeLayout ratioLayout = root.findViewById(R.id.a4q);
        trackView.setOnProgressChangedListener(progressListener);

        trackList = root.findViewById(R.id.ape);
        adapter = new SvSoundEffectAdapter();
        adapter.setData(callback.getEffectEntities());

        // 按 9:16 的比例根据测量高度计算宽度
        root.post(new Runnable() {
            @Override
            public void run() {
                int height = ratioLayout.getMeasuredHeight();
                // For example, a measured height of 1600 px gives a width of Math.round(1600 * 9 /
                // 16) = 900 px.
                int width = Math.round(height * 9f / 16f);
                ratioLayout.setSize(width, height);
            }
        });
    }

    private void setupTrackList() {
        trackList.setDividerWidth(DeviceUtils.dpToPx(getContext(), 24f));
        trackList.setAdapter(adapter);
        // The pressed view is kept in selectedView so the action-up handler can unhighlight it.
        // Track input is disabled here, and setControlsEnabled is the method that turns it back
        // on.
        trackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                FxLogger.log(TAG, "on item " + position + " long clicked.");
                selectedView = view;
                adapter.setItemSelected(selectedView, true);
                selectedEffectType = adapter.getItem(position).mEffectType;
                if (callback != null) {
                    callback.addEffect(selectedEffectType);
                }
                if (trackView != null) {
                    trackView.setTrackEnable(false);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        trackList.setActionListener(new SvHorizontalListView.ActionListener() {
            @Override
            public void onActionUp() {
                FxLogger.log(TAG, "on item action up.");
                adapter.setItemSelected(selectedView, false);
                // releaseEffectItem runs only while the controller reports an add in progress;
                // other finger releases just clear the highlight.
                if (!callback.isAddingEffect()) {
                    return;
                }
                if (callback != null) {
                    callback.releaseEffectItem();
                }
            }
        });
        // Item clicks are cleared, so a plain tap on the list does nothing in this panel.
        trackList.setOnItemClickListener(null);
    }

    @Override
    public EditPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    protected TextView findTitleView(View root) {
        return (TextView) root.findViewById(R.id.a4w);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Three views share this handler: the play button starts playback, the view with id apd
        // calls removeEffect, and tapping the player view pauses.
        if (id == R.id.a2a) {
            callback.startPlay();

        } else if (id == R.id.apd) {
            callback.removeEffect();

        } else if (id == R.id.a1s) {
            callback.pausePlay();

        }
    }

    @Override
    public void setCoverVisible(boolean visible) {
        coverImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgress(long progress) {
        // The progress is narrowed to int, so values beyond Integer.MAX_VALUE would wrap.
        trackView.setProgress((int) progress);
    }

    @Override
    public void notifySeekDone() {
        if (trackView != null) {
            trackView.invalidateEffects();
        }
        // After each seek, the button's enabled state is refreshed from hasEditableEffect,
        // matching the check made at bind time.
        addButton.setEnabled(callback.hasEditableEffect());
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        if (trackView != null) {
            trackView.setTrackEnable(enabled);
        }
    }

    @Override
    public void setDuration(long duration) {
        if (trackView != null) {
            trackView.setMaxProgressValue(duration);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // The play button is hidden while playing; pausing is done by tapping the player view.
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemId() {
        // Id 2 is passed to callback.selectItem when this panel's title is clicked.
        return 2;
    }
}
