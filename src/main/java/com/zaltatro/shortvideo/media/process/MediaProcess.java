/*
 * Transcodes an ordered list of sources (video clips as type 0, pictures as type 1, black
 * backgrounds as type 2) into one output at mDestPath, one section at a time. init resolves the
 * output size and creates the Transcode writer, a source-handling HandlerThread and the
 * ProcessGLThread; start must come after it and posts initOneVideo. initOneVideo opens the
 * section's extractor and decoder, has the GL thread build EGL and the filter chain, and blocks on
 * mInitReady until that is done. The GL thread then loops on GL_PROCESS_FRAME, rendering each
 * frame into the shared RGBA buffer and handing it to Transcode with a timestamp shifted past the
 * sections already written. At each section end it tears down EGL, waits on SYNC for the section's
 * audio when audio is kept, and then moves to the next index or to release, which reports success
 * after the last section.
 */
package com.zaltatro.shortvideo.media.process;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.utils.ImageUtil;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.codec.DecoderFactory;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.effect.TranscodingFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.json.PictureTemplateJsonParam;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.utils.GsonUtil;
import com.zaltatro.shortvideo.media.utils.JsonRootBean;
import com.zaltatro.shortvideo.media.utils.Rgb;
import com.zaltatro.shortvideo.media.utils.Stickers;

import java.util.ArrayList;
import java.util.List;

public class MediaProcess {

    public static final String TAG = MediaProcess.class.getSimpleName();
    private boolean mUserHardware = false;
    private String mDestPath = null;
    private boolean mIsNeedAudio = true;    //是否需要音频
    /**
     * OES texture name created by createSurfaceForHardware on the GL thread; the hardware render
     * path samples the decoder's frames from it.
     */
    private int mDecoderTxtId;

    /**
     * Format of the current video section, set by initOneVideo from the extractor; initEGL and the
     * video render calls read its size and rotation.
     */
    private FormatInfo mFormatInfo = null;                         //视频宽高、时长和旋转角度

    private List<SourceInfo> mSourceInfoList = null;                       //视频图片背景音乐的各自路径、时长、开始裁剪时间、媒体类型
    private int mSourceInfoListSize = 0;                                  //视频图片背景音乐个数

    private Transcode mTranscode = null;                             // 转码类

    private IProcessCallback mCallback = null;                        //回调函数
    private int mMediaType = -1;                                          //媒体类型
    private long mCostTime = 0;                                       // 转码开始时间
    /**
     * Counts written frames for the log only; it is incremented inside the log string.
     */
    private int mFrameCount = 0;                                          // 总的视频帧数
    /**
     * Sum of all source durations in ms, fixed in the constructor and used as the progress total.
     */
    private long mTotalVideoDurationMs = 0;                                    // 单位 MS

    /**
     * Set only by GL_FINISH after the last section; release reports onSuccess only while it is
     * true, so failure and cancel paths never report success.
     */
    private boolean mIsAllSuccess = false;                                // 是否所有的视频或图片都转码成功

    private FfmpegExtractor mExtractor = null;                          // 分离器
    private IDecoder mDecoder = null;                  // 解码器

    // video info about resolution
    private int mTargetVideoWidth = 0;
    private int mTargetVideoHeight = 0;

    // egl about
    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    private IEglHelper mEglHelper = null;
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
    private SurfaceTexture mDecoderSurfaceTexture = null;
    private Surface mDecoderSurface = null;
    /**
     * The decoder surface's listener sets mFrameAvailable on the source-handling thread while
     * awaitNewImage reads and clears it on the GL thread, so both sides hold this lock.
     */
    private final Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    private boolean mFrameAvailable = false;
    /**
     * One RGBA frame at the target size, reused for every frame: the filter chain renders into it
     * and Transcode.writeVideo reads it, e.g. 720x1280 gives 3,686,400 bytes.
     */
    private byte[] mRgbaArray;

    // effect about
    private TranscodingEffectParam mTranscodingEffectParam = null;               // 效果记录类
    private TranscodingFilterGroupManager mTranscodingFilterGroupManager = null; // Filter组
    /**
     * Handshake lock: initOneVideo waits on it until initEGL has built the GL state for the
     * section and notifies.
     */
    private Object mInitReady = new Object();
    private ProcessGLThread mProcessGLThread = null;
    private Handler mMultiVideoHandler = null;
    /**
     * Guards the per-section audio handshake between Transcode's onSuccess and GL_FINISH.
     */
    private final Object SYNC = new Object();
    private TextureInfo mTextureInfo = null;

    //write video about
    private long mLastVideoPtsMs = 0;
    /**
     * Gap between the last two written pts; GL_FINISH-side logic adds it, capped at 40 ms, to
     * place the next section right after this one.
     */
    private long mVideoPtsIntervalMs = 0;
    /**
     * Output-time offset of the current section, the end pts of all earlier sections, added to
     * every frame pts of this section.
     */
    private long mPrevWriteSectionsDurationMs = 0;
    private int mSourceIndex = 0;
    private long mSectionStartPtsMs = 0;
    private long mSectionEndPtsMs = 0;
    /**
     * Synthetic pts in microseconds for picture and black sections, advanced 40000 per frame.
     */
    private long mSectionPicPtsUs = 0;

    private long mCutFirstFramePtsMs = 0;// 裁剪视频的第一帧的Pts
    private boolean bGetCutFirstTime = false;//裁剪获取第一帧的标志位
    /**
     * Running end bound in ms: each initOneVideo adds its section duration, and a section ends
     * once the next pts would pass it.
     */
    private long mCountTotalDurationMs = 0;
    private long mCurrentWritePtsMs = 0;
    private boolean mAudioSingleSuccess = false;
    private String mLyricFilePath = null;

    // =============================== interface ======================
    public MediaProcess(boolean userHardware, List<SourceInfo> sourceInfoList, String destPath , String lyricFilePath) {

        // The list must hold at least one source: init reads index 0 and every section is
        // addressed by mSourceIndex into it.
        mUserHardware = userHardware;
        mSourceInfoList = sourceInfoList;
        mDestPath = destPath;
        mLyricFilePath = lyricFilePath;

        mCostTime = System.currentTimeMillis();

        mSourceInfoListSize = mSourceInfoList.size();
        // The utility returns microseconds; dividing by 1000 gives ms, e.g. 3,500,000 us becomes
        // 3500 ms.
        mTotalVideoDurationMs = TransitionTimeUtils.getTotalDurationUs(sourceInfoList) / 1000;
        SVLog.i(TAG, "mTotalDurationMs is " + mTotalVideoDurationMs);
        SVLog.i(TAG, "mUserHardware: " + mUserHardware + " sourceInfoList: " + sourceInfoList.toString());
        for (int i = 0; i < mSourceInfoListSize; ++i) {
            SVLog.i(TAG, " i: " + i + " --->");
            SVLog.i(TAG, "mDurationMS: " + sourceInfoList.get(i).mDurationS * 1000);
        }
            SVLog.i(TAG, "mSourceInfoListSize: " + mSourceInfoListSize + " mDestPath: " + mDestPath);
    }

    // =============================== public method ======================

    public void setCallback(IProcessCallback listener) {
        mCallback = listener;
    }
    /**
     * 接口初始化
     *
     */
    public void init(TranscodingEffectParam transcodingEffectParam, VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam) {
        SVLog.i(TAG, "MediaProcess init");

        mTranscodingEffectParam = transcodingEffectParam;

        mIsNeedAudio = videoProcessParam.isNeedAudio;

        // Without a requested size, the output takes the first source's size. With a black
        // background first, it takes the black frame's 540x960.
        if (videoProcessParam.targetVideoWidth <= 0 || videoProcessParam.targetVideoHeight <= 0) { //如果不设置分辨率的话
            // Only a real file at index 0 can be probed for its size; a black background has no
            // file.
            if (mSourceInfoList.get(0).meidaType != 2) { // 如果不是黑色背景
                MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mSourceInfoList.get(0).mSourcePath);
                if (mediaInfo != null) {
                    mTargetVideoWidth = mediaInfo.width;
                    mTargetVideoHeight = mediaInfo.height;
                } else {
                    if (mCallback != null) {
                        SVLog.e(TAG, "MediaProcess init mediainfo is null");
                        mCallback.onFailure();
                        return;
                    }
                }
            } else {
                mTargetVideoWidth = 540;
                mTargetVideoHeight = 960;
            }
        } else {   //设置了分辨率 就检测文件存在否
            mTargetVideoWidth = videoProcessParam.targetVideoWidth;
            mTargetVideoHeight = videoProcessParam.targetVideoHeight;

            for (int i = 0; i < mSourceInfoListSize; ++i) {

                // Every non-black source file must exist before any work starts, so a missing file
                // fails the run at once rather than partway through.
                if (!FileUtils.isFileExist(mSourceInfoList.get(i).mSourcePath) && mSourceInfoList.get(i).meidaType != 2) {
                    if (mCallback != null) {
                        SVLog.e(TAG, "mSourceInfoList index file is not exist i: " + i);
                        mCallback.onFailure();
                        return;
                    }
                }
            }
        }

        SVLog.i(TAG, "mTargetVideoWidth: " + mTargetVideoWidth + " mTargetVideoHeight: " + mTargetVideoHeight);
        // The resolved size is written back so Transcode encodes at the same size the RGBA buffer
        // and filter chain use.
        videoProcessParam.targetVideoWidth = mTargetVideoWidth;
        videoProcessParam.targetVideoHeight = mTargetVideoHeight;

        videoProcessParam.totalVideoDurationMs = mTotalVideoDurationMs;
        mTranscode = new Transcode(videoProcessParam, audioProcessParam, mDestPath);

        // Transcode reports progress, failure and cancel for the whole run, while its onSuccess
        // marks only the end of one section's audio.
        mTranscode.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {
                if (mCallback != null) {
                    mCallback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                SVLog.i(TAG, "audio onSuccess mSourceIndex: " + mSourceIndex);
                // The flag is set before notify, and GL_FINISH re-checks it in a loop, so an
                // onSuccess arriving before GL_FINISH starts waiting is not lost.
                mAudioSingleSuccess = true;
                synchronized (SYNC) {
                    SYNC.notify();
                }
            }

            @Override
            public void onFailure() {
                SVLog.i(TAG, "onFail");
                if (mProcessGLThread != null) {
                    // GL resources are torn down on the GL thread, and decoder, extractor and
                    // handler are torn down on the source-handling thread, each by a message to
                    // its own thread.
                    mProcessGLThread.stopOnFailure();
                }
                if (mMultiVideoHandler != null) {
                    mMultiVideoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            release();
                        }
                    });
                }
                if (mCallback != null) {
                    mCallback.onFailure();
                    // Clearing the listener stops any later path from sending a second terminal
                    // callback, including the success check in release.
                    mCallback = null;
                }
            }

            @Override
            public void onCancel() {
                SVLog.i(TAG, "onCancel");
                if (mMultiVideoHandler != null) {
                    mMultiVideoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            release();
                        }
                    });
                }
                if (mCallback != null) {
                    mCallback.onCancel();
                    mCallback = null;
                }
            }
        });

        if (mTranscode != null && mTotalVideoDurationMs != 0) {
            mTranscode.setProgressTotalDurationMs(mTotalVideoDurationMs);
        }

        if (mTargetVideoWidth > 0 && mTargetVideoHeight > 0) {
            // Four bytes per pixel, matching the RGBA frames Transcode.writeVideo receives with
            // the target width and height.
            mRgbaArray = new byte[mTargetVideoWidth * mTargetVideoHeight * 4];
        }

        // One source-handling thread serves all sections; release quits its looper and nulls the
        // handler.
        if (mMultiVideoHandler == null) {
            HandlerThread rgbaMessagehandlerThread = new HandlerThread(TAG);
            rgbaMessagehandlerThread.start();
            mMultiVideoHandler = new Handler(rgbaMessagehandlerThread.getLooper());
        }

        // ProcessGLThread.start also creates its Handler, so init, processFrame and cancel have a
        // target from here on.
        mProcessGLThread = new ProcessGLThread("ProcessGLThread");
        mProcessGLThread.start();
    }

    /**
     * 处理每段视频的内容
     */

    private void initOneVideo() {
        SVLog.i(TAG, "initOneVideo index: " + mSourceIndex);
        mAudioSingleSuccess = false;
        // Tears down the previous section's decoder and extractor before the next section opens
        // its own.
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
        }
        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }

        // Transcode is gone after release, so a section started after failure or cancel stops
        // here.
        if (mTranscode == null) {
            if (mCallback != null) {
                SVLog.e(TAG, "initOneVideo mTranscode is null");
                mCallback.onFailure();
                return;
            }
        }

        mMediaType = mSourceInfoList.get(mSourceIndex).meidaType;
        String mediaPath = mSourceInfoList.get(mSourceIndex).mSourcePath;

        // Section window in ms within the source, e.g. a start of 1.5 s and a duration of 3 s give
        // 1500 to 4500.
        mSectionStartPtsMs = (long) (mSourceInfoList.get(mSourceIndex).mStartTimeS * 1000);
        mSectionEndPtsMs = mSectionStartPtsMs + (long) (mSourceInfoList.get(mSourceIndex).mDurationS * 1000);
        // Accumulates into the output-time end bound, e.g. sections of 5 s and 3 s give 5000 and
        // then 8000.
        mCountTotalDurationMs += (long) (mSourceInfoList.get(mSourceIndex).mDurationS * 1000);
        SVLog.i(TAG, "mMediaType: " + mMediaType + " mSourceIndex: " + mSourceIndex + " mSectionStartPtsMs: "
                + mSectionStartPtsMs + " mSectionEndPtsMs: " + mSectionEndPtsMs);
        if (mMediaType == 0) { //视频类的
            mDecoder = DecoderFactory.createVideoDecoder(mUserHardware);
            mExtractor = new FfmpegExtractor();
            if (!mExtractor.setDataSource(mediaPath)) {
                if (mCallback != null) {
                    mCallback.onFailure();
                    SVLog.e(TAG, "mExtractor setDataSource failed");
                    return;
                }
            }

            if (mExtractor != null) {
                mFormatInfo = mExtractor.getmFormatInfo();

                if (mFormatInfo == null) {
                    if (mCallback != null) {
                        mCallback.onFailure();
                    }
                    SVLog.e(TAG, "mExtractor getmFormatInfo failed");
                    return;
                }
                SVLog.i(TAG, "mFormatInfo width: " + mFormatInfo.width + " height: " + mFormatInfo.height);
                // Seeking happens only for a trimmed clip; frames decoded before the start are
                // still dropped in processFrameInternal.
                if (mSectionStartPtsMs > 0) {
                    mExtractor.seekTo(mSectionStartPtsMs);
                }

                // For a lone clip with no duration given, the container's duration becomes both
                // the progress total and the end bound.
                if (mSourceInfoListSize == 1 && mCountTotalDurationMs == 0) { //如果一个视频的情况
                    mTranscode.setProgressTotalDurationMs(mFormatInfo.vidoeDuration);
                    mCountTotalDurationMs = mFormatInfo.vidoeDuration;
                }

                if (!mIsNeedAudio) { //不处理音频
                    mExtractor.disableAudio(true);
                } else {
                    // Transcode takes the audio of this clip from the same extractor, limited to
                    // the section window.
                    mTranscode.setExtractor(mExtractor, mSectionStartPtsMs, mSectionEndPtsMs);
                }
            }
        } else {   //照片处理
            if (mIsNeedAudio) { //需要处理音频
                // Picture and black sections have no media, so Transcode gets no extractor, only
                // the section window.
                mTranscode.setExtractor(null, mSectionStartPtsMs, mSectionEndPtsMs);
            }
        }

        // A fresh filter chain per section; its GL side is initialised on the GL thread by initEGL
        // and destroyed by releaseEGL.
        mTranscodingFilterGroupManager = new TranscodingFilterGroupManager(mLyricFilePath);

        // GL_INIT is sent while this lock is held, and initEGL must take the lock to notify, so
        // the notify cannot arrive before this thread is waiting.
        synchronized (mInitReady) {
            if (mProcessGLThread != null) {
                mProcessGLThread.init();
            }
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The decoder is initialised only after the handshake because mDecoderSurface is created
        // by initEGL.
        if (mMediaType == 0) {
            try {
                mDecoder.init(mExtractor, mFormatInfo, mDecoderSurface);
            } catch (IllegalStateException e) {
                // The decoder has released itself; the run ends as on a transcoder failure.
                SVLog.e(TAG, "mDecoder init failed");
                mDecoder = null;
                if (mProcessGLThread != null) {
                    mProcessGLThread.stopOnFailure();
                }
                release();
                if (mCallback != null) {
                    mCallback.onFailure();
                    mCallback = null;
                }
                return;
            }
            mDecoder.start();
            mExtractor.start();
        }
        // Queues the first frame; the GL thread's looper runs it after initEGL has finished.
        if (mProcessGLThread != null) {
            mProcessGLThread.processFrame();
        }

        if (mTranscode != null) {
            mTranscode.start();
        }
        SVLog.i(TAG, "initOneVideo out");
    }

    /**
     * 转码开始
     */
    public void start() {
        SVLog.i(TAG, "start");
        // Runs on the source-handling thread, so the handler from init must already exist.
        mMultiVideoHandler.post(new Runnable() {
            @Override
            public void run() {
                initOneVideo();
            }
        });
    }

    public void cancel() {
        SVLog.i(TAG, "cancel in");
        // With a live GL thread, GL_CANCEL tears down EGL and cancels Transcode there; otherwise
        // the caller is told of the cancel directly.
        if (mProcessGLThread != null && mProcessGLThread.isAlive()) {
            mProcessGLThread.cancel();
        } else {
            if (mCallback != null) {
                mCallback.onCancel();
                mCallback = null;
            }
        }
        SVLog.i(TAG, "cancel end");
    }

    /**
     * Reached by messages posted to the source-handling thread, or from initOneVideo, which
     * already runs there, so this thread owns the decoder and extractor it releases.
     */
    private void release() {
        SVLog.i(TAG, "release in");
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
        }

        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }

        if (mMultiVideoHandler != null) {
            // Pending initOneVideo runs are dropped before the looper quits, so no new section
            // starts after release.
            mMultiVideoHandler.removeCallbacksAndMessages(null);
            mMultiVideoHandler.getLooper().quit();
            mMultiVideoHandler = null;
        }

        if (mTranscode != null) {
            mTranscode.release();
            mTranscode = null;
        }

        // Only reached with mIsAllSuccess after GL_FINISH has handled the last section; the flag
        // is cleared so a second release cannot report again.
        if (mIsAllSuccess && mCallback != null) { //合成结束 并让上层回调成功
            SVLog.i(TAG, "mCallback the onSuccess to upper");
            mCallback.onSuccess();
            mCallback = null;
            mIsAllSuccess = false;

            SVLog.i(TAG, "All the Video or Pic are over, cost time: " + (System.currentTimeMillis() - mCostTime));
        }
        SVLog.i(TAG, "release out");
    }

    /**
     * GL 处理线程
     */
    private class ProcessGLThread extends HandlerThread implements Handler.Callback {
        private static final int GL_INIT = 0x0001;
        private static final int GL_PROCESS_FRAME = 0x0002;
        private static final int GL_FINISH = 0x0003;
        private static final int GL_CANCEL = 0x0004;

        /**
         * Written from the caller, Transcode and GL threads and read on the GL thread; once true,
         * frame messages do nothing and finish is ignored.
         */
        private volatile boolean mIsReleased = false;
        private Handler mHandler = null;

        public ProcessGLThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GL_INIT:
                    SVLog.i(TAG, "GL_INIT");
                    initEGL();
                    break;

                case GL_PROCESS_FRAME:
                    processFrameInternal();
                    break;

                case GL_FINISH:
                    SVLog.i(TAG, "GL_FINISH mSourceIndex: " + mSourceIndex);
                    releaseEGL();

                    SVLog.i(TAG, "mIsNeedAudio: " + mIsNeedAudio + " mAudioSingleSuccess: " + mAudioSingleSuccess);
                    // With audio kept, the next section cannot start until Transcode has written
                    // this section's audio; the loop guards against wakeups before the flag is
                    // set.
                    if (mIsNeedAudio){
                    synchronized (SYNC) {
                        while (!mAudioSingleSuccess) {
                            try {
                                SYNC.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                     }
                    }

                    SVLog.i(TAG, "GL_FINISH 222222 mSourceIndex: " + mSourceIndex);
                    mSourceIndex++;

                    // After the last index it marks success, posts release and stops this thread;
                    // otherwise it posts the next initOneVideo unless a cancel is already queued.
                    if (mSourceIndex >= mSourceInfoListSize) {
                        SVLog.i(TAG, "decode and gl finish");
                        mIsAllSuccess = true;


                        if (mMultiVideoHandler != null) { //所有的视频或图片都处理完了 就回复下原来的状态
                            mMultiVideoHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    release();
                                }
                            });
                        }

                        // interrupt is paired with quit, so a wait later on this thread throws
                        // instead of blocking.
                        this.interrupt();
                        this.quit();
                    } else if (!mHandler.hasMessages(GL_CANCEL)) {
                        //处理下一个图片或者视频
                        mMultiVideoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initOneVideo();
                            }
                        });
                    }
                    SVLog.i(TAG, "GL_FINISH over mSourceIndex: " + mSourceIndex);
                    break;

                case GL_CANCEL:
                    SVLog.i(TAG, "GL_CANCEL");
                    // Cancel ends the run: GL state is released here, and Transcode is cancelled
                    // without waiting for section audio.
                    releaseEGL();

                    if (mTranscode != null) {
                        mTranscode.cancel();
                    }

                    SVLog.i(TAG, "decode and gl cancel");
                    this.interrupt();
                    this.quit();
                    break;
            }
            return true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        public void init() {
            if (mHandler != null) {
                // Dropping a queued GL_INIT first means at most one runs per request.
                mHandler.removeMessages(GL_INIT);
                mHandler.sendEmptyMessage(GL_INIT);
            }
        }

        public void processFrame() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
            }
        }

        /**
         * finish() is one-shot per section and is ignored after cancel(); cancel() always drops all
         * queued messages and posts its own. initEGL clears the flag for the next section.
         */
        private void finish() {
            if (!mIsReleased) {
                mIsReleased = true;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_FINISH);
                }
            }
        }

        public void cancel() {
            mIsReleased = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(GL_CANCEL);
            }
        }

        private void stopOnFailure() {
            // EGL objects belong to this thread, so releaseEGL is queued to it after all pending
            // frame work is dropped.
            mIsReleased = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseEGL();
                        quit();
                    }
                });
            }
        }

        private void eglSetup() {
            // Each factory is built only when missing; releaseEGL nulls them, so every section
            // builds them anew.
            if (mConfigChooser == null) {
                mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
            }

            if (mEglContextFactory == null) {
                mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
            }

            if (mEglWindowSurfaceFactory == null) {
                mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
            }

            mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);

            // After releaseEGL the wrapper is the no-context value; the one returned here is kept
            // for initEGL and for the filter chain.
            mEglContext = mEglHelper.start(mEglContext);

            int tempWidth = 540;
            int tempHeight = 960;

            // The offscreen surface is 540x960 whatever the target size; the finished frames reach
            // Transcode through mRgbaArray.
            mEglHelper.createOffscreenSurface(tempWidth, tempHeight);
        }

        private void makeCurrent() {
            if (mEglHelper != null) {
                mEglHelper.makeCurrent();
            }
        }

        private void createSurfaceForHardware() {
            // The software path gets decoded bytes in FrameInfo.data and needs no decoder surface.
            if (!mUserHardware) {
                return;
            }
            mDecoderTxtId = OpenGlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mDecoderSurfaceTexture = new SurfaceTexture(mDecoderTxtId);
            // Cleared so a frame announced for an earlier section cannot satisfy this section's
            // first wait.
            mFrameAvailable = false;
            // The decoder's frames are announced on the source-handling thread: on this thread's
            // own looper they would wait behind awaitNewImage, which waits for them.
            mDecoderSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (mFrameSyncObject) {
                        mFrameAvailable = true;
                        mFrameSyncObject.notifyAll();
                    }
                }
            }, mMultiVideoHandler);
            mDecoderSurface = new Surface(mDecoderSurfaceTexture);
        }

        /**
         * Waits for the frame just released to the decoder surface, at most one 70 ms period as
         * the edit player's VideoDecoder does, so updateTexImage latches that frame and not the
         * previous one.
         */
        private void awaitNewImage() {
            final int TIMEOUT_MS = 70;
            synchronized (mFrameSyncObject) {
                if (!mFrameAvailable) {
                    try {
                        mFrameSyncObject.wait(TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        SVLog.e(TAG, "awaitNewImage error=" + e.getMessage());
                    }
                    if (!mFrameAvailable) {
                        SVLog.i(TAG, "awaitNewImage timeout");
                    }
                }
                // The flag is cleared after the wait whether a frame came or the wait timed out,
                // so each call consumes at most one announcement.
                mFrameAvailable = false;
            }
        }

        public PictureTemplateParam setPictureTemplateParam(String pictureTemplateJsonfilePath, List<String> imgFilePathList) {
            PictureTemplateParam pictureTemplateParam = new PictureTemplateParam();
            // Without a JSON path the frame list and frame rate keep their defaults; the image
            // list is set either way.
            if (pictureTemplateJsonfilePath != null && !pictureTemplateJsonfilePath.equals("")) {
                PictureTemplateJsonParam pictureTemplateJsonParam = new PictureTemplateJsonParam(pictureTemplateJsonfilePath);
                pictureTemplateParam.pictureTemplateFrameParamNodeList = pictureTemplateJsonParam.getPictureTemplateFrameParamNodeList();
                pictureTemplateParam.mFrameRate = pictureTemplateJsonParam.frameRate;
            }
            pictureTemplateParam.pictureTemplateImgFilePathList = imgFilePathList;
            return pictureTemplateParam;
        }

        /**
         * Builds the GL state for mSourceIndex: EGL, the filter chain sized from the source, all
         * effect parameters, and the decoder surface in hardware mode, then wakes initOneVideo.
         */
        private void initEGL() { // 背景类型 0 视频 1 图片 2 黑色背景
            SVLog.i(TAG, "initEGL in");
            eglSetup();
            makeCurrent();
            int targetWidth = mTargetVideoWidth;
            int targetHeight = mTargetVideoHeight;

            int mediaType = mSourceInfoList.get(mSourceIndex).meidaType;
            int width = -1;
            int height = -1;
            if (mediaType == 0) {
                width = mFormatInfo.width;
                height = mFormatInfo.height;
                // Video keeps its rotation here, since decoded frames arrive unrotated.
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), width, height, targetWidth, targetHeight, mFormatInfo.rotateAngle);
            } else if (1 == mediaType) {
                int rotateAngle = 0;
                mTextureInfo = new TextureInfo();
                // The EXIF orientation is applied at render time with the picture's texture.
                mTextureInfo.mRotateAngle = ImageUtil.getExifOrientation(mSourceInfoList.get(mSourceIndex).mSourcePath);

                OpenGlUtils.loadTexture(mSourceInfoList.get(mSourceIndex).mSourcePath, mTextureInfo, mTargetVideoWidth, mTargetVideoHeight);
                // For 90 or 270 degrees the width and height are swapped, so a 4000x3000 texture
                // is treated as 3000x4000, matching the picture as shown.
                if (90 == mTextureInfo.mRotateAngle || 270 == mTextureInfo.mRotateAngle) {
                    int temp = mTextureInfo.mTextureWidth;
                    mTextureInfo.mTextureWidth = mTextureInfo.mTextureHeight;
                    mTextureInfo.mTextureHeight = temp;
                }
                width = mTextureInfo.mTextureWidth;
                height = mTextureInfo.mTextureHeight;
                // The angle passed here is 0 because the picture's angle goes to each render call
                // instead.
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), width, height, targetWidth, targetHeight, rotateAngle);
            } else if (2 == mediaType){ //背景为黑色的
                mTextureInfo = new TextureInfo();
                // A black section has no file; the size given to the filter chain is a fixed
                // 540x960.
                mTextureInfo.mTextureWidth = 540;
                mTextureInfo.mTextureHeight = 960;
                width = mTextureInfo.mTextureWidth;
                height = mTextureInfo.mTextureHeight;
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), width, height, targetWidth, targetHeight, 0);
            }

            mTranscodingFilterGroupManager.setTimeEffectParam(mTranscodingEffectParam.effectList);
            mTranscodingFilterGroupManager.setLookupParam(mTranscodingEffectParam.filterStyle, mTranscodingEffectParam.filterStrength);
            mTranscodingFilterGroupManager.setLyric(mTranscodingEffectParam.hasLyric, mTranscodingEffectParam.lyricPath, mTranscodingEffectParam.offset);
            mTranscodingFilterGroupManager.setWaterParam(mTranscodingEffectParam.hasWaterMark, mTranscodingEffectParam.waterPath, mTranscodingEffectParam.waterid);
            mTranscodingFilterGroupManager.setPictureParam(mTranscodingEffectParam.pictureParamNode);
            mTranscodingFilterGroupManager.setTranslateParam(mTranscodingEffectParam.translateParamNodeList);
            // Template stickers and background colours are rebuilt from JSON on every section,
            // since each section has a new filter chain.
            setTemplateParam(mTranscodingEffectParam.templateJsonfileParentPath, mTranscodingEffectParam.templateJsonfilePath);
            mTranscodingFilterGroupManager.setPictureDynamicParam(mTranscodingEffectParam.pictureDynamicParamNodeList);
            mTranscodingFilterGroupManager.setSplitScreenParam(mTranscodingEffectParam.splitScreenParamNodeList);
            mTranscodingFilterGroupManager.setDynamicLyricParam(mTranscodingEffectParam.lyricShowMode, mTranscodingEffectParam.lyricOffsetPts, mTranscodingEffectParam.lyricIsShow);
            mTranscodingFilterGroupManager.setCurveAnimationParam(mTranscodingEffectParam.curveAnimationParamNodeList);
            PictureTemplateParam pictureTemplateParam = setPictureTemplateParam(mTranscodingEffectParam.pictureTemplateJsonfilePath, mTranscodingEffectParam.imgFilePathList);
            mTranscodingFilterGroupManager.setPictureTemplateParam(pictureTemplateParam);

            // Created after the EGL context is current, because the OES texture needs it.
            createSurfaceForHardware();

            synchronized (mInitReady) {
                mInitReady.notify();
            }
            // The flag is cleared only now, so frames queued during setup are ignored until GL
            // state for this section exists.
            mIsReleased = false;
            SVLog.i(TAG, "initEGL out");
        }

        private void releaseEGL() {
            SVLog.i(TAG, "releaseEGL in");
            if (mTextureInfo != null) {
                OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
                mTextureInfo = null;
            }

            if (mTranscodingFilterGroupManager != null) {
                mTranscodingFilterGroupManager.destroy();
                mTranscodingFilterGroupManager = null;
            }

            if (mEglHelper != null) {
                mEglHelper.destroySurface();
                mEglHelper.finish();
            }
            // Resetting the wrapper makes the next eglSetup start without the released context.
            mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

            mConfigChooser = null;
            mEglContextFactory = null;
            mEglWindowSurfaceFactory = null;

            // The decoder surface belongs to this section's decoder and SurfaceTexture and goes
            // with them.
            if (mDecoderSurface != null) {
                mDecoderSurface.release();
                mDecoderSurface = null;
            }

            if (mDecoderSurfaceTexture != null) {
                mDecoderSurfaceTexture.release();
                mDecoderSurfaceTexture = null;
            }
            SVLog.i(TAG, "releaseEGL out");
        }

        private void processFrameInternal() {
            // After finish, cancel or failure, frame messages still in flight do nothing.
            if (mIsReleased) {
                return;
            }
            int decodeRet = -1;
            boolean bDecodeResult = false;
            boolean isPicDeal = false;
            FrameInfo frameInfo = null;
            if (mMediaType == 0 && mDecoder != null) {
                // -1 means no decoded frame is ready yet.
                decodeRet = mDecoder.dequeueVideoFrame();
                if (decodeRet != -1) {
                    bDecodeResult = true;
                }
            } else if (mMediaType == 1 || mMediaType == 2) {
                isPicDeal = true;
            }

            // No frame yet: try again in 20 ms instead of spinning.
            if (!bDecodeResult && !isPicDeal) {

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(GL_PROCESS_FRAME, 20);
                }
                return;
            }

            long framePts = 0;
            if (bDecodeResult) {
                frameInfo = mDecoder.getVideoFrame(decodeRet);
                framePts = frameInfo.ptsUs;
            } else {
                // Pictures and black backgrounds have no decoder, so the pts is synthetic, 0,
                // 40000, 80000 us and so on.
                framePts = mSectionPicPtsUs;
            }

            // The section ends at the decoder's end of stream, or when one more frame would pass
            // the end bound: with 5000 ms already written and a 3 s picture, frames go out at 5000
            // to 8000, and 8000 + 40 > 8000 ends it.
            if (frameInfo != null && (frameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    || mLastVideoPtsMs + mVideoPtsIntervalMs > mCountTotalDurationMs) {//视频的最后一帧, 或者时间写完了
                SVLog.i(TAG, "processFrameInternal the last frame mLastVideoPts: " + mLastVideoPtsMs + " mVideoPtsInterval: " + mVideoPtsIntervalMs);
                long tmpLastVideoPts = mLastVideoPtsMs;

                // Capping the gap at 40 ms keeps a long gap before the last frame from leaving a
                // hole before the next section.
                if (mVideoPtsIntervalMs > 40) {
                    mVideoPtsIntervalMs = 40;   //最后一帧时 统一设置pts加25fps的帧率
                }
                // E.g. a last pts of 4999 ms with a 33 ms gap places the next section at 5032 ms.
                mPrevWriteSectionsDurationMs = tmpLastVideoPts + mVideoPtsIntervalMs;
                SVLog.i(TAG, "mSourceIndex: " + mSourceIndex + " mPrevWriteSectionsDurationMs: " + mPrevWriteSectionsDurationMs);
                if (bDecodeResult) {
                    // The last decoded buffer, not written, is still returned to the codec.
                    mDecoder.releaseOutputBuffer(frameInfo, true);
                }

                // Trim and picture-time state is per section and is zeroed before the next
                // section's initOneVideo sets it again.
                bGetCutFirstTime = false;
                mCutFirstFramePtsMs = 0;
                mSectionStartPtsMs = 0;
                mSectionEndPtsMs = 0;
                mSectionPicPtsUs = 0;

                SVLog.i(TAG, "processFrameInternal end");
                // Any queued frame message is dropped before finish queues GL_FINISH.
                mHandler.removeMessages(GL_PROCESS_FRAME);
                finish();
                return;
            }

            long framePtsMs = framePts / 1000;
            // Frames decoded before the section start, which the seek may land before, are
            // dropped.
            if (framePtsMs >= mSectionStartPtsMs) {
                // The first kept frame of a trimmed clip becomes its zero point, so the clip
                // starts right at the offset of earlier sections.
                if (!bGetCutFirstTime && mSectionStartPtsMs > 0) { //说明这段视频有裁剪，并且是种获取第一帧
                    mCutFirstFramePtsMs = framePtsMs;
                    bGetCutFirstTime = true;
                }
                // E.g. earlier sections end at 5040 ms and the first kept frame is at 2010 ms:
                // that frame is written at 5040 and one at 2043 ms at 5073.
                mCurrentWritePtsMs = framePtsMs - mCutFirstFramePtsMs + mPrevWriteSectionsDurationMs;
                SVLog.i(TAG, "write video pts: " + mCurrentWritePtsMs + " mFrameCount: " + (mFrameCount++));

                // In the hardware path, the output buffer is released to the surface, and once it
                // has arrived there updateTexImage latches it into the external OES texture before
                // rendering. The GL context must be current here.
                if (mUserHardware && !isPicDeal) {
                    mEglHelper.makeCurrent();
                    mDecoder.releaseOutputBuffer(frameInfo, true);
                    awaitNewImage();
                    mDecoderSurfaceTexture.updateTexImage();

                    mTranscodingFilterGroupManager.render(mDecoderTxtId, mFormatInfo.width, mFormatInfo.height, true, -1, mCurrentWritePtsMs, mRgbaArray, mSourceIndex, 0);
                } else if (isPicDeal) {
                    // Pictures render from the texture loaded in initEGL and carry their EXIF
                    // angle.
                    mTranscodingFilterGroupManager.render(mTextureInfo.mTextureID, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight, false, 0, mCurrentWritePtsMs, mRgbaArray, mSourceIndex, mTextureInfo.mRotateAngle);
                } else {
                    // Software decoding gives CPU frame data with its stride, so the chain gets
                    // the stride as well as the frame size.
                    mTranscodingFilterGroupManager.render(frameInfo.data, mCurrentWritePtsMs, mFormatInfo.width, mFormatInfo.height, frameInfo.strideWidth, frameInfo.strideHeight, mRgbaArray, mSourceIndex, mFormatInfo.rotateAngle);

                    mDecoder.releaseOutputBuffer(frameInfo, false);
                }

                // mRgbaArray now holds the rendered frame at the target size.
                mTranscode.writeVideo(mRgbaArray, mCurrentWritePtsMs, mTargetVideoWidth, mTargetVideoHeight);

                // The gap to the previous frame feeds the end test and the next section's offset.
                mVideoPtsIntervalMs = mCurrentWritePtsMs - mLastVideoPtsMs;
                mLastVideoPtsMs = mCurrentWritePtsMs;

                if (isPicDeal) {
                    mSectionPicPtsUs += 40000;      //图片类的时间累加 统一设置25fps
                }
            } else {
                // Dropped frames still go back to the codec, or it would run out of output
                // buffers.
                if (bDecodeResult) {
                    mDecoder.releaseOutputBuffer(frameInfo, false);
                    SVLog.i(TAG, "mCutRecordPtsMs is " + framePtsMs);
                }
            }
            // Each frame queues the next, so this thread processes one frame per message until
            // finish.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
            }
        }
    }

    /**
     * Builds the colour and sticker nodes for the filter chain from the template JSON. Both lists
     * are set even when empty, so a section without a template clears them.
     */
    private void setTemplateParam(String templateJsonfileParentPath, String templateJsonfilePath) {
        List<GifBackParamNode> gifBackParamNodes = new ArrayList<>();
        List<AnimationParamNode> animationParamNodes = new ArrayList<>();

        if (templateJsonfileParentPath != null && !templateJsonfileParentPath.equals("")
                && templateJsonfilePath != null && !templateJsonfilePath.equals("")) {
            if (mSourceInfoList != null && mSourceInfoList.size() > 0) {
                // Total of all source durations in ms, the span the sticker frames must cover.
                double videoTotalTime = 0;
                for (int i = 0; i < mSourceInfoList.size(); i++) {
                    videoTotalTime += (double) (mSourceInfoList.get(i).mDurationS * 1000);
                }

                String jsonString = FileUtils.getFileString(templateJsonfilePath);
                if (null != jsonString && !jsonString.equals("")) {
                    JsonRootBean jsonRootBean = GsonUtil.jsonToObj(jsonString, JsonRootBean.class);
                    if (jsonRootBean != null) {
                        List<Rgb> rgbList = jsonRootBean.getRgb();
                        if (null != rgbList && rgbList.size() > 0) {
                            for (int i = 0; i < rgbList.size(); i++) {
                                Rgb rgb = rgbList.get(i);
                                if (null != rgb) {
                                    GifBackParamNode gifBackParamNode = new GifBackParamNode();
                                    gifBackParamNode.RGB = new float[3];
                                    // Colours are scaled from 0 to 255 into 0 to 1 for GL, e.g.
                                    // 128 becomes about 0.502.
                                    gifBackParamNode.RGB[0] = rgb.getR() / 255.0f;
                                    gifBackParamNode.RGB[1] = rgb.getG() / 255.0f;
                                    gifBackParamNode.RGB[2] = rgb.getB() / 255.0f;
                                    gifBackParamNode.sourceIndex = rgb.getVideoIndex();
                                    gifBackParamNodes.add(gifBackParamNode);
                                }
                            }
                        }

                        List<Stickers> stickersList = jsonRootBean.getStickers();
                        int frameRate = jsonRootBean.getFrameRate();
                        // The frame rate must be positive, since 0 makes this division throw; at
                        // 25 fps each frame lasts 40 ms.
                        long frameEndTime = 1000 / frameRate;
                        long frameStartTime = 0;
                        // Stickers run five frames past the total, e.g. 200 ms at 25 fps.
                        long extraDuration = 5 * frameEndTime;
                        if (null != stickersList && stickersList.size() > 0) {
                            String frontFrameFile = null;
                            // frameIndex, frameStartTime and frameEndTime carry over between
                            // sticker entries, so each entry continues where the previous one
                            // stopped.
                            int frameIndex = 1;
                            for (int i = 0; i < stickersList.size(); i++) {
                                Stickers stickers = stickersList.get(i);
                                if (null != stickers && stickers.getCount() > 0 && stickers.getBaseName() != null
                                        && stickers.getType() != null && (-1 == stickers.getCycleNum()
                                        || -2 == stickers.getCycleNum() || stickers.getCycleNum() > 0)) {
                                    int fileIndex = 0;
                                    int loopTimes = 0;
                                    long nextFrameEndTime;
                                    // 按帧率逐帧生成贴纸节点，直到总时长再多 5 帧
                                    for (; frameEndTime <= extraDuration + videoTotalTime
                                            && (stickers.getCycleNum() <= 0 || loopTimes < stickers.getCycleNum()); frameEndTime = nextFrameEndTime) {
                                        AnimationParamNode animationParamNode = new AnimationParamNode();
                                        animationParamNode.startTime = frameStartTime;
                                        animationParamNode.endTime = frameEndTime;
                                        // The parent path, base name, index and type are joined
                                        // with no separator, so the parent path must end with its
                                        // own separator.
                                        animationParamNode.path = templateJsonfileParentPath + stickers.getBaseName() + fileIndex + stickers.getType();
                                        if (true == FileUtils.isFileExist(animationParamNode.path)) {
                                            frontFrameFile = animationParamNode.path;
                                        } else {
                                            // A missing frame file repeats the last one found,
                                            // which is null until any file has existed.
                                            animationParamNode.path = frontFrameFile;
                                        }
                                        frameIndex++;
                                        // The end is computed from the frame index rather than
                                        // added up, so rounding does not drift: at 30 fps the ends
                                        // are 33, 66, 100 rather than 33, 66, 99.
                                        nextFrameEndTime = frameIndex * 1000 / frameRate;
                                        fileIndex++;
                                        if (fileIndex >= stickers.getCount()) {
                                            // With -2, every frame after the count shows the last
                                            // image, because fileIndex keeps rising past the
                                            // count.
                                            if (-2 == stickers.getCycleNum()) {
                                                // 一直播放最后一帧
                                                animationParamNode.path = templateJsonfileParentPath + stickers.getBaseName()
                                                        + (stickers.getCount() - 1) + stickers.getType();
                                            } else {
                                                // With -1 the loop count is never checked, so the
                                                // sticker loops until the time runs out; a positive
                                                // value stops after that many loops.
                                                loopTimes++;
                                                fileIndex = 0;
                                            }
                                        }
                                        animationParamNodes.add(animationParamNode);
                                        frameStartTime = frameEndTime;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Both lists go to the manager built in initOneVideo; this must run after that manager
        // exists, as in initEGL.
        mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodes);
        mTranscodingFilterGroupManager.setAnimationParam(animationParamNodes);

    }
}
