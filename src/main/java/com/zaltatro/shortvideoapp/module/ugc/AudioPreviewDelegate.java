/*
 * Previews the selected audio above the trimming controls. bindViews inflates a ViewStub as
 * rootView, tints its background, fills in the name and author, and hands the entity's path to
 * prepareSource. Once the player reports onPrepared, playback starts immediately. The play button
 * toggles playback, and onPlaybackChanged swaps its icon between two drawables according to
 * isPlaying.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.utils.DrawableUtils;
import com.zaltatro.shortvideoapp.module.ugc.player.BaseMediaPlayerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.io.IOException;

public class AudioPreviewDelegate extends BaseMediaPlayerDelegate<SvUgcMediaEntity> implements View.OnClickListener {
    private TextView titleText, authorText;
    private CustomTopBar topBar;
    private ImageView playButton;

    public AudioPreviewDelegate(Activity activity, SvUgcMediaEntity entity) {
        super(activity, entity);
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void bindViews(View view) {
        ViewStub vs = (ViewStub) view.findViewById(R.id.a5a);
        rootView = vs.inflate();
        Drawable bg = rootView.getBackground();
        bg = DrawableUtils.tint(bg, R.color.jq, PorterDuff.Mode.SRC_ATOP);
        rootView.setBackground(bg);
        // The play button is looked up in the outer view rather than in the inflated stub, unlike
        // the text views and the top bar.
        playButton = (ImageView) view.findViewById(R.id.a5i);
        titleText = (TextView) rootView.findViewById(R.id.a0e);
        authorText = (TextView) rootView.findViewById(R.id.a0d);
        topBar = (CustomTopBar) rootView.findViewById(R.id.ca);

        playButton.setOnClickListener(this);

        showMediaInfo(getData());
    }


    private void showMediaInfo(SvUgcMediaEntity entity) {
        if (entity != null) {
            titleText.setText(entity.mName);
            authorText.setText(entity.mAuthor);

            prepareMedia(entity);

            // The title text, its colour and the left icon are set in a runnable posted to the top
            // bar rather than immediately.
            topBar.post(new Runnable() {
                @Override
                public void run() {
                    TextView title = topBar.getTitleTextView();
                    title.setText("裁剪音乐");
                    title.setTextColor(Color.WHITE);
                    ImageView leftIcon = topBar.getTopLeftImage();
                    leftIcon.setImageResource(R.drawable.z5);
                }
            });
        }
    }

    /**
     * An IOException from prepareSource is caught and printed, so bindViews still completes.
     */
    private void prepareMedia(SvUgcMediaEntity video) {
        if (video != null) {
            try {
                prepareSource(video.mPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts playback as soon as the base class has handled preparation, so the audio plays
     * without a tap.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        startPlayback();
    }

    @Override
    protected void onPlaybackChanged() {
        playButton.setImageResource(isPlaying() ? R.drawable.q3 : R.drawable.q2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a5i:
                togglePlayback();
                break;
        }
    }
}
