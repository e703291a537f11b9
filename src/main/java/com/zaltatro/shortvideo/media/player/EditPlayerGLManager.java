/*
 * Drives editing-preview rendering on a dedicated GL thread: callers on any thread invoke public
 * methods that post messages to PlayerGLThread, and its handler runs the EGL, filter and texture
 * work in arrival order. The constructor starts the thread and blocks until EGL and the
 * input-surface pool exist, then init must follow to configure the filter group before frames
 * render. Decoders take surfaces from getInputSurface, and renderFrame or renderPicture turn their
 * textures into MediaData that EditFilterGroupManager draws onto the output surface before a
 * buffer swap. release tears everything down on the GL thread and waits for it to finish.
 */
package com.zaltatro.shortvideo.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.InputSurfacePool;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.EditFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.List;

public class EditPlayerGLManager {
  private final String TAG = EditPlayerGLManager.class.getSimpleName();
  /**
   * Capacity passed to the InputSurfacePool built in initInternal, so at most this many decoder
   * surfaces can be handed out at once through getInputSurface.
   */
  private final int MAX_INPUT_SURFACE = 6;
  /**
   * Created on the GL thread in initInternal and set to null in releaseInternal; getInputSurface
   * and returnSurface use it from caller threads, so both need the constructor to have returned
   * and release not to have run.
   */
  InputSurfacePool mInputSurfacePool;
  private PlayerGLThread mPlayerGLThread;
  /**
   * Paired wait and notify between release and releaseInternal, so release does not return until
   * GL teardown has finished.
   */
  private Object mReleaseSyncLock = new Object();
  /**
   * Paired wait and notify between the constructor and initInternal, so the constructor returns
   * only after EGL setup and the surface pool exist.
   */
  private Object mInitReady = new Object();
  private GLBuilder.EGLConfigChooser mConfigChooser = null;
  private GLBuilder.EGLContextFactory mEglContextFactory = null;
  private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
  private IEglHelper mEglHelper = null;
  /**
   * Starts as EGL_NO_CONTEXT_WRAPPER, which getEglContext treats as "no context"; eglSetup
   * replaces it with the context returned by the EGL helper.
   */
  private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
  /**
   * Window surface that frames are drawn to; renderFrameInternal skips every frame while it is
   * null, and renderUpdateSurface compares against it to decide whether a new EGL surface is
   * needed.
   */
  private Surface mOutputSurface = null;
  private EditFilterGroupManager mEditFilterGroupManager;
  /**
   * Shared frame description reused across renders; only methods run from handleMessage read or
   * write it, and its width and height are the last size sent to setTextureSize.
   */
  MediaData mMediaData = new MediaData();
  private int mSurfaceWidth = 0;
  private int mSurfaceHeight = 0;

  /**
   * The surface may be null here, in which case frames are skipped until asyncUpdateSurface
   * supplies one; the lyric path is handed straight to the filter group.
   */
  public EditPlayerGLManager(Surface surface, String lyricFilePath) {
    mOutputSurface = surface;

    mEditFilterGroupManager = new EditFilterGroupManager(lyricFilePath);

    // The thread must be started before any message is sent, because PlayerGLThread.start is what
    // creates its Handler.
    mPlayerGLThread = new PlayerGLThread("PlayerGLThread");
    mPlayerGLThread.start();

    // block until the GL thread has set up EGL and the input surface pool
    synchronized (mInitReady) {
      SVLog.i(TAG, "init gl thread begin");
      // Posting GL_INIT while holding mInitReady is needed: initInternal must take the same lock
      // to notify, so it cannot notify before wait below releases the lock, and the wakeup cannot
      // be lost.
      mPlayerGLThread.init();
      try {
        mInitReady.wait();
        SVLog.i(TAG, "init gl thread end");
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Posts GL_INIT_FILTER rather than acting directly; the filter group is only initialized when
   * the GL thread handles it, after any messages already queued ahead of it.
   */
  public void init(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
    SVLog.i(TAG, "init filter begin");
    mSurfaceWidth = surfaceWidth;
    mSurfaceHeight = surfaceHeight;
    if (mPlayerGLThread != null) {
      mPlayerGLThread.init(videoWidth, videoHeight, surfaceWidth, surfaceHeight);
    }
  }

  /**
   * Blocks until the GL thread has freed the surface pool, filters and EGL objects; an interrupt
   * while waiting is logged and the method returns without that guarantee.
   */
  public void release() {
    SVLog.i(TAG, "release begin");
    if (mPlayerGLThread != null) {
      synchronized (mReleaseSyncLock) {
        try {
          if (mPlayerGLThread != null) {
            mPlayerGLThread.release();

            // The field is cleared before waiting so every public setter, which checks for null,
            // becomes a no-op from here on; renderPicture does not check and would throw after
            // release.
            mPlayerGLThread = null;
            // The GL thread notifies under this same lock in releaseInternal, and it cannot enter
            // that block until wait releases the lock, so the notify always lands after the wait
            // has begun.
            mReleaseSyncLock.wait();
          }
        } catch (InterruptedException e) {
          SVLog.e(TAG, "release error=" + e.toString());
        }
      }

      SVLog.i(TAG, "release end");
    }
  }

  /**
   * This and each setter below forwards to the GL thread only while it exists; the thread side
   * drops any still-queued request of the same kind, so rapid calls collapse to the latest value.
   */
  public void setEffectType(int type) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setEffectType(type);
    }
  }

  public void filterSwitch(String beginEffectPath, float beginEffectStrength,
      String endEffectPath, float endEffectStrength, float percent) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.filterSwitch(beginEffectPath, beginEffectStrength, endEffectPath,
          endEffectStrength, percent);
    }
  }

  public void setBeautyFace(float blur, float white) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setBeautyFace(blur, white);
    }
  }

  public void setPictureParam(PictureParamNode param) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setPictureParam(param);
    }
  }

  public void setGifBackParam(List<GifBackParamNode> params) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setGifBackParam(params);
    }
  }

  public void setAnimationParam(List<AnimationParamNode> params) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setAnimationParam(params);
    }
  }

  public void setTranslateParam(List<TranslateParamNode> translateParams) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setTranslateParam(translateParams);
    }
  }

  public void setPictureDynamicParam(List<PictureDynamicParamNode> params) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setPictureDynamicParam(params);
    }
  }

  public void setSplitScreenParam(List<SplitScreenParamNode> splitParams) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setSplitScreenParam(splitParams);
    }
  }

  public void setlyricParam(int showMode, long offsetPts, boolean isShow) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setLyricParam(showMode, offsetPts, isShow);
    }
  }

  public void setCurveAnimationParam(List<CurveAnimationParamNode> params) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setCurveAnimationParam(params);
    }
  }

  public void setPictureTemplateParam(PictureTemplateParam pictureTemplateParam) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.setPictureTemplateParam(pictureTemplateParam);
    }
  }

  /**
   * Runs on the GL thread from initInternal; builds the config chooser and factories once (both
   * take the argument 2 and the chooser also takes true), creates the EGL helper, starts a context
   * and a window surface for mOutputSurface.
   */
  private void eglSetup() {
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
    // Passes the current wrapper, initially EGL_NO_CONTEXT_WRAPPER, and keeps whatever context
    // start returns for later use by getEglContext and initFilterInternal.
    mEglContext = mEglHelper.start(mEglContext);

    mEglHelper.createSurface(mOutputSurface);
  }

  /**
   * Skipped when eglSetup has not run, so calling it early does nothing rather than failing.
   */
  private void makeCurrent() {
    if (mEglHelper != null) {
      mEglHelper.makeCurrent();
    }
  }

  /**
   * Runs on the GL thread for GL_UPDATE_SURFACE; a null surface detaches the EGL surface, a
   * surface different from the current one gets a new EGL surface, and passing the same surface
   * again creates nothing.
   */
  private void renderUpdateSurface(Surface surface, int width, int height) {
    if (surface == null) {
      mEglHelper.destroySurface();
      mEglHelper.makeNoSurface();
    } else {
      if (mOutputSurface == null) {
        mEglHelper.createSurface(surface);
      } else {
        if (mOutputSurface != null && !mOutputSurface.equals(surface)) {
          mEglHelper.createSurface(surface);
        }
      }
    }

    // Recorded even when null, which makes renderFrameInternal skip frames until a real surface
    // arrives.
    mOutputSurface = surface;

    // The filter group is told the new size on every update, including a null surface, using the
    // width and height carried in arg1 and arg2.
    if (mEditFilterGroupManager != null) {
      mEditFilterGroupManager.setSurfaceSize(width, height);
    }
  }

  /**
   * Handed to decoders by getInputSurface; mSurfaceIndex is the pool slot that must later go back
   * through returnSurface and be named in FrameInfo when rendering.
   */
  public static class SurfaceWrapper {
    public Surface mSurface;
    public SurfaceTexture mSurfaceTexture;
    public int mSurfaceIndex;

    public SurfaceWrapper(Surface surface, SurfaceTexture surfaceTexture, int surfaceIndex) {
      mSurface = surface;
      mSurfaceTexture = surfaceTexture;
      mSurfaceIndex = surfaceIndex;
    }
  }

  /**
   * Every GL call happens on this thread: public methods only build messages, and handleMessage
   * dispatches them to the Internal methods, so EGL and filter state are touched from one thread
   * only.
   */
  public class PlayerGLThread extends HandlerThread implements Handler.Callback {
    private final static int GL_INIT = 1;
    private final static int GL_RENDER_FRAME = 2;
    private final static int GL_RELEASE = 3;
    private final static int GL_UPDATE_SURFACE = 4;
    private final static int GL_FILTER_SWITCH = 5;
    private final static int GL_SET_EFFECT_TYPE = 6;
    private final static int GL_INIT_FILTER = 7;
    private final static int GL_SET_BEAUTYFACE = 9;
    private final static int GL_SET_PICTURE_PARAM = 10;
    private final static int GL_SET_TRANSLATE_PARAM = 11;
    private final static int GL_RENDER_PICTURE = 12;
    private final static int GL_SET_GIFBACK_PARAM = 13;
    private final static int GL_SET_ANIMATION_PARAM = 14;
    private final static int GL_SET_PICTURE_DYNAMIC_PARAM = 15;
    private final static int GL_SET_SPLIT_SCREEN_PARAM = 16;
    private final static int GL_SET_DYNAMIC_PARAM = 17;
    private final static int GL_SET_CURVE_ANIMATION_PARAM = 18;
    private final static int GL_SET_PICTURE_TEMPLATE_PARAM = 19;

    /**
     * Bundle keys shared by the senders and handleMessage; a key that is missing reads back as 0
     * or false from the Bundle getters.
     */
    private final static String SURFACE_INDEX = "surfaceIndex";
    private final static String UNITY_PTS_US = "unityPtsUs";
    private final static String PRESENTATION_TIME_US = "presentationTimeUs";
    private final static String NEED_SHOW_IMAGE = "need_show_image";
    private final static String SURFACE_INDEX_1 = "surfaceIndex1";
    private final static String TEXTURE_WIDTH = "texture_width";
    private final static String TEXTURE_HEIGHT = "texture_height";
    private final static String PICTURE_TEXTURE_ID = "picture_texture_id";
    private final static String ROTATE_ANGLE = "rotate_angle";
    private final static String SOURCE_INDEX = "source_index";

    private final static String LYRIC_IS_SHOW = "lyric_is_show";
    private final static String LYRIC_OFFSET_PTS = "lyric_offset_pts";
    private final static String LYRIC_SHOW_MODE = "lyric_show_mode";

    /**
     * Created in start once the looper exists; every sender uses it without a null check, so no
     * sender may run before start.
     */
    private Handler mHandler;
    /**
     * Set by release so later renderFrame and renderPicture calls log and return instead of
     * queuing work after GL_RELEASE.
     */
    private boolean mIsReleased = false;

    /**
     * Carries the five filterSwitch arguments through msg.obj, since Message has only two int
     * slots.
     */
    public class FilterSwitchParam {
      public String firstPath;
      public float firstStrength;
      public String secondPath;
      public float secondStrength;
      public float slideValue;
    }

    public class InitParam {
      public int videoWidth;
      public int videoHeight;
      public int surfaceWidth;
      public int surfaceHeight;
    }

    public class BeautyFaceParam {
      public float blur;
      public float white;
    }

    public PlayerGLThread(String name) {
      super(name);
    }

    /**
     * Unknown message codes fall through the switch untouched; returning true marks each message
     * as handled so the Handler does no further dispatch.
     */
    @Override
    public boolean handleMessage(Message msg) {

      switch (msg.what) {
        case GL_INIT:
          initInternal();
          break;
        case GL_RENDER_FRAME:
          Bundle data = msg.getData();
          long unityPtsUs = data.getLong(UNITY_PTS_US);
          long presentationTimeUs = data.getLong(PRESENTATION_TIME_US);
          int surfaceIndex = data.getInt(SURFACE_INDEX);
          int surfaceIndex1 = data.getInt(SURFACE_INDEX_1);
          int textureWidth = data.getInt(TEXTURE_WIDTH);
          int textureHeight = data.getInt(TEXTURE_HEIGHT);
          boolean needShowImage = data.getBoolean(NEED_SHOW_IMAGE);
          // Each value is read back by the same key renderFrame stored it under; the texture width
          // and height travel as the video size for renderFrameInternal.
          int sourceIndex = data.getInt(SOURCE_INDEX);

          renderFrameInternal(unityPtsUs, presentationTimeUs, needShowImage, surfaceIndex, textureWidth, textureHeight, surfaceIndex1, sourceIndex);
          break;
        case GL_RELEASE:
          // Teardown runs first, then quit stops the looper, so any messages still queued after
          // GL_RELEASE are never handled.
          releaseInternal();
          interrupt();
          quit();
          break;
        case GL_UPDATE_SURFACE:
          // The surface rides in obj and its width and height in arg1 and arg2, as packed by
          // updateSurface.
          renderUpdateSurface((Surface) msg.obj, msg.arg1, msg.arg2);
          break;
        case GL_FILTER_SWITCH:
          FilterSwitchParam filterSwitchParam = (FilterSwitchParam) msg.obj;
          filterSwitchInternal(filterSwitchParam.firstPath, filterSwitchParam.firstStrength,
                  filterSwitchParam.secondPath, filterSwitchParam.secondStrength,
              filterSwitchParam.slideValue);
          break;
        case GL_SET_EFFECT_TYPE:
          setEffectTypeInternal(msg.arg1);
          break;
        case GL_INIT_FILTER:
          InitParam initParam = (InitParam) msg.obj;
          initFilterInternal(initParam.videoWidth, initParam.videoHeight,
                  initParam.surfaceWidth, initParam.surfaceHeight);
          break;
        case GL_SET_BEAUTYFACE:
          BeautyFaceParam beautyFaceParam = (BeautyFaceParam) msg.obj;
          setBeautyFaceInternal(beautyFaceParam);
          break;
        case GL_SET_PICTURE_PARAM:
          PictureParamNode pictureParam = (PictureParamNode) msg.obj;
          setPictureParamInternal(pictureParam);
          break;
        case GL_SET_GIFBACK_PARAM:
          List<GifBackParamNode> params = (List<GifBackParamNode>) msg.obj;
          setGifBackParamInternal(params);
          break;
        case GL_SET_TRANSLATE_PARAM:
          List<TranslateParamNode> translateParams = (List<TranslateParamNode>) msg.obj;
          setTranslateParamInternal(translateParams);
          break;
        case GL_RENDER_PICTURE:
          Bundle renderPictureParam = msg.getData();
          long renderPts = renderPictureParam.getLong(UNITY_PTS_US);
          int pictureTextureId = renderPictureParam.getInt(PICTURE_TEXTURE_ID);
          int pictureWidth = renderPictureParam.getInt(TEXTURE_WIDTH);
          int pictureHeight = renderPictureParam.getInt(TEXTURE_HEIGHT);
          int rotateAngle = renderPictureParam.getInt(ROTATE_ANGLE);
          int pictureSourceIndex = renderPictureParam.getInt(SOURCE_INDEX);
          renderPictureInternal(renderPts, pictureTextureId, pictureWidth, pictureHeight, rotateAngle, pictureSourceIndex);
          break;
        case GL_SET_ANIMATION_PARAM:
          List<AnimationParamNode> animationParams = (List<AnimationParamNode>) msg.obj;
          setAnimationParamInternal(animationParams);
          break;
        case GL_SET_PICTURE_DYNAMIC_PARAM:
          List<PictureDynamicParamNode> pictureDynamicParams = (List<PictureDynamicParamNode>) msg.obj;
          setPictureDynamicParamInternal(pictureDynamicParams);
          break;
        case GL_SET_SPLIT_SCREEN_PARAM:
          List<SplitScreenParamNode> splitScreenParams = (List<SplitScreenParamNode>) msg.obj;
          setSplitScreenParamInternal(splitScreenParams);
          break;
        case GL_SET_DYNAMIC_PARAM:
          Bundle dynamicLyricParam = msg.getData();
          int showMode = dynamicLyricParam.getInt(LYRIC_SHOW_MODE);
          long offsetPts = dynamicLyricParam.getLong(LYRIC_OFFSET_PTS);
          boolean isShow = dynamicLyricParam.getBoolean(LYRIC_IS_SHOW);
          setDynamicLyricParamInternal(showMode, offsetPts, isShow);
          break;
        case GL_SET_CURVE_ANIMATION_PARAM:
          List<CurveAnimationParamNode> curveAnimationParams = (List<CurveAnimationParamNode>) msg.obj;
          setCurveAnimationParamInternal(curveAnimationParams);
          break;
        case GL_SET_PICTURE_TEMPLATE_PARAM:
          PictureTemplateParam pictureTemplateParam = (PictureTemplateParam) msg.obj;
          setPictureTemplateParamInternal(pictureTemplateParam);
          break;
      }

      return true;
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the Handler can only be
     * built after super.start; synchronized keeps two start calls from overlapping here.
     */
    @Override
    public synchronized void start() {
      super.start();

      mHandler = new Handler(getLooper(), this);
    }

    /**
     * Sends a plain texture rather than a decoder surface; the texture id, size, rotation and
     * source index come from FrameInfo.
     */
    public void renderPicture(FrameInfo frameInfo) {
      if (mIsReleased) {
        SVLog.i(TAG, "editplayerglmanager renderFrame is released!");
        return;
      }
      Message msg = Message.obtain();
      msg.what = GL_RENDER_PICTURE;
      Bundle data = new Bundle();
      data.putLong(UNITY_PTS_US, frameInfo.unityPtsUs);
      data.putLong(PRESENTATION_TIME_US, frameInfo.ptsUs);
      data.putInt(PICTURE_TEXTURE_ID, frameInfo.texId);
      data.putInt(TEXTURE_WIDTH, frameInfo.width);
      data.putInt(TEXTURE_HEIGHT, frameInfo.height);
      data.putInt(ROTATE_ANGLE, frameInfo.rotateAngle);
      data.putInt(SOURCE_INDEX, frameInfo.sourceIndex);
      msg.setData(data);
      // Drops any picture still waiting, so when the GL thread lags only the newest picture is
      // drawn.
      mHandler.removeMessages(GL_RENDER_PICTURE);
      mHandler.sendMessage(msg);
    }

    /**
     * surfaceIndex names the pool slot of the primary decoder surface and frameInfo.surfaceindex a
     * second one; either may be -1, and renderFrameInternal picks the textures from which ones are
     * set.
     */
    public void renderFrame(FrameInfo frameInfo, int surfaceIndex) {
      long unityPtsUs = frameInfo.unityPtsUs;
      long presentationTimeUs = frameInfo.ptsUs;
      boolean needShowImage = frameInfo.needShowImage;
      int surfaceIndex1 = frameInfo.surfaceindex;
      if (mIsReleased) {
        SVLog.i(TAG, "editplayerglmanager renderFrame is released!");
        return;
      }

      Message msg = Message.obtain();
      msg.what = GL_RENDER_FRAME;
      Bundle data = new Bundle();
      data.putLong(UNITY_PTS_US, unityPtsUs);
      data.putLong(PRESENTATION_TIME_US, presentationTimeUs);
      data.putInt(SURFACE_INDEX, surfaceIndex);
      data.putBoolean(NEED_SHOW_IMAGE, needShowImage);
      data.putInt(SURFACE_INDEX_1, surfaceIndex1);
      data.putInt(TEXTURE_WIDTH, frameInfo.width);
      data.putInt(TEXTURE_HEIGHT, frameInfo.height);
      data.putInt(SOURCE_INDEX, frameInfo.sourceIndex);
      msg.setData(data);

      // Only the latest pending frame survives, so a slow GL thread skips stale frames instead of
      // building a backlog.
      mHandler.removeMessages(GL_RENDER_FRAME);
      mHandler.sendMessage(msg);
    }

    /**
     * Queued frames are discarded before GL_RELEASE is posted, so teardown is not delayed by
     * frames that would be drawn and then thrown away.
     */
    public void release() {
      mIsReleased = true;
      mHandler.removeMessages(GL_RENDER_FRAME);
      mHandler.sendEmptyMessage(GL_RELEASE);
    }

    /**
     * Any GL_INIT already waiting is removed first, so repeated calls queue only one EGL setup.
     */
    public void init() {
      mHandler.removeMessages(GL_INIT);
      mHandler.sendEmptyMessage(GL_INIT);
    }

    /**
     * Wraps the sizes in an InitParam because four ints do not fit in arg1 and arg2.
     */
    public void init(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
      mHandler.removeMessages(GL_INIT_FILTER);
      Message msg = Message.obtain();
      msg.what = GL_INIT_FILTER;
      InitParam param = new InitParam();
      param.videoWidth = videoWidth;
      param.videoHeight = videoHeight;
      param.surfaceWidth = surfaceWidth;
      param.surfaceHeight = surfaceHeight;
      msg.obj = param;
      mHandler.sendMessage(msg);
    }

    /**
     * Pending frames are dropped as well, since they were meant for the old surface and would
     * otherwise be drawn after the switch.
     */
    public void updateSurface(Surface surface, int width, int height) {
      mHandler.removeMessages(GL_RENDER_FRAME);
      mHandler.removeMessages(GL_UPDATE_SURFACE);
      Message msg = Message.obtain();
      msg.what = GL_UPDATE_SURFACE;
      msg.arg1 = width;
      msg.arg2 = height;
      msg.obj = surface;
      mHandler.sendMessage(msg);
    }

    public void filterSwitch(String firstPath, float firstStrength, String secondPath,
                             float secondStrength, float slideValue) {
      // Only the newest switch request is kept; slideValue is passed through as the last argument
      // to the filter group's filterSwitch.
      mHandler.removeMessages(GL_FILTER_SWITCH);
      Message msg = Message.obtain();
      msg.what = GL_FILTER_SWITCH;

      FilterSwitchParam param = new FilterSwitchParam();
      param.firstPath = firstPath;
      param.firstStrength = firstStrength;
      param.secondPath = secondPath;
      param.secondStrength = secondStrength;
      param.slideValue = slideValue;

      msg.obj = param;
      mHandler.sendMessage(msg);
    }

    public void setEffectType(int type) {
      mHandler.removeMessages(GL_SET_EFFECT_TYPE);
      Message msg = Message.obtain();
      msg.what = GL_SET_EFFECT_TYPE;
      msg.arg1 = type;
      mHandler.sendMessage(msg);
    }

    public void setBeautyFace(float blur, float white) {
      mHandler.removeMessages(GL_SET_BEAUTYFACE);
      Message msg = Message.obtain();
      msg.what = GL_SET_BEAUTYFACE;
      BeautyFaceParam param = new BeautyFaceParam();
      param.blur = blur;
      param.white = white;
      msg.obj = param;
      mHandler.sendMessage(msg);
    }

    public void setPictureParam(PictureParamNode param) {
      mHandler.removeMessages(GL_SET_PICTURE_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_PICTURE_PARAM;
      msg.obj = param;
      mHandler.sendMessage(msg);
    }

    private void setPictureParamInternal(PictureParamNode param) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setPictureParam(param);
      }
    }

    public void setGifBackParam(List<GifBackParamNode> params) {
      mHandler.removeMessages(GL_SET_GIFBACK_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_GIFBACK_PARAM;
      msg.obj = params;
      mHandler.sendMessage(msg);
    }

    private void setGifBackParamInternal(List<GifBackParamNode> params) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setGifBackParam(params);
      }
    }


    public void setTranslateParam(List<TranslateParamNode> translateParams) {
      mHandler.removeMessages(GL_SET_TRANSLATE_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_TRANSLATE_PARAM;
      msg.obj = translateParams;
      mHandler.sendMessage(msg);
    }

    private void setTranslateParamInternal(List<TranslateParamNode> translateParams) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setTranslateParam(translateParams);
      }
    }

    public void setAnimationParam(List<AnimationParamNode> params) {
      mHandler.removeMessages(GL_SET_ANIMATION_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_ANIMATION_PARAM;
      msg.obj = params;
      mHandler.sendMessage(msg);
    }

    private void setAnimationParamInternal(List<AnimationParamNode> params) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setAnimationParam(params);
      }
    }

    public void setPictureDynamicParam(List<PictureDynamicParamNode> params) {
      mHandler.removeMessages(GL_SET_PICTURE_DYNAMIC_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_PICTURE_DYNAMIC_PARAM;
      msg.obj = params;
      mHandler.sendMessage(msg);
    }

    private void setPictureDynamicParamInternal(List<PictureDynamicParamNode> params) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setPictureDynamicParam(params);
      }
    }

    public void setSplitScreenParam(List<SplitScreenParamNode> params) {
      mHandler.removeMessages(GL_SET_SPLIT_SCREEN_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_SPLIT_SCREEN_PARAM;
      msg.obj = params;
      mHandler.sendMessage(msg);
    }

    private void setSplitScreenParamInternal(List<SplitScreenParamNode> params) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setSplitScreenParam(params);
      }
    }

    /**
     * Unlike the list setters, the lyric values travel in a Bundle and are handled under
     * GL_SET_DYNAMIC_PARAM, which is then passed on to setDynamicLyricParam.
     */
    public void setLyricParam(int lyricShowMode, long lyricOffsetPts, boolean lyricIsShow) {
      Message msg = Message.obtain();
      msg.what = GL_SET_DYNAMIC_PARAM;
      Bundle data = new Bundle();
      data.putInt(LYRIC_SHOW_MODE, lyricShowMode);
      data.putLong(LYRIC_OFFSET_PTS, lyricOffsetPts);
      data.putBoolean(LYRIC_IS_SHOW, lyricIsShow);
      msg.setData(data);
      mHandler.removeMessages(GL_SET_DYNAMIC_PARAM);
      mHandler.sendMessage(msg);
    }

    public void setDynamicLyricParamInternal(int lyricShowMode, long lyricOffsetPts, boolean lyricIsShow) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setDynamicLyricParam(lyricShowMode, lyricOffsetPts, lyricIsShow);
      }
    }

    public void setCurveAnimationParam(List<CurveAnimationParamNode> params) {
      mHandler.removeMessages(GL_SET_CURVE_ANIMATION_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_CURVE_ANIMATION_PARAM;
      msg.obj = params;
      mHandler.sendMessage(msg);
    }

    private void setCurveAnimationParamInternal(List<CurveAnimationParamNode> params) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setCurveAnimationParam(params);
      }
    }

    public void setPictureTemplateParam(PictureTemplateParam pictureTemplateParam) {
      mHandler.removeMessages(GL_SET_PICTURE_TEMPLATE_PARAM);
      Message msg = Message.obtain();
      msg.what = GL_SET_PICTURE_TEMPLATE_PARAM;
      msg.obj = pictureTemplateParam;
      mHandler.sendMessage(msg);
    }

    public void setPictureTemplateParamInternal(PictureTemplateParam pictureTemplateParam) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setPictureTemplateParam(pictureTemplateParam);
      }
    }

    /**
     * The order matters: the context must be current before the surface pool is built, and the
     * constructor is woken only after the pool exists.
     */
    private void initInternal() {
      eglSetup();
      makeCurrent();
      mInputSurfacePool = new InputSurfacePool(MAX_INPUT_SURFACE);
      // Must run under the same lock the constructor waits on; notify wakes that single waiting
      // constructor.
      synchronized (mInitReady) {
        mInitReady.notify();
      }
    }

    /**
     * For a decoder frame, this latches the new image, fills mMediaData with an OES texture and
     * its transform, updates the texture size when it changed, has the filter group draw, and
     * swaps; when needShowImage is false it only latches the image.
     */
    private void renderFrameInternal(long unityPtsUs, long presentationTimeUs,
                                     boolean needShowImage, int surfaceIndex, int videoWidth, int videoHeight, int surfaceIndex1, int sourceIndex) {

      // With no output surface the frame is dropped before updateTexImage, so the decoder surface
      // keeps its pending image.
      if (mOutputSurface == null) {
        return;
      }

      // Only one surface is latched: the primary when surfaceIndex is set, otherwise the second,
      // e.g. surfaceIndex -1 and surfaceIndex1 2 latches slot 2.
      mInputSurfacePool.getInputSurface(surfaceIndex != -1 ? surfaceIndex : surfaceIndex1).updateTexImage();
      if (needShowImage) {
        // Microseconds times 1000 gives nanoseconds, e.g. 1,500,000 us becomes 1,500,000,000 for
        // the EGL presentation time.
        mEglHelper.setPresentationTime(presentationTimeUs * 1000);
        // Integer division to milliseconds truncates, e.g. 1,500,999 us gives 1500 ms.
        mMediaData.mTimestampMs = unityPtsUs / 1000;
        mMediaData.mIsOESTexture = true;
        mMediaData.mDataCoordTransformType = -1;
        mMediaData.mRotateAngle = 0;
        mMediaData.mSourceIndex = sourceIndex;


        // Both slots set gives two textures with separate transforms; one slot set puts that slot
        // in the primary texture and transform and sets mTextureId1 to -1.
        if (surfaceIndex != -1 && surfaceIndex1 != -1) {
          mMediaData.mTextureId = mInputSurfacePool.getInputSurface(surfaceIndex).getTextureId();
          mInputSurfacePool.getInputSurface(surfaceIndex).getTransformMatrix(mMediaData.mTransform);
          mMediaData.mTextureId1 = mInputSurfacePool.getInputSurface(surfaceIndex1).getTextureId();
          mInputSurfacePool.getInputSurface(surfaceIndex1).getTransformMatrix(mMediaData.mTransform1);
        } else if (surfaceIndex != -1) {
          mMediaData.mTextureId = mInputSurfacePool.getInputSurface(surfaceIndex).getTextureId();
          mInputSurfacePool.getInputSurface(surfaceIndex).getTransformMatrix(mMediaData.mTransform);
          mMediaData.mTextureId1 = -1;
        } else {
          mMediaData.mTextureId = mInputSurfacePool.getInputSurface(surfaceIndex1).getTextureId();
          mInputSurfacePool.getInputSurface(surfaceIndex1).getTransformMatrix(mMediaData.mTransform);
          mMediaData.mTextureId1 = -1;
        }

        // A nonpositive size never triggers an update; a positive size that differs resets both
        // fields, e.g. stored 720x1280 with incoming 1080x0 stores 1080x0 and calls
        // setTextureSize(1080, 0).
        if ((videoWidth > 0 && mMediaData.mWidth != videoWidth) || (videoHeight > 0 && mMediaData.mHeight != videoHeight)) {
          mMediaData.mWidth = videoWidth;
          mMediaData.mHeight = videoHeight;
          mEditFilterGroupManager.setTextureSize(videoWidth, videoHeight);
        }
        // processData receives a fresh MediaData filled by CopyInstance, so it gets a different
        // object from the shared mMediaData that the next frame will overwrite.
        MediaData mediaData = new MediaData();
        mediaData.CopyInstance(mMediaData);

        mEditFilterGroupManager.processData(mediaData);

        // Presents the drawn frame to the output surface; it runs only when needShowImage is true.
        mEglHelper.swap();
      }
    }

    /**
     * Same flow as renderFrameInternal for a regular texture: no updateTexImage, no presentation
     * time and no check for a missing output surface.
     */
    private void renderPictureInternal(long unityPtsUs, int textureId, int videoWidth,
                                       int videoHeight, int rotateAngle, int sourceIndex) {
      mMediaData.mTimestampMs = unityPtsUs / 1000;
      mMediaData.mIsOESTexture = false;
      mMediaData.mTextureId = textureId;
      mMediaData.mTextureId1 = -1;
      // A plain texture needs no sampling transform, so the matrix is reset to identity and the
      // transform type is 0 instead of the -1 used for decoder frames.
      Matrix.setIdentityM(mMediaData.mTransform, 0);
      mMediaData.mDataCoordTransformType = 0;
      mMediaData.mRotateAngle = rotateAngle;
      mMediaData.mSourceIndex = sourceIndex;

      // Same rule as for decoder frames: only a positive, different width or height triggers
      // setTextureSize.
      if ((videoWidth > 0 && mMediaData.mWidth != videoWidth) ||
          (videoHeight > 0 && mMediaData.mHeight != videoHeight)) {
        mMediaData.mWidth = videoWidth;
        mMediaData.mHeight = videoHeight;
        mEditFilterGroupManager.setTextureSize(videoWidth, videoHeight);
      }
      MediaData mediaData = new MediaData();
      mediaData.CopyInstance(mMediaData);

      mEditFilterGroupManager.processData(mediaData);

      mEglHelper.swap();
    }

    /**
     * Order matters: the surface pool and filters are freed while the EGL context is still alive,
     * and only then is the EGL surface destroyed and EGL finished.
     */
    private void releaseInternal() {
      mInputSurfacePool.release();
      mInputSurfacePool = null;

      mEditFilterGroupManager.destroy();
      mEditFilterGroupManager = null;

      mEglHelper.destroySurface();
      mEglHelper.finish();
      mOutputSurface = null;
      // Notifying under mReleaseSyncLock wakes the release call, which holds that lock until its
      // wait begins.
      if (mReleaseSyncLock != null) {
        synchronized (mReleaseSyncLock) {
          if (mReleaseSyncLock != null) {
            mReleaseSyncLock.notify();
          }
        }
      }
    }

    private void filterSwitchInternal(String firstPath, float firstStrength, String secondPath,
                                      float secondStrength, float slideValue) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.filterSwitch(firstPath, firstStrength, secondPath, secondStrength, slideValue);
      }
    }

    private void setEffectTypeInternal(int type) {
      if (mEditFilterGroupManager != null) {
        mEditFilterGroupManager.setTimeEffectType(type);
      }
    }

    /**
     * Does nothing when the filter group is already gone, so a late GL_INIT_FILTER after release
     * is harmless.
     */
    private void initFilterInternal(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
      if (mEditFilterGroupManager != null) {
        // Seeding the stored size means the first frame of that size does not trigger an extra
        // setTextureSize call.
        mMediaData.mWidth = videoWidth;
        mMediaData.mHeight = videoHeight;
        // Hands the filter group the EGL context made in eglSetup along with the surface size; the
        // two number arguments are fixed and do not depend on the video size.
        mEditFilterGroupManager.init(mEglContext.getEglContext(), 720,
            1280, surfaceWidth, surfaceHeight);
        SVLog.i(TAG, "init filter end");
      }
    }

    private void setBeautyFaceInternal(BeautyFaceParam beautyFaceParam) {
    }
  }

  /**
   * Returns null once release has started, because release clears the field before waiting.
   */
  public PlayerGLThread getPlayerGLThread() {
    return mPlayerGLThread;
  }

  /**
   * Synchronized so concurrent callers do not dequeue from the pool at the same time; returns null
   * when the pool reports -1, meaning every slot is taken.
   */
  public synchronized EditPlayerGLManager.SurfaceWrapper getInputSurface() {
    EditPlayerGLManager.SurfaceWrapper surfaceWrapper = null;
    int index = mInputSurfacePool.dequeueUnusedInputSurface();
    if (index != -1) {
      InputSurface inputSurface = mInputSurfacePool.getInputSurface(index);
      surfaceWrapper = new EditPlayerGLManager.SurfaceWrapper(inputSurface.getSurface(), inputSurface.getSurfaceTexture(), index);
    }
    return surfaceWrapper;
  }

  /**
   * Returns null until eglSetup has stored a real context, which the constructor guarantees has
   * happened by the time it returns.
   */
  public EGLContext getEglContext() {
    if (mEglContext != EglContextWrapper.EGL_NO_CONTEXT_WRAPPER) {
      return mEglContext.getEglContext();
    }
    return null;
  }

  /**
   * Gives a slot obtained from getInputSurface back to the pool so later getInputSurface calls can
   * hand it out again.
   */
  public void returnSurface(int index) {
    mInputSurfacePool.queueUnusedInputSurface(index);
  }

  /**
   * Safe to call before init; the GL thread applies it in order with any frames queued before it.
   */
  public void asyncUpdateSurface(Surface surface, int width, int height) {
    if (mPlayerGLThread != null) {
      mPlayerGLThread.updateSurface(surface, width, height);
    }
  }

  /**
   * Calling this after release drops the frame because mPlayerGLThread has been cleared.
   */
  public void renderFrame(FrameInfo frameInfo, int surfaceIndex) {
    PlayerGLThread playerGLThread = mPlayerGLThread;
    if (playerGLThread != null) {
      playerGLThread.renderFrame(frameInfo, surfaceIndex);
    }
  }

  /**
   * Unlike renderFrame, there is no null check on the thread field, so this may only be called
   * before release.
   */
  public void renderPicture(FrameInfo frameInfo) {
    mPlayerGLThread.renderPicture(frameInfo);
  }
}
