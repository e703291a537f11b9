/*
 * Shows the chosen video at the top of the screen, with a play button, a blurred backdrop and a
 * sharp cover. bindViews inflates a stub layout, finds the views, makes itself the video texture
 * listener and starts preparing the media path. Once preparation ends, the video and cover are
 * sized to a fixed share of the screen height, the covers are loaded, playback starts and the top
 * bar title is set. The sharp cover stays over the video until frames arrive during playback, and
 * then it is hidden through the shared handler.
 */
package com.zaltatro.shortvideoapp.module.ugc.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SvUgcAdjustVideoView;

import java.io.IOException;

/**
 * 视频层视图顶层组件
 */
public class VideoHeaderDelegate extends BaseMediaPlayerDelegate<SvUgcMediaEntity> implements TextureView.SurfaceTextureListener, View.OnClickListener {
    private ImageView playButton;
    private SvUgcAdjustVideoView videoView;
    private SVFrescoImageView coverView;
    private SVFrescoImageView blurCoverView;
    private CustomTopBar topBar;

    /**
     * Posted to the handler from onSurfaceTextureUpdated and removed in onDestroy.
     */
    private Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            coverView.setVisibility(View.GONE);
        }
    };
    private int videoMaxHeight;

    public VideoHeaderDelegate(Activity activity, SvUgcMediaEntity media) {
        super(activity, media);
        // 38% of the screen height, rounded up; for example, a 2000 px screen gives 760.
        videoMaxHeight = (int) Math.ceil(DeviceUtils.getScreenHeight(getActivity()) * 0.38);
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void bindViews(View rootView) {
        // The stub's inflated content replaces the rootView field; the play button is looked up in
        // the passed-in root, while the other views come from the inflated layout.
        this.rootView = ((ViewStub) rootView.findViewById(R.id.a5m)).inflate();
        super.bindViews(rootView);
        playButton = (ImageView) rootView.findViewById(R.id.a5i);
        videoView = (SvUgcAdjustVideoView) this.rootView.findViewById(R.id.a5n);
        coverView = (SVFrescoImageView) this.rootView.findViewById(R.id.a5d);
        blurCoverView = (SVFrescoImageView) this.rootView.findViewById(R.id.a5c);
        topBar = (CustomTopBar) this.rootView.findViewById(R.id.ca);

        playButton.setOnClickListener(this);
        // This delegate's texture callbacks reach the base, which hands the player a Surface, and
        // the override below manages the cover.
        videoView.setSurfaceTextureListener(this);
        // Preparation starts only after every view is bound, because onPrepared uses videoView,
        // coverView and topBar.
        loadMedia(getData());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        FxLogger.log("SvUgcVideoHeaderDelegate", "onPrepared: width=" + videoWidth + ",height=" + videoHeight);
        applyVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a5i) {
            togglePlayback();
        }
    }

    private void applyVideoSize(int videoWidth, int videoHeight) {
        // The height is fixed and the width keeps the aspect ratio. For example, 1280x720 at 760
        // gives ceil(760 × 1.7778) = 1352, and 720x1280 gives ceil(427.5) = 428.
        int width = (int) Math.ceil(videoMaxHeight * (videoWidth * 1.0f / videoHeight));
        int height = videoMaxHeight;

        videoView.setVideoSize(width, height);
        // The cover gets the same box as the video so it lies exactly over it.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = width;
        params.height = height;

        showCover(getData());

        // Playback starts on its own as soon as the media is prepared and laid out.
        startPlayback();
        // Posting to the view's queue defers the title change until the current message has
        // finished.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                topBar.getTitleTextView().setText("提取视频音乐");
            }
        });
    }

    private void showCover(SvUgcMediaEntity media) {
        if (media != null) {
            Uri thumbPath = media.getCoverUri();
            Uri coverPath = null;
            // A local cover file is preferred for the blurred backdrop, with the thumbnail URI as
            // fallback; the sharp cover uses only the thumbnail.
            if (!TextUtils.isEmpty(media.mCoverPath)) {
                coverPath = new Uri.Builder().scheme("file").path(media.mCoverPath).build();
            }
            DraweeImageHelper
                    .with(blurCoverView)
                    .load(coverPath != null ? coverPath : thumbPath)
                    .postprocess(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(20))
                    .show();
            DraweeImageHelper
                    .with(coverView)
                    .load(thumbPath)
                    .show();
        }
    }

    private void loadMedia(SvUgcMediaEntity media) {
        try {
            if (media != null) {
                prepareSource(media.mPath);
            }
        } catch (IOException e) {
            // On failure the player never becomes prepared, so play-button taps do nothing.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPlaybackChanged() {
        // The icon follows the state after each start or pause attempt.
        playButton.setImageResource(isPlaying() ? R.drawable.q3 : R.drawable.q2);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The first frames drawn while playing hide the cover; the isShown check stops a post on
        // every later frame once it is gone.
        if (isPlaying() && coverView.isShown()) {
            handler.post(hideCoverRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base cleanup so a pending cover hide cannot fire on a destroyed screen.
        handler.removeCallbacks(hideCoverRunnable);
    }
}
