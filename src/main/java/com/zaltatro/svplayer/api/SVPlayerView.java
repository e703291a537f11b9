/*
 * Wraps a video player in a TextureView that sizes itself to a container according to a fit mode.
 * Callers set a DataSource and then call prepareAsync and startPlay. The player is only created in
 * openVideo once both a source and a Surface exist, so whichever of prepareAsync or
 * onSurfaceTextureAvailable comes last actually opens it. Requests made too early are remembered:
 * mTargetState keeps a wanted start and mSeekWhenPrepared a wanted seek, and both are replayed
 * when the player prepares or a surface appears. Player callbacks are filtered to the current
 * player, update mCurrentState and are forwarded to the IMediaPlayerListener, while a proxy-cache
 * listener turns download failures for the current path into errors.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.zaltatro.shortvideo.media.api.utils.JniUtils;
import com.zaltatro.shortvideo.player.R;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.MediaPlayerWrapper;
import com.zaltatro.svplayer.PlayerParam;
import com.zaltatro.svplayer.SVPlayer;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.utils.FileSizeUtil;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;
import com.zaltatro.svplayer.videocache.HttpProxyCacheListener;
import com.zaltatro.svplayer.videocache.HttpUtils;

/**
 * Public control methods synchronize on the view itself, the same lock the surface callbacks take
 * around their player calls.
 */
public class SVPlayerView extends TextureView implements TextureView.SurfaceTextureListener, IPlayerView {
    private static final String TAG = SVPlayerView.class.getSimpleName();
    /**
     * Selects the sizing rule in updateVideoLayout, 1 to 4; any other value leaves the last
     * computed view size unchanged but still requests a layout.
     */
    int mFitMode;
    private DataSource mDataSource; // 数据源
    /**
     * Set by setDataSource and cleared at the end of openVideo; while it is set, a newly available
     * surface reopens the player instead of only rebinding the surface.
     */
    private boolean mSourceChanged; // 数据源更换标志

    protected Surface mSurface; // 视频显示界面
    /**
     * Size reported by the last surface callback, zero after the surface is destroyed; passed to
     * the player in openVideo and returned by getDisplayWidth and getDisplayHeight.
     */
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;
    /**
     * Size computed by updateVideoLayout; while either is zero, onMeasure keeps the normal
     * measured size.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Values set in this class: 1 by prepareAsync, 2 by onPrepared, 5 by onCompletion, -1 on
     * errors and 0 by stopPlayReal; isInPlaybackState treats 2 and above as playable. These are
     * not the player's own getPlayState codes.
     */
    private int mCurrentState; // 当前播放状态
    /**
     * Wanted state from the caller: 3 after startPlay, 4 after pausePlay, 0 after a stop; a 3 is
     * replayed as startPlay when the player prepares or a surface becomes available.
     */
    private int mTargetState; // 外部操作的播放状态
    private IVideoPlayer mVideoPlayer; // 视频播放器
    private IMediaPlayerListener mMediaPlayerListener; // 播放器事件监听
    //下载进度监听器
    private DownLoadProgressListener mListener;
    /**
     * Registered for the data-source path in setDataSource and unregistered in stopPlay.
     */
    private HttpProxyCacheListener mHttpProxyCacheListener;
    private IPlayerView.ISurfaceUpdateListener mSurfaceUpdateListener;
    /**
     * Position in ms of a seek asked for before playback was possible; zero means none. It is
     * cleared by setDataSource and by any seek that reaches the player.
     */
    private int mSeekWhenPrepared;
    /**
     * Lets releaseSurface act at most once per player; openVideo resets it for each new player.
     */
    private boolean mReleaseSurface;
    /**
     * Creation time in ms, used to tell views apart in the log lines and returned by
     * getSVPlayerViewID.
     */
    private long mSVPlayerViewID;
    /**
     * Size of the area the video must fit, set by setContainerDimen and swapped by
     * adjustScreenOrientation.
     */
    int mContainerWidth;
    int mContainerHeight;
    /**
     * Container size last used by updateVideoLayout; adjustScreenOrientation compares it with the
     * current size to see whether rotated dimensions were already supplied.
     */
    int mOldContainerWidth;
    int mOldContainerHeight;
    /**
     * Video size last used for layout, kept so that a rotation can redo the layout without asking
     * the player.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last orientation seen by adjustScreenOrientation, starting at portrait.
     */
    private int screenOrientation;
    static {
        // Loads the native libraries through JniUtils once, when the class is loaded and before
        // any instance is built.
        JniUtils.loadLibrarys();
    }
    /**
     * Resets all state, builds the two download-proxy listeners and then calls init; the
     * three-argument constructor repeats the same steps.
     */
    public SVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = null;
        mDataSource = null;
        mSourceChanged = false;
        mCurrentState = 0;
        mTargetState = 0;
        mVideoPlayer = null;
        mViewWidth = 0;
        mViewHeight = 0;
        mContainerWidth = 0;
        mContainerHeight = 0;
        mOldContainerWidth = 0;
        mOldContainerHeight = 0;
        screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        // Progress reports are ignored; this listener is only registered for the current path.
        mListener = new DownLoadProgressListener() {
            @Override
            public void onProgress(String url, int percent, float speed) {
            }
        };
        mHttpProxyCacheListener = new HttpProxyCacheListener() {
            @Override
            public void onHttpProxyState(String url, int state) {
                // Only events for the path currently set are handled, so events for any other
                // source are dropped.
                if (checkDataSourcePathNotNull() && mDataSource.getPath().equals(url)) {
                    switch (state) {
                        // State 1001 is only logged, and playback carries on.
                        case 1001:
                            PlayerLog.e(TAG,"onHttpProxyState ERROR_HTTP_OUT_OF_RANGE! " + url);
                            break;
                        case 1002:
                            PlayerLog.e(TAG,"onHttpProxyState ERROR_HTTP_OUT_OF_COUNT stop play " + url);
                            // stopPlay unregisters this listener, shuts down the download for the
                            // path and clears mDataSource; the code then falls through to report
                            // the error.
                            stopPlay();
                            // fall through: also reported as an error
                        default:
                            // The -1 state makes isPlaying, isPausing and setVolume bail out and
                            // makes the next available surface reopen the player; the proxy state
                            // is passed as the error code, with extra 0.
                            mCurrentState = -1;
                            if (mMediaPlayerListener != null) {
                                mMediaPlayerListener.onError(mVideoPlayer, state, 0);
                            }
                            break;
                    }
                }
            }
        };
        init(context);
    }

    /**
     * Same setup as the two-argument constructor, with defStyleAttr passed on to the view.
     */
    public SVPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurface = null;
        mDataSource = null;
        mSourceChanged = false;
        mCurrentState = 0;
        mTargetState = 0;
        mVideoPlayer = null;
        mViewWidth = 0;
        mViewHeight = 0;
        mContainerWidth = 0;
        mContainerHeight = 0;
        mOldContainerWidth = 0;
        mOldContainerHeight = 0;
        screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        mListener = new DownLoadProgressListener() {
            @Override
            public void onProgress(String url, int percent, float speed) {
            }
        };
        // Same handling as in the other constructor: 1001 only logs, 1002 stops and then reports,
        // and any other state reports an error.
        mHttpProxyCacheListener = new HttpProxyCacheListener() {
            @Override
            public void onHttpProxyState(String url, int state) {
                if (checkDataSourcePathNotNull() && mDataSource.getPath().equals(url)) {
                    switch (state) {
                        case 1001:
                            PlayerLog.e(TAG,"onHttpProxyState ERROR_HTTP_OUT_OF_RANGE! " + url);
                            break;
                        case 1002:
                            PlayerLog.e(TAG,"onHttpProxyState ERROR_HTTP_OUT_OF_COUNT stop play " + url);
                            stopPlay();
                            // fall through: also reported as an error
                        default:
                            mCurrentState = -1;
                            if (mMediaPlayerListener != null) {
                                mMediaPlayerListener.onError(mVideoPlayer, state, 0);
                            }
                            break;
                    }
                }
            }
        };
        init(context);
    }

    /**
     * 初始化SV播放器
     *
     * @param context 上下文
     */
    private void init(Context context) {
        SVPlayerEntry.init(context.getApplicationContext());
        mSVPlayerViewID = System.currentTimeMillis();
        // Registers this view for its own surface events; nothing is opened here.
        setSurfaceTextureListener(this);
    }

    /**
     * 验证设置的数据源地址
     *
     * @return 是否正确
     */
    private boolean checkDataSourcePathNotNull() {
        // False for a null source or for a null or empty path.
        return mDataSource != null && !TextUtils.isEmpty(mDataSource.getPath());
    }

    /**
     * Only stores the values; the new container takes effect the next time updateVideoLayout runs.
     */
    public void setContainerDimen(int fitMode, int containerWidth, int containerHeight) {
        mFitMode = fitMode;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        PlayerLog.i(TAG,"setContainerDimen,mSVPlayerViewID:" + mSVPlayerViewID + ",fitMode:" + fitMode + ",containerWidth:" + containerWidth + " containerHeight:" + containerHeight + getPath());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the default size applies until a layout has been computed; after
        // that the computed size replaces it even when larger than the container, for example 3413
        // wide in fit mode 2.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mViewWidth != 0 && mViewHeight != 0) {
            PlayerLog.i(TAG,"onMeasure ,mSVPlayerViewID:" + mSVPlayerViewID + ",mViewWidth:" + mViewWidth + " mViewHeight:" + mViewHeight);
            setMeasuredDimension(mViewWidth, mViewHeight);
        }
    }

    @Override
    public void setSurfaceUpdateListener(ISurfaceUpdateListener l) {
        mSurfaceUpdateListener = l;
    }

    @Override
    public long getSVPlayerViewID() {
        return mSVPlayerViewID;
    }

    @Override
    public long getBitRate() {
        if (mVideoPlayer != null)
            return mVideoPlayer.getBitRate();
        else
            return 0L;
    }

    @Override
    public String getComment() {
        if (mVideoPlayer != null)
            return mVideoPlayer.getComment();
        else
            return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlayerLog.i(TAG,"onSurfaceTextureAvailable,mSVPlayerViewID:" + mSVPlayerViewID + ",width:" + width + " height:" + height + getPath());
        // A new Surface wraps each SurfaceTexture and is released in onSurfaceTextureDestroyed.
        mSurface = new Surface(surface);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // A full open is needed when there is no player, the source changed, or the player is
        // stopped or failed; otherwise the existing player only gets the new surface. openVideo
        // does nothing without a data source.
        if (mVideoPlayer == null || mSourceChanged || isStop() || isError()) {
            openVideo();
        } else {
            synchronized (this) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.setSurface(mSurface, width, height);
                }
            }
        }
        if (mSurfaceUpdateListener != null) {
            mSurfaceUpdateListener.onSurfaceAvailable();
        }
        // 目前播放进度快于Surface完成创建时，需要在surface创建后校正seek到指定位置
        if (mSeekWhenPrepared > 0) {
            seekTo(mSeekWhenPrepared);
        }
        // A start asked for while no surface existed is carried out now; startPlay reaches the
        // player only if it is already in a playback state, otherwise onPrepared repeats it.
        if (mTargetState == 3) {
            startPlay();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        PlayerLog.d(TAG,"onSurfaceTextureSizeChanged ,mSVPlayerViewID:" + mSVPlayerViewID + "width = " + width + ", height = " + height + getPath());
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // A stopped player is not told of the new size, but the size is still kept for the next
        // openVideo.
        if (isStop()) {
            return;
        }
        synchronized (this) {
            if (mVideoPlayer != null)
                mVideoPlayer.onSurfaceTextureSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        PlayerLog.i(TAG,"onSurfaceTextureDestroyed mSVPlayerViewID:" + mSVPlayerViewID + getPath());
        synchronized (this) {
            if (mVideoPlayer != null) {
                // The surface is detached from the player before stopping it, because the Surface
                // is released below.
                releaseSurface();
                stopPlayReal();
            }
        }
        if (mSurfaceUpdateListener != null) {
            mSurfaceUpdateListener.onSurfaceDestory();
        }
        // After this the size is zero and mSurface null, so isInPlaybackState reports false until
        // a new surface arrives.
        mSurface.release();
        mSurface = null;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        // Returning true lets TextureView release the SurfaceTexture itself, since no more frames
        // are drawn into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mSurfaceUpdateListener != null) {
            mSurfaceUpdateListener.onSurfaceUpdate();
        }
    }

    @Override
    public void setPlayerListener(IMediaPlayerListener l) {
        mMediaPlayerListener = l;
    }

    @Override
    public synchronized boolean isInPlaybackState() {
        // Needs a surface, a player and a state of 2 or more; 0, 1 and -1 fail, while 5 after
        // completion passes.
        return (mSurface != null && mVideoPlayer != null && mCurrentState >= 2);
    }

    @Override
    public synchronized void setDataSource(Context context, DataSource dataSource) {
        PlayerLog.i(TAG,"setDataSource mSVPlayerViewID:" + mSVPlayerViewID + " dataSource:" + dataSource.toString() + getPath());
        // With too little external storage the new source is refused and a toast is shown; any
        // earlier source stays in place.
        if (!FileSizeUtil.isExternalMemorySizeAvailable()) {
            Toast.makeText(getContext(), R.string.external_memory_size_warming, Toast.LENGTH_SHORT).show();
            return;
        }
        mDataSource = dataSource;
        // Changing the source drops any pending seek and marks the source for reopening; the
        // player itself is only created later by prepareAsync or when a surface becomes available.
        mSeekWhenPrepared = 0;
        mSourceChanged = true;
        if (checkDataSourcePathNotNull()) {
            // The download listeners are keyed by path, so they are registered again for each new
            // source.
            MediaDownload.registerProgressListener(mListener, mDataSource.getPath());
            MediaDownload.registerHttpProxyCacheListener(mHttpProxyCacheListener, mDataSource.getPath());
        }
    }

    @Override
    public synchronized void pausePlay() {
        PlayerLog.i(TAG,"pausePlay mSVPlayerViewID:" + mSVPlayerViewID + getPath());
        // The wanted state is recorded even without a player, so a start still pending from before
        // will not fire in onPrepared.
        mTargetState = 4;
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public synchronized void startPlay() {
        PlayerLog.i(TAG,"startPlay mSVPlayerViewID:" + mSVPlayerViewID + getPath());
        // The player is started only once prepared with a surface; exceptions from start are
        // printed and swallowed.
        if (isInPlaybackState()) {
            try {
                if (mVideoPlayer != null) {
                    mVideoPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set in every case so that onPrepared or the next surface can start playback later.
        mTargetState = 3;
    }

    @Override
    public synchronized boolean isPlaying() {
        if (isStop() || isError()) {
            return false;
        } else {
            if (mVideoPlayer != null) {
                // 4 here is the player's own state code, not a value of mCurrentState.
                return 4 == mVideoPlayer.getPlayState();
            } else {
                return false;
            }
        }
    }

    @Override
    public synchronized void seekTo(int msec) {
        seekTo(msec, 0);
    }

    @Override
    public synchronized void seekTo(int msec, int mode) {
        if (isInPlaybackState()) {
            // A seek that reaches the player clears the pending position.
            mSeekWhenPrepared = 0;
            mVideoPlayer.seekTo(msec, mode);
        } else {
            // Only the position is kept; the deferred seek is replayed through seekTo(msec), so it
            // runs with mode 0.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public synchronized void stopPlay() {
        PlayerLog.i(TAG,"stopPlay mSVPlayerViewID:" + mSVPlayerViewID + getPath());
        // The listeners are removed before the download for the path is shut down.
        MediaDownload.unregisterProgressListener(mListener);
        MediaDownload.unregisterHttpProxyCacheListener(mHttpProxyCacheListener);
        if (mDataSource != null && mDataSource.getPath() != null) {
            MediaDownload.shutdownClient(mDataSource.getPath());
        }

        stopPlayReal();
        // With the source cleared, neither a new surface nor prepareAsync can reopen the player
        // until setDataSource is called again.
        mDataSource = null;
    }

    private synchronized boolean isStop() {
        // Stopped means both view states are 0 or the player reports its state 8; a fresh view is
        // therefore stopped until prepareAsync, startPlay or pausePlay changes a state.
        return ((0 == mCurrentState && 0 == mTargetState) ? true : ((mVideoPlayer != null) ? (8 == mVideoPlayer.getPlayState() ? true : false) : false));
    }

    private synchronized boolean isError() {
        return (-1 == mCurrentState);
    }

    /**
     * 视频播放器停止播放
     */
    private void stopPlayReal() {
        // Returns early when already stopped, so a second call does nothing.
        if (isStop()) {
            return;
        }
        mCurrentState = 0;
        mTargetState = 0;
        if (mVideoPlayer != null) {
            // All callbacks are detached first, so events from the stopping player no longer
            // change this view's state or reach the outer listener.
            mVideoPlayer.setOnPreparedListener(null);
            mVideoPlayer.setOnSeekCompleteListener(null);
            mVideoPlayer.setOnInfoListener(null);
            mVideoPlayer.setOnErrorListener(null);
            mVideoPlayer.setOnCompletionListener(null);
            mVideoPlayer.setOnFirstFrameRenderListener(null);
            mVideoPlayer.setOnStoppedListener(null);
            mVideoPlayer.setOnFirstFrameDemuxListener(null);
            mVideoPlayer.setOnBufferingUpdateListener(null);
            mVideoPlayer.pause();
            mVideoPlayer.stop();
        }
    }

    @Override
    public synchronized long getPlayPositionMs() {
        if (mVideoPlayer != null)
            return mVideoPlayer.getCurrentPosition();
        else
            return 0L;
    }

    @Override
    public int getDisplayWidth() {
        return mSurfaceWidth;
    }

    @Override
    public int getDisplayHeight() {
        return mSurfaceHeight;
    }

    @Override
    public synchronized boolean isPausing() {
        if (isStop() || isError()) {
            return false;
        } else {
            if (mVideoPlayer != null) {
                return 5 == mVideoPlayer.getPlayState();
            } else {
                return (4 == mCurrentState) ? true : false;
            }
        }
    }

    @Override
    public synchronized long getPlayDurationMs() {
        if (mVideoPlayer != null) {
            return mVideoPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public synchronized int getPlayState() {
        return mCurrentState;
    }

    @Override
    public synchronized void prepareAsync() {
        PlayerLog.i(TAG,"prepareAsync mSVPlayerViewID:" + mSVPlayerViewID + getPath());
        // State 1 keeps isStop false, so stopPlayReal and releaseSurface act on the player that is
        // opened next.
        mCurrentState = 1;
        openVideo();
    }

    /**
     * 获得视频的解码宽度
     */
    @Override
    public synchronized int getVideoWidth() {
        return mVideoPlayer != null ? mVideoPlayer.getVideoWidth() : 0;
    }

    /**
     * 获得视频的解码高度
     */
    @Override
    public synchronized int getVideoHeight() {
        return mVideoPlayer != null ? mVideoPlayer.getVideoHeight() : 0;
    }

    /**
     * 设置播放声音 <br>
     *
     * @param volume
     *            音量
     */
    @Override
    public synchronized void setVolume(float volume) {
        // Volume changes are ignored while stopped or after an error.
        if (isStop() || isError()) {
            Log.e(TAG, " SVPlayerView setVolume: currentState is stop: " + mCurrentState);
            return;
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume(volume);
        }
    }

    /**
     * Set other player`s current play position,for VideoView to update it`s
     * clock.
     *
     * @param pts
     *            other player`s current play position
     */
    @Override
    public synchronized void setClockPts(long pts) {
        // Without a player the clock value is dropped, not stored.
        if (mVideoPlayer == null)
            return;

        mVideoPlayer.setClockPts(pts);
    }

    /**
     * 根据当前的数据源打开一个视频
     */
    private synchronized void openVideo() {
        if (mDataSource == null || mSurface == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        // An existing player is detached from the surface and stopped before it is replaced; each
        // listener compares mp with mVideoPlayer, so its late events are ignored.
        if (mVideoPlayer != null) {
            releaseSurface();
            stopPlayReal();
        }

        // Player type 1 selects MediaPlayerWrapper; any other value selects SVPlayer.
        if (mDataSource.getPlayerType() == 1) {
            mVideoPlayer = new MediaPlayerWrapper();
        } else {
            mVideoPlayer = new SVPlayer();
        }

        // The new player gets a fresh release flag and all of its listeners before setDataSource,
        // setSurface and prepareAsync are called, in that order.
        mReleaseSurface = false;
        mVideoPlayer.setOnPreparedListener(mPreparedListener);
        mVideoPlayer.setOnInfoListener(mInfoListener);
        mVideoPlayer.setOnCompletionListener(mCompletionListener);
        mVideoPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mVideoPlayer.setOnErrorListener(mErrorListener);
        mVideoPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mVideoPlayer.setOnFirstFrameRenderListener(mFirstFrameRenderListener);
        mVideoPlayer.setOnFirstFrameDemuxListener(mFirstFrameDemuxListener);
        mVideoPlayer.setOnStoppedListener(mStoppedListener);
        mVideoPlayer.setDataSource(VideoCacheEntry.sAppContext, dataSourceToPlayerParam());
        mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
        mVideoPlayer.prepareAsync();
        // Clearing the flag stops the next surface callback from reopening this same source.
        mSourceChanged = false;
    }

    @Override
    public synchronized void releaseSurface() {
        // Skipped when the surface was already released for this player or when playback is
        // stopped.
        if (mReleaseSurface || isStop()) {
            return;
        }
        mReleaseSurface = true;
        PlayerLog.i(TAG,"releaseSurface mSVPlayerViewID:" + mSVPlayerViewID + getPath());
        if (mVideoPlayer != null) {
            mVideoPlayer.releaseSurface();
        }
    }

    /**
     * 视频预处理监听器
     */
    private IVideoPlayer.OnPreparedListener mPreparedListener = new IVideoPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IVideoPlayer mp) {
            // Callbacks from a replaced player are ignored.
            if (mp.equals(mVideoPlayer)) {
                PlayerLog.i(TAG,"onPrepared mSVPlayerViewID:" + mSVPlayerViewID + getPath());
                final int videoWidth = mp.getVideoWidth();
                final int videoHeight = mp.getVideoHeight();
                // post runs the layout on the view's UI thread, whichever thread delivers this
                // callback; the video size is read beforehand.
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoLayout(mContainerWidth, mContainerHeight, videoWidth, videoHeight);
                    }
                });
                // State 2 is set before startPlay so that isInPlaybackState lets the start
                // through.
                mCurrentState = 2;

                if (mTargetState == 3) {
                    startPlay();
                }
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onPrepared(mp);
                }
                // A seek asked for before preparation is applied now.
                if (mSeekWhenPrepared > 0) {
                    seekTo(mSeekWhenPrepared);
                }
            }
        }
    };

    /**
     * 视频播放完成监听器
     */
    private IVideoPlayer.OnCompletionListener mCompletionListener = new IVideoPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IVideoPlayer mp) {
            if (mp.equals(mVideoPlayer)) {
                PlayerLog.i(TAG,"onCompletion mSVPlayerViewID:" + mSVPlayerViewID + getPath());
                // 5 still counts as a playback state, so startPlay and seekTo keep reaching the
                // player after completion.
                mCurrentState = 5;
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onCompletion(mp);
                }
            }
        }
    };

    /**
     * 播放定位完成监听器
     */
    private IVideoPlayer.OnSeekCompleteListener mSeekCompleteListener = new IVideoPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IVideoPlayer mp) {
            if (mp.equals(mVideoPlayer)) {
                PlayerLog.i(TAG,"onSeekComplete mSVPlayerViewID:" + mSVPlayerViewID + getPath());
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onSeekComplete(mp);
                }
            }
        }
    };

    /**
     * 视频播放错误监听器
     */
    private IVideoPlayer.OnErrorListener mErrorListener = new IVideoPlayer.OnErrorListener() {
        @Override
        public boolean onError(IVideoPlayer mp, int what, int extra) {
            if (mp.equals(mVideoPlayer)) {
                // The -1 state makes the next available surface reopen the player.
                mCurrentState = -1;
                PlayerLog.e(TAG,"onError:" + what + getPath());
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onError(mp, what, extra);
                }
            }
            // true is returned for every call, whether or not mp is the current player.
            return true;
        }
    };

    /**
     * 视频播放状态变化监听器
     */
    private IVideoPlayer.OnInfoListener mInfoListener = new IVideoPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IVideoPlayer mp, int what, int extra) {
            if (mp.equals(mVideoPlayer)) {
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onInfo(mp, what, extra);
                }
            }
            return true;
        }
    };

    /**
     * 视频缓冲监听器
     */
    private IVideoPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IVideoPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IVideoPlayer mp, int percent) {
            if (mp.equals(mVideoPlayer)) {
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onBufferingUpdate(mp, percent);
                }
            }
        }

        @Override
        public void onBufferingStart(IVideoPlayer mediaPlayer, int what, int extra) {
            if (mediaPlayer.equals(mVideoPlayer)) {
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onBufferingStart(mediaPlayer, what, extra);
                }
            }
        }

        @Override
        public void onBufferingEnd(IVideoPlayer mediaPlayer, int what) {
            if (mediaPlayer.equals(mVideoPlayer)) {
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onBufferingEnd(mediaPlayer, what);
                }
            }
        }
    };

    private IVideoPlayer.OnFirstFrameRenderListener mFirstFrameRenderListener = new IVideoPlayer.OnFirstFrameRenderListener() {
        @Override
        public void onFirstFrameRender(IVideoPlayer mp) {
            // Forwarded without comparing mp with mVideoPlayer.
            PlayerLog.i(TAG,"onFirstFrameRender mSVPlayerViewID:" + mSVPlayerViewID + getPath());
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onFirstFrameRender(mp);
            }
        }
    };

    private IVideoPlayer.OnStoppedListener mStoppedListener = new IVideoPlayer.OnStoppedListener() {
        @Override
        public void onStopped(IVideoPlayer mp) {
            if (mp.equals(mVideoPlayer)) {
                PlayerLog.i(TAG,"onStopped mSVPlayerViewID:" + mSVPlayerViewID + getPath());
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onStopped(mp);
                }
            }
        }
    };

    private IVideoPlayer.OnFirstFrameDemuxListener mFirstFrameDemuxListener = new IVideoPlayer.OnFirstFrameDemuxListener() {
        @Override
        public void onFirstFrameDemux(IVideoPlayer mp) {
            if (mp.equals(mVideoPlayer)) {
                PlayerLog.i(TAG,"onFirstFrameDemux mSVPlayerViewID:" + mSVPlayerViewID + getPath());
                if (mMediaPlayerListener != null) {
                    mMediaPlayerListener.onFirstFrameDemux(mp);
                }
            }
        }
    };

    /**
     * 根据设置的数据源设置播放器参数
     *
     * @return 播放器参数
     */
    private PlayerParam dataSourceToPlayerParam() {
        PlayerParam playerParam = new PlayerParam();
        // HTTP sources are played through the URL from the cache proxy, falling back to the
        // original path if that URL is empty; other paths are passed unchanged.
        if (HttpUtils.isHTTPSource(mDataSource.getPath())) {
            String url = MediaDownload.getProxy().getProxyUrl(mDataSource.getPath());
            if (TextUtils.isEmpty(url))
                url = mDataSource.getPath();
            playerParam.path = url;
        } else {
            playerParam.path = mDataSource.getPath();
        }

        // The hardware, external-clock and video-only flags are copied from the data source.
        playerParam.useHardware = mDataSource.isUseHardware();
        playerParam.useExternalClock = mDataSource.isUserExternalClock();
        playerParam.playVideoOnly = mDataSource.isPlayVideoOnly();

        PlayerLog.i(TAG,"dataSourceToPlayerParam mDataSource.isUseHardware():" + mDataSource.isUseHardware() + " param.useHardware:" + playerParam.useHardware);

        return playerParam;
    }

    public void updateVideoLayout(int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        // Any zero dimension leaves the previous view size as it was; otherwise the ratios below
        // would divide by zero or come out as zero.
        if (containerWidth == 0 || containerHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        mOldContainerHeight = containerHeight;
        mOldContainerWidth = containerWidth;
        // Example: a 1080x1920 container gives 0.5625 and a 1920x1080 video gives about 1.778.
        float containerRatio = containerWidth / (float) containerHeight;
        float videoRatio = videoWidth / (float) videoHeight;
        switch (mFitMode) {
            // Mode 1 fits the whole video inside by matching the relatively wider side; a
            // 1080x1920 container with a 1920x1080 video gives 1080x607.
            case 1: {
                if (videoRatio > containerRatio) {
                    mViewWidth = containerWidth;
                    mViewHeight = (int) (containerWidth / videoRatio);
                } else {
                    mViewWidth = (int) (containerHeight * videoRatio);
                    mViewHeight = containerHeight;
                }
                break;
            }
            // Mode 2 covers the container and overflows on the other side; the same example gives
            // 3413x1920.
            case 2: {
                if (videoRatio > containerRatio) {
                    mViewHeight = containerHeight;
                    mViewWidth = (int) (videoRatio * containerHeight);
                } else {
                    mViewWidth = containerWidth;
                    mViewHeight = (int) (containerWidth / videoRatio);
                }
                break;
            }
            // Mode 3 always matches the container width, whatever the height becomes.
            case 3: {
                mViewWidth = containerWidth;
                mViewHeight = (int) (containerWidth / videoRatio);
                break;
            }
            // Mode 4 fits like mode 1 but fills instead when the gap is under a fifth of the
            // container side. A 1080x1728 video in 1080x1920 first gives 1080x1728; the gap of 192
            // is below 384, so it becomes 1200x1920. A 1920x1080 video leaves a gap of 1313 and
            // stays 1080x607.
            case 4: {
                if (videoRatio > containerRatio) {
                    mViewWidth = containerWidth;
                    mViewHeight = (int) (containerWidth / videoRatio);
                    int distance = containerHeight - mViewHeight;
                    if (distance > 0 && distance < (containerHeight / 5f)) {
                        mViewHeight = containerHeight;
                        mViewWidth = (int) (videoRatio * containerHeight);
                    }
                } else {
                    mViewHeight = containerHeight;
                    mViewWidth = (int) (containerHeight * videoRatio);
                    int distance = containerWidth - mViewWidth;
                    if (distance > 0 && distance < (containerWidth / 5f)) {
                        mViewWidth = containerWidth;
                        mViewHeight = (int) (containerWidth / videoRatio);
                    }
                }
                break;
            }
        }
        // requestLayout makes onMeasure apply mViewWidth and mViewHeight.
        requestLayout();
    }

    public void adjustScreenOrientation(int orientation) {
        PlayerLog.i(TAG,"updateVideoLayout,mSVPlayerViewID:" + mSVPlayerViewID + ",containerWidth:" + mContainerWidth + " containerHeight:" + mContainerHeight +
                ",videoWidth:" + videoWidth + " videoHeight:" + videoHeight + getPath());
        // Nothing happens unless the orientation has changed.
        if (screenOrientation != orientation) {
            screenOrientation = orientation;
        } else {
            return;
        }
        // Without a video size from an earlier layout, only the new orientation is recorded.
        if (videoWidth != 0 && videoHeight != 0) {
            // If the container still equals the one last laid out, no new dimensions were given,
            // so width and height are swapped, for example 1080x1920 becomes 1920x1080; otherwise
            // the newer values are used as they are.
            if (mOldContainerWidth == mContainerWidth && mOldContainerHeight == mContainerHeight) {
                int temp = mContainerWidth;
                mContainerWidth = mContainerHeight;
                mContainerHeight = temp;
            }
            updateVideoLayout(mContainerWidth, mContainerHeight, videoWidth, videoHeight);
        }
    }

    private String getPath() {
        // The leading space lets the path be appended to log messages; a missing source logs as
        // blanks.
        return " " + ((null != mDataSource) ? mDataSource.getPath() : " ");
    }
}
