/*
 * Plays an edit-preview source through an EditPlayer that draws into this TextureView's surface,
 * and keeps optional background audio in an AudioPlayEditor in step with it. Two state fields
 * drive the timing: mCurrentState is the player's actual state and mTargetState is what the caller
 * last asked for, so start and seek requests made before a surface exists or before preparation
 * ends are replayed later. The setDataSource overloads store a source, reset state and call
 * openVideo, which builds a new player only once both a source and a surface exist;
 * onSurfaceTextureAvailable calls it again for that reason. Inner listeners update state and then
 * forward to the user's listeners, and onPrepared applies the pending seek and start.
 * updateVideoLayout computes a view size from the fit mode, and onMeasure applies it.
 */
package com.zaltatro.shortvideo.media.api.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.IMediaSource;
import com.zaltatro.shortvideo.media.player.audio.AudioPlayEditor;
import com.zaltatro.shortvideo.media.player.audio.AudioTrackWrapper;
import com.zaltatro.shortvideo.media.player.codec.DecoderFactory;
import com.zaltatro.shortvideo.media.player.common.UriSource;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;
import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.api.MediaDownload;

import java.util.List;

/**
 * The view registers itself as its own SurfaceTextureListener, so the surface callbacks below
 * decide when a player is opened, re-attached or detached.
 */
public class EditPlayerView extends TextureView implements TextureView.SurfaceTextureListener, IEditPlayerView {
    public static final String TAG = EditPlayerView.class.getSimpleName();

    // all possible internal states
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    /**
     * isInPlaybackState tests mCurrentState >= STATE_PREPARED, so PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED count as playable, while ERROR (-1), IDLE and PREPARING do not; new
     * states must keep this numeric order.
     */
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Set by openVideo, start, pause, stop, the surface-destroyed callback and the inner
     * listeners.
     */
    private int              mCurrentState            = STATE_IDLE;
    /**
     * Holds the caller's last request; onPrepared and onSurfaceTextureAvailable call start() when
     * it is STATE_PLAYING, which is how a start issued too early takes effect later.
     */
    private int              mTargetState             = STATE_IDLE;

    private EditPlayer mEditPlayer         = null;
    private Surface          mViewSurface             = null;

    /**
     * Seek position in ms saved while the player is not yet playable; onPrepared replays it only
     * when it is above 0, so 0 means no pending seek.
     */
    private int              mSeekPtsWhenPrepared     = 0;

    /**
     * Size forced on measurement by onMeasure; it stays unused while either value is 0, and
     * updateVideoLayout or setSurfaceSize fill it in.
     */
    private int              mViewWidth               = 0;
    private int              mViewHeight              = 0;
    /**
     * updateVideoLayout handles only modes 1, 2 and 3; any other value leaves the previous
     * mViewWidth and mViewHeight in place.
     */
    private int              mFitMode                 = 3;//默认按控件宽度适应
    // callback
    OnPreparedListener              mOnPreparedListener              = null;
    OnCompletionListener            mOnCompletionListener            = null;
    OnSeekCompleteListener          mOnSeekCompleteListener          = null;
    OnErrorListener                 mOnErrorListener                 = null;
    OnRenderStartListener           mOnRenderStartListener           = null;
    OnInfoListener                  mOnInfoListener                  = null;
    OnSeekListener                  mOnSeekStartListener             = null;
    OnVideoSizeChangedListener      mOnVideoSizeChangedListener      = null;
    OnSurfaceTextureUpdatedListener mOnSurfaceTextureUpdatedListener = null;

    /**
     * The creation time in ms, used only to tell views apart in the log lines.
     */
    private long                    mEditPlayerViewID                = System.currentTimeMillis();
    //data source info
    private String                  mVideoSourcePath                 = null;
    private IMediaSource            mMediaSource                     = null;
    /**
     * Last size reported by the surface callbacks; openVideo passes it to setDisplay of each new
     * player.
     */
    private int                     mSurfaceWidth                    = 0;
    private int                     mSurfaceHeight                   = 0;
    /**
     * Set by every setDataSource that accepts its input and cleared by openVideo once a player is
     * built for it; onSurfaceTextureAvailable reuses the existing player only while this is false.
     */
    private boolean                 mSourceChanged                   = false;
    private AudioPlayEditor         mAudioPlayEditor                 = null;
    private List<SourceInfo>        mVideoSourceInfoList             = null;
    /**
     * Kept so openVideo can give the same volume to each newly built player.
     */
    private int                     mAudioVolumeLevel                = 0;
    private EditEffectWrapper       mEditEffectWrapper               = null;
    private String                  mLyricFilePath                   = null;
    private float                   mPlaybackSpeed                   = 1.0f;
    /**
     * Each constructor runs init, so every instance has the surface listener set and an
     * EditEffectWrapper before any other call.
     */
    public EditPlayerView(Context context){
        super(context);
        init();
        SVLog.i(TAG, "EditPlayerView(Context context)");
    }

    public EditPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
        SVLog.i(TAG, "EditPlayerView(Context context, AttributeSet attrs)");
    }

    public EditPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        SVLog.i(TAG, "EditPlayerView(Context context, AttributeSet attrs, int defStyle)");
    }

    /**
     * Called by the constructors to initialize all base states and configurations
     */
    private void init() {
        // The cache is given the application context rather than the view's own context.
        VideoCacheEntry.init(getContext().getApplicationContext());
        setSurfaceTextureListener(this);
        // One wrapper lives as long as the view and is handed to every player openVideo builds, so
        // effect settings survive a player rebuild.
        mEditEffectWrapper = new EditEffectWrapper();
    }

    /**
     * @return true if a surface and a player exist and the player is at least prepared.
     */
    private boolean isInPlaybackState() {
        // Requiring mViewSurface means a view whose surface was destroyed is not playable even
        // with a prepared player, so position getters then return 0.
        return (mViewSurface != null && mEditPlayer != null && mCurrentState >= STATE_PREPARED);
    }

    /**
     * external interface, return if the player is playing or not.
     *
     * @return true if it's in playing state, or false.
     */
    public boolean isPlaying() {
        // Only STATE_PLAYING counts; a player that has completed or is paused reports false.
        return (mViewSurface != null && mEditPlayer != null && mCurrentState == STATE_PLAYING);
    }

    /**
     * Open & init the video
     */
    private void openVideo() {
        SVLog.i(TAG, "openVideo mVideoSourcePath: " + mVideoSourcePath + " mVideoSourceInfoList: " + mVideoSourceInfoList + " mViewSurface: " + mViewSurface);
        // Either missing piece ends the call; the other event (setDataSource or
        // onSurfaceTextureAvailable) calls openVideo again once both are present.
        if ((mVideoSourcePath == null && mVideoSourceInfoList == null) || mViewSurface == null) {
            SVLog.i(TAG, "openVideo just return");
            return;
        }
        // The old player's listeners are cleared before it stops so it can no longer reach the
        // inner listeners, which would otherwise change mCurrentState and mTargetState that now
        // belong to the new player.
        if(mEditPlayer != null){
            SVLog.d(TAG,"first release old");
            mEditPlayer.setDisplay(null,0,0);
            mEditPlayer.setOnPreparedListener(null);
            mEditPlayer.setOnSeekListener(null);
            mEditPlayer.setOnSeekCompleteListener(null);
            mEditPlayer.setOnCompletionListener(null);
            mEditPlayer.setOnVideoSizeChangedListener(null);
            mEditPlayer.setOnErrorListener(null);
            mEditPlayer.setOnInfoListener(null);
            mEditPlayer.setOnRenderStartListener(null);
            mEditPlayer.stop();
            mEditPlayer = null;
        }

        // A fresh player is built on every open; the lyric path, surface and listeners must be set
        // on it before prepareAsync.
        mEditPlayer = new EditPlayer(getContext());
        mEditPlayer.setLyricFilePath(mLyricFilePath);
        mEditPlayer.setDisplay(mViewSurface, mSurfaceWidth, mSurfaceHeight);

        mEditPlayer.setOnPreparedListener(mInnerPreparedListener);
        mEditPlayer.setOnSeekListener(mInnerSeekStartListener);
        mEditPlayer.setOnSeekCompleteListener(mInnerSeekCompleteListener);
        mEditPlayer.setOnCompletionListener(mInnerCompletionListener);
        mEditPlayer.setOnVideoSizeChangedListener(mInnerVideoSizeChangedListener);
        mEditPlayer.setOnErrorListener(mInnerErrorListener);
        mEditPlayer.setOnInfoListener(mInnerInfoListener);
        mEditPlayer.setOnRenderStartListener(mInnerRenderStartListener);

        try {
            // PREPARING is set before prepareAsync so that start and seekTo calls made meanwhile
            // only record targets until the inner prepared listener sets STATE_PREPARED.
            mCurrentState = STATE_PREPARING;
            // Clearing the flag here lets a later onSurfaceTextureAvailable re-attach this player
            // instead of building another.
            mSourceChanged = false;

            // mMediaSource wins when both kinds of source are set. The list-based setters clear
            // it, so a list given after a path plays the list.
            if(mMediaSource != null){
                mEditPlayer.setDataSource(mMediaSource);
            } else if (mVideoSourceInfoList != null && !mVideoSourceInfoList.isEmpty()){
                mEditPlayer.setDataSource(mVideoSourceInfoList);
            }
            // Volume and the shared effect wrapper are pushed into the new player before
            // preparation begins.
            mEditPlayer.setVolume(mAudioVolumeLevel);
            mEditPlayer.setEditEffectWrapper(mEditEffectWrapper);
            mEditPlayer.prepareAsync();
            mEditEffectWrapper.setVideoDuration(mEditPlayer.getDuration());
            SVLog.i(TAG, "video opened");
        } catch (IllegalStateException illegalStateException) {
            SVLog.e(TAG, "video open failed! " + illegalStateException.toString());
            mCurrentState = STATE_ERROR;
            mTargetState = mCurrentState;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mEditPlayer, 0, 0);
            }
        } catch(NullPointerException npe) {
            SVLog.e(TAG, "player released while preparing" + npe.toString());
        }
    }


    /**
     * external interface, set the video file source
     *
     * @param path the file path of the video
     */
    @Override
    public void setDataSource(String path) {
        // A null path is ignored and leaves the current source, player and states untouched.
        SVLog.i(TAG, "setDataSource:" + path + ", id:" + mEditPlayerViewID);
        if (path == null) {
            SVLog.e(TAG, "setDataSource path is null");
            return;
        }
        // mVideoSourcePath only serves the guard in openVideo; playback uses the proxied URI built
        // below.
        mVideoSourcePath = path;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        // The player receives the address returned by MediaDownload.getProxyPath, parsed as a Uri,
        // instead of the raw path.
        String proxyPath = MediaDownload.getProxyPath(path);
        SVLog.i(TAG, "setDataSource: proxyPath=" + proxyPath);
        mMediaSource = new UriSource(getContext(), Uri.parse(proxyPath));
        mSourceChanged = true;

        // file path is useful to create new player, reset flag here.
        mSeekPtsWhenPrepared = 0;
        SVLog.i(TAG, "setDataSource path before openVideo");
        openVideo();
        SVLog.i(TAG, "setDataSource path end");
    }

    @Override
    public void setDataSource(List<SourceInfo> videoSourceInfoList) {
        SVLog.i(TAG, "setDataSource:" + videoSourceInfoList + ", id:" + mEditPlayerViewID);
        this.mVideoSourceInfoList = videoSourceInfoList;
        mEditEffectWrapper.setVideoSourceInfoList(videoSourceInfoList);
        if (mVideoSourceInfoList == null || mVideoSourceInfoList.isEmpty()) {
            SVLog.e(TAG, "setDataSource mVideoSourceInfoList is null");
            return;
        }
        // Clearing mMediaSource sends openVideo into its list branch.
        mMediaSource = null;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mSourceChanged = true;

        // file path is useful to create new player, reset flag here.
        mSeekPtsWhenPrepared = 0;
        SVLog.i(TAG, "setDataSource videoSourceInfoList before openVideo");
        openVideo();
        SVLog.i(TAG, "setDataSource videoSourceInfoList end");
    }

    @Override
    public void setDataSource(String path, String lyricFilePath) {
        SVLog.i(TAG, "setDataSource:" + path + ", id:" + mEditPlayerViewID);
        if (path == null) {
            SVLog.e(TAG, "setDataSource path is null");
            return;
        }
        // Unlike the one-argument path overload, this one skips the proxy lookup, and it also
        // stores the lyric path that openVideo hands to each new player.
        mVideoSourcePath = path;
        this.mLyricFilePath = lyricFilePath;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        /** 直接把地址传入到播放器 */
        mMediaSource = new UriSource(getContext(), Uri.parse(path));
        mSourceChanged = true;

        // file path is useful to create new player, reset flag here.
        mSeekPtsWhenPrepared = 0;
        SVLog.i(TAG, "setDataSource path before openVideo");
        openVideo();
        SVLog.i(TAG, "setDataSource path end");
    }

    @Override
    public void setDataSource(List<SourceInfo> videoSourceInfoList, String lyricFilePath) {
        SVLog.i(TAG, "setDataSource:" + videoSourceInfoList + ", id:" + mEditPlayerViewID);
        this.mVideoSourceInfoList = videoSourceInfoList;
        this.mLyricFilePath = lyricFilePath;
        mEditEffectWrapper.setVideoSourceInfoList(videoSourceInfoList);
        if (mVideoSourceInfoList == null || mVideoSourceInfoList.isEmpty()) {
            SVLog.e(TAG, "setDataSource mVideoSourceInfoList is null");
            return;
        }
        mMediaSource = null;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mSourceChanged = true;

        // file path is useful to create new player, reset flag here.
        mSeekPtsWhenPrepared = 0;
        SVLog.i(TAG, "setDataSource videoSourceInfoList before openVideo");
        openVideo();
        SVLog.i(TAG, "setDataSource videoSourceInfoList end");
    }

    /**
     * external interface, start playing. If the player is in pause state, it will be resumed.
     */
    @Override
    public void start() {
        // When the player is not yet playable only mTargetState changes, and the actual start
        // happens from onPrepared or onSurfaceTextureAvailable.
        boolean isInPlaybackState = isInPlaybackState();
        SVLog.i(TAG, "startPlay id: " + mEditPlayerViewID + " isInPlaybackState: " + isInPlaybackState);
        if (isInPlaybackState) {
            try {
                if (null != mEditPlayer) {
                    mEditPlayer.start();
                    mCurrentState = STATE_PLAYING;
                }
            } catch (Exception e) {
                // A failing player start is printed and mCurrentState keeps its old value, yet the
                // background audio below is still started.
                e.printStackTrace();
            }
            if(mAudioPlayEditor != null){
                mAudioPlayEditor.start();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        boolean isInPlaybackState = isInPlaybackState();
        SVLog.i(TAG, "pausePlay id: " + mEditPlayerViewID + " isInPlaybackState: " + isInPlaybackState);
        if (isInPlaybackState) {
            mEditPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        // Background audio is paused even when the video is not yet playable, so a pause before
        // preparation also silences audio added through addBackgroundAudioPath.
        if (mAudioPlayEditor != null) {
            mAudioPlayEditor.pause();
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec) {
        // Example: seekTo(5000) while preparing stores 5000; onPrepared then calls seekTo(5000)
        // again, which now reaches the player and the audio editor and resets the stored value to
        // 0.
        boolean isInPlaybackState = isInPlaybackState();
        SVLog.i(TAG, "seekTo:" + msec + ",id:" + mEditPlayerViewID + " isInPlaybackState: " + isInPlaybackState);
        if (isInPlaybackState) {
            mSeekPtsWhenPrepared = 0;
            mEditPlayer.seekTo(msec);
            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.seek(msec);
            }
        } else {
            mSeekPtsWhenPrepared = msec;
        }
    }

    @Override
    public void stop() {
        SVLog.i(TAG,"stop mEditPlayerViewID:" + mEditPlayerViewID);
        if (mEditPlayer != null) {
            mEditPlayer.setOnPreparedListener(null);
            mEditPlayer.setOnCompletionListener(null);
            mEditPlayer.setOnSeekCompleteListener(null);
            mEditPlayer.setOnErrorListener(null);
            mEditPlayer.setOnRenderStartListener(null);
            mEditPlayer.setOnInfoListener(null);
            mEditPlayer.stop();
            mEditPlayer = null;
        }
        // The audio editor is released and dropped, so background tracks must be added again with
        // addBackgroundAudioPath after a stop.
        if (mAudioPlayEditor != null) {
            mAudioPlayEditor.stop();
            mAudioPlayEditor.release();
            mAudioPlayEditor = null;
        }
        mCurrentState = STATE_IDLE;
        mTargetState = mCurrentState;
    }

    /**
     * external interface, return the video width
     *
     * @return the width of the video frame
     */
    @Override
    public int getVideoWidth() {
        // Size and rotation are read from any existing player, even before it is prepared; 0 is
        // returned without one.
        if (mEditPlayer != null) {
            return mEditPlayer.getVideoWidth();
        }
        return 0;
    }

    /**
     * external interface, return the video height
     *
     * @return the height of the video frame
     */
    @Override
    public int getVideoHeight() {
        if (mEditPlayer != null) {
            return mEditPlayer.getVideoHeight();
        }
        return 0;
    }

    /**
     * external interface, return the rotation value of the video.
     *
     * @return the rotation value of the video
     */
    @Override
    public int getVideoRotation() {
        if (mEditPlayer != null) {
            return mEditPlayer.getVideoRotation();
        }
        return 0;
    }

    /**
     * external interface, return the position of the video playing
     *
     * @return the position when video playing
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 before preparation, after an error and while no surface exists, even if a
        // player is present.
        if (isInPlaybackState()) {
            return mEditPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getCurrentVideoPosition() {
        if (isInPlaybackState()) {
            return mEditPlayer.getCurrentVideoPostion();
        }
        return 0;
    }

    @Override
    public int getCurrentVideoIndex() {
        // 0 outside a playable state, which is indistinguishable from the value a playing player
        // reports as 0.
        if (isInPlaybackState()) {
            return mEditPlayer.getCurrentVideoIndex();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Unlike the position getters, this only needs a player, not a prepared one.
        return null != mEditPlayer ? mEditPlayer.getDuration():0;
    }

    /**
     * @param enabled enable the video decode or not
     *                true: using Mediacodec; false: using ffmpeg soft decoder
     */
    @Override
    public void setUseMediacodecForVideo(boolean enabled) {
        // Calls a static setter on DecoderFactory rather than configuring this view's player.
        DecoderFactory.setUseMediacodecForVideo(enabled);
    }

    /**
     * @param enabled enable the audio decode or not
     *                true: using Mediacodec; false: using ffmpeg soft decoder
     */
    @Override
    public void setUseMediacodecForAudio(boolean enabled) {
        DecoderFactory.setUseMediacodecForAudio(enabled);
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only six of the user listeners are cleared here; the player, the audio editor and the
        // surface are left as they are.
        super.onDetachedFromWindow();
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnSeekCompleteListener(null);
        setOnErrorListener(null);
        setOnRenderStartListener(null);
        setOnInfoListener(null);
    }

    /**
     * callback listener invoked when the media file is loaded and ready to go.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * callback listener invoked when the playing stream is ended.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /**
     * callback listener invoked after any seek complete.
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    /**
     * callback listener invoked when error happened when playing media source.
     */
    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * callback listener invoked when video is going to render the first frame.
     */
    @Override
    public void setOnRenderStartListener(OnRenderStartListener l) { mOnRenderStartListener = l; }

    /**
     * callback listener invoked for all events type to notify user
     */
    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * callback listener invoked to notify user player called seek
     */
    @Override
    public void setOnSeekStartListener(OnSeekListener l) {
        mOnSeekStartListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        this.mOnVideoSizeChangedListener = l;
    }

    @Override
    public void setOnSurfaceTextureUpdatedListener(OnSurfaceTextureUpdatedListener l) {
        this.mOnSurfaceTextureUpdatedListener = l;
    }

    @Override
    public void setFitMode(int mode) {
        this.mFitMode = mode;
    }

    @Override
    public void updateVideoLayout(int videoViewWidth,int videoViewHeight, int videoWidth, int videoHeight) {
        // The guard avoids float division by zero, which would give Infinity or NaN sizes;
        // returning leaves the previous size in place.
        if (videoViewWidth == 0 || videoViewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // Both ratios are width over height, so a larger ratio means a wider shape.
        float videoRatio = videoWidth / (float) videoHeight;
        float windowRatio = videoViewWidth / (float) videoViewHeight;
        SVLog.d(TAG, "updateVideoLayout fitMode=" + mFitMode);
        SVLog.d(TAG, "updateVideoLayout videoRatio=" + videoRatio + ",windowRatio=" + windowRatio);
        switch (mFitMode) {
            // Example: view 1080x1920, video 1920x1080 gives videoRatio about 1.778 and
            // windowRatio 0.5625; the video is wider, so width 1080 and height 1080 / 1.778 = 607.
            case 1:
                //视频完整显示在控件内
                if (videoRatio > windowRatio) {
                    //这时按照w进行适应
                    mViewWidth = videoViewWidth;
                    mViewHeight = (int) (mViewWidth / videoRatio);
                } else {
                    mViewHeight = videoViewHeight;
                    mViewWidth = (int) (mViewHeight * videoRatio);
                }
                break;

            // Same example: the video is wider, so height 1920 and width 1.778 * 1920 = 3413,
            // larger than the view, and the measured size exceeds it.
            case 2:
                //视频铺满控件，超出部分被裁掉
                if (videoRatio > windowRatio) {
                    //这时按照h进行适应
                    mViewHeight = videoViewHeight;
                    mViewWidth = (int) (videoRatio * videoViewHeight);
                } else {
                    mViewHeight = (int) (videoViewWidth / videoRatio);
                    mViewWidth = videoViewWidth;
                }
                break;

            // Width always equals the view width and height follows the video ratio, so a tall
            // video can end up taller than the view: 1080 wide for a 1080x1920 video gives 1920.
            case 3:
                //按控件的宽为基准
                mViewWidth = videoViewWidth;
                mViewHeight = (int) (videoViewWidth / videoRatio);
                break;

            default:
                break;
        }
        // Runs even for an unknown mode, so a relayout happens with the old size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The forced size replaces whatever the parent's measure specs allowed, as long as both
        // values are non-zero.
        if (mViewWidth != 0 && mViewHeight != 0) {
            setMeasuredDimension(mViewWidth, mViewHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        SVLog.d(TAG, "onLayout() called with: " + "changed = [" + changed + "], left = [" + left + "]" + ", top = [" + top + "]" + ", right = [" + right + "]" + ", bottom = [" + bottom + "]");
    }

    /**
     * callback invoked when the surface texture is available
     *
     * @param surfaceTexture the surface texture of the texture view
     * @param width          the width of the surface texture
     * @param height         the height of the surface texture
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SVLog.i(TAG, "onSurfaceTextureAvailable: [" + width + "," + height + "] id: " + mEditPlayerViewID+ " mEditPlayer: " + mEditPlayer + " mSourceChanged: " + mSourceChanged);
        // A new Surface wraps each texture the framework provides; onSurfaceTextureDestroyed
        // releases it.
        mViewSurface = new Surface(surfaceTexture);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // An existing player whose source is unchanged only gets the new surface; otherwise (no
        // player yet, or a new source set while no surface existed) openVideo builds one now.
        if (mEditPlayer != null && !mSourceChanged) {
            mEditPlayer.setDisplay(mViewSurface, width, height);
        } else {
            openVideo();
        }
        SVLog.i(TAG, "onSurfaceTextureAvailable mTargetState:" + mTargetState);
        // If the player is still preparing, this start only records the target again and
        // onPrepared does the actual start.
        if (mTargetState == STATE_PLAYING) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        SVLog.d(TAG, "onSurfaceTextureSizeChanged: [" + width + "," + height + "] id: " + mEditPlayerViewID);
        // The stored size lets a later openVideo start the new player with the current dimensions.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if(mEditPlayer != null) {
            mEditPlayer.setDisplay(mViewSurface, width, height);
        }
    }

    /**
     * invoked when the surface texture of the texture view is destroyed; releases the surface.
     *
     * @param surface the surface texture of the texture view
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SVLog.i(TAG, "surfaceDestroyed called! id:" + mEditPlayerViewID);
        try {
            // The player is detached before the Surface is released below, so it is no longer
            // handed a surface that is about to become invalid.
            if (mEditPlayer != null) {
                mEditPlayer.setDisplay(null, 0, 0);
                SVLog.i(TAG, "set svPlayer display to null for surfaceDestroyed");
                if (mCurrentState == STATE_PLAYING) {
                    mEditPlayer.pause();
                    mCurrentState = STATE_PAUSED;
                }
            }
            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.pause();
            }
            // Target becomes PAUSED, so a new surface does not restart playback on its own; the
            // caller must call start().
            mTargetState = STATE_PAUSED;
        } catch (Exception e) {
            e.getMessage();
            SVLog.e(TAG, "surfaceDestroyed :" + e.getMessage());
        }
        // Released outside the try block so the surface is freed even if pausing throws.
        if (mViewSurface != null) {
            mViewSurface.release();
            mViewSurface = null;
        }
        // Returning true tells the TextureView the SurfaceTexture may be released once this
        // callback returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Called for every frame drawn into the texture, so the user listener runs at frame rate.
        if(mOnSurfaceTextureUpdatedListener != null) {
            mOnSurfaceTextureUpdatedListener.onSurfaceTextureUpdated(surface);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Sets the forced size directly, bypassing the fit mode; a later updateVideoLayout
        // overwrites it.
        mViewWidth = width;
        mViewHeight = height;
        requestLayout();
    }

    @Override
    public void setVolume(int volume) {
        SVLog.i(TAG, "setVolume volume: " + volume + " mEditPlayer: " + mEditPlayer);
        if(mEditPlayer != null) {
            SVLog.i(TAG, "setVolume: " + volume);
            mEditPlayer.setVolume(volume);
        }
        // Stored even without a player so the next openVideo applies it.
        mAudioVolumeLevel = volume;
    }

    @Override
    public void addBackgroundAudioPath(String audioSourcePath, long readStartPositionMS, long readEndPositionMS, boolean sync) {
        SVLog.i(TAG, "addBackgroundAudioPath path: " + audioSourcePath + " beginReadPositionMS: " + readStartPositionMS + " endReadPositionMS: " + readEndPositionMS + " loop: " + sync);
        // The probed sample rate and channel count go to a static AudioTrackWrapper setter, so
        // each added background file sets them anew.
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(audioSourcePath);
        if (mediaInfo != null) {
            AudioTrackWrapper.setParams(mediaInfo.audioSampleRate, mediaInfo.audioChannels);
        }
        if(!TextUtils.isEmpty(audioSourcePath)) {
            // The editor is created on the first non-empty path and reused for later ones, so
            // several tracks can be added; stop() drops it.
            if(mAudioPlayEditor == null) {
                mAudioPlayEditor = new AudioPlayEditor();
            }
            if(mAudioPlayEditor != null){
                mAudioPlayEditor.addPlayer(audioSourcePath,
                                           readStartPositionMS,
                                           readEndPositionMS,
                                           sync,
                                           0L);
            }
        }
    }

    @Override
    public void setBackgroundAudioVolume(String audioSourcePath, int volume) {
        SVLog.i(TAG, "setBackgroundAudioVolume: " + audioSourcePath + " volume:" + volume + " mAudioPlayEditor:" + mAudioPlayEditor);
        // Has no effect until a background track has been added, since the editor does not exist
        // before that.
        if(mAudioPlayEditor != null){
            mAudioPlayEditor.setPlayerVolume(audioSourcePath, volume);
        }
    }

    @Override
    public void setAudioMute(boolean mute) {
        // Applied only to the current player; the value is not stored for players built later by
        // openVideo.
        if(mEditPlayer != null) {
            mEditPlayer.setAudioMute(mute);
        }
    }

    @Override
    public EditEffectWrapper getEditEffectWrapper() {
        // The same instance is returned for the view's whole life, including across player
        // rebuilds.
        return mEditEffectWrapper;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        // The speed is stored and applied to the current player if there is one.
        mPlaybackSpeed = speed;
        if(mEditPlayer != null) {
            mEditPlayer.setPlaybackSpeed(speed);
        }
    }

    /*********************
     * inner listeners
     * defined to do extra things besides user's listeners
     ********************/
    OnPreparedListener mInnerPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(EditPlayer mp) {
            SVLog.i(TAG, "onPrepared id:" + mEditPlayerViewID);
            // Setting PREPARED before anything else makes isInPlaybackState true (when a surface
            // exists) for the user callback and for the seekTo and start calls that follow.
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                // The user's listener runs before the pending seek and start are replayed, so it
                // sees the player at its prepared position.
                mOnPreparedListener.onPrepared(mp);
            }
            SVLog.i(TAG, "onPrepared mSeekPtsWhenPrepared: " + mSeekPtsWhenPrepared + ",ID:" + mEditPlayerViewID);
            // seekTo now passes straight to the player and audio editor and clears
            // mSeekPtsWhenPrepared.
            if (mSeekPtsWhenPrepared > 0) {
                seekTo(mSeekPtsWhenPrepared);
            }
            SVLog.i(TAG, "onPrepared mTargetState: " + mTargetState + ",Id:" + mEditPlayerViewID);
            // Replays a start() requested while preparing; if the surface disappeared meanwhile,
            // start again only records the target.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    OnCompletionListener mInnerCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(EditPlayer mp) {
            // Both states become COMPLETED, so surface availability does not restart playback,
            // while COMPLETED still passes isInPlaybackState and allows an explicit start().
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = mCurrentState;
            SVLog.i(TAG, "mCompletionListener mEditPlayerViewID:" + mEditPlayerViewID);
            if(null != mAudioPlayEditor){
                // Background audio is stopped and paused so it ends together with the video.
                mAudioPlayEditor.stopPlayAllPlayer(-1L);
                mAudioPlayEditor.pause();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    OnVideoSizeChangedListener mInnerVideoSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(EditPlayer editPlayer, int width, int height) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(editPlayer, width, height);
            }
        }
    };

    OnSeekCompleteListener mInnerSeekCompleteListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(EditPlayer mp) {
            SVLog.i(TAG,"onSeekComplete mEditPlayerViewID:" + mEditPlayerViewID);
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private OnErrorListener mInnerErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(EditPlayer mp, int framework_err, int impl_err) {
            // Both states become ERROR, which blocks replayed starts and makes the position
            // getters return 0.
            mCurrentState = STATE_ERROR;
            mTargetState = mCurrentState;

            if (mOnErrorListener != null) {
                // The user's return value is passed back to the player; with no listener the error
                // counts as handled and only a log line is written.
                return mOnErrorListener.onError(mp, framework_err, impl_err);
            }

            SVLog.e(TAG,"Cannot play the video");
            return true;
        }
    };

    private OnRenderStartListener mInnerRenderStartListener = new OnRenderStartListener() {
        @Override
        public void onRenderStart(EditPlayer mp) {
            if (mOnRenderStartListener != null) {
                mOnRenderStartListener.onRenderStart(mp);
            }
        }
    };

    private OnInfoListener mInnerInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(EditPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                // Returns false when no user listener is set, so the event counts as unhandled.
                return mOnInfoListener.onInfo(mp, what, extra);
            }
            return false;
        }
    };

    private OnSeekListener mInnerSeekStartListener = new OnSeekListener() {
        @Override
        public void onSeek(EditPlayer mp) {
            // Forwards the player's seek-start event unchanged to the user's listener.
            if (mOnSeekStartListener != null) {
                mOnSeekStartListener.onSeek(mp);
            }
        }
    };
}
