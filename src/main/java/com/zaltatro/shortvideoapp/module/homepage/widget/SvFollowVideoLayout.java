/*
 * The video area of a feed row, driven through AutoPlayLayout by the auto-play code. The
 * SVPlayerView stays in the layout but fully transparent until showVideo, and playIcon is visible
 * exactly while the player is hidden. showLoading, showPlayIcon and showPauseIcon switch between
 * the progress bar and coverIcon, which shows a play or pause image. The container size comes from
 * this layout's own width and height.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.autoplay.AutoPlayLayout;
import com.zaltatro.svplayer.api.SVPlayerView;

public class SvFollowVideoLayout extends FrameLayout implements AutoPlayLayout {
    private ImageView coverIcon;
    private SVPlayerView videoView;
    private ProgressBar loadingBar;
    private MarqueeTextView2 titleTv;
    private ImageView playIcon;
    private boolean lastPlay;

    public SvFollowVideoLayout(Context context) {
        this(context, null);
    }

    public SvFollowVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvFollowVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverIcon = (ImageView) findViewById(R.id.mj);
        videoView = (SVPlayerView) findViewById(R.id.ag3);
        loadingBar = (ProgressBar) findViewById(R.id.mk);
        titleTv = (MarqueeTextView2) findViewById(R.id.mh);
        titleTv.setAlwaysMarquee(false);
        playIcon = (ImageView) findViewById(R.id.mf);
        // Alpha 0, rather than a visibility change, keeps the player laid out while none of it
        // shows until showVideo.
        videoView.setAlpha(0);
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVideo(boolean showAnim) {
        // The null checks let showVideo and hideVideo run even before onFinishInflate has set the
        // views.
        if (videoView != null) {
            videoView.setAlpha(1);
        }
        if (playIcon != null) {
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideVideo() {
        if (videoView != null) {
            videoView.setAlpha(0);
        }
        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SVPlayerView getVideoView() {
        return videoView;
    }

    @Override
    public void setLastPlay(boolean lastPlay) {
        this.lastPlay = lastPlay;
    }

    @Override
    public void showLoading() {
        // Unlike showVideo and hideVideo, the loading and icon methods have no null checks and
        // need onFinishInflate to have run.
        loadingBar.setVisibility(View.VISIBLE);
        coverIcon.setVisibility(View.GONE);
    }

    @Override
    public void showPlayIcon() {
        loadingBar.setVisibility(View.GONE);
        coverIcon.setImageResource(R.drawable.ec);
        coverIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPauseIcon() {
        loadingBar.setVisibility(View.GONE);
        coverIcon.setImageResource(R.drawable.ed);
        coverIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void startTitleMarquee() {
        titleTv.startMarquee();
    }

    @Override
    public void stopTitleMarquee() {
        titleTv.stopMarquee();
    }

    @Override
    public int getContainerHeight() {
        return getHeight();
    }

    @Override
    public int getContainerWidth() {
        return getWidth();
    }
}
