/*
 * Drives the camera preview through OpenGL: onSurfaceCreated builds an external OES input texture
 * and the SurfaceTexture the camera renders into, a 540x960 output texture, the screen renderer,
 * the filter group manager, the costar renderer and an encoder SurfaceTexture. Each onDrawFrame
 * latches the newest camera frame and fills the shared MediaData with texture ids, transform,
 * millisecond timestamp and face points. The filter manager then renders into the output texture,
 * which is drawn to screen, optionally read back for the costar callback, and passed to the
 * controller. Filter setters and teardown are queued onto the GL thread, while face points and raw
 * preview bytes cross threads under locks on their arrays.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.detect.utils.Accelerometer;
import com.zaltatro.shortvideo.media.effect.FaceDetectResult;
import com.zaltatro.shortvideo.media.effect.RecordFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;
import com.zaltatro.shortvideo.media.filter.costar.CostarTextureProcessRender;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.utils.OpenGLUtils;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewRender implements Camera.PreviewCallback,
		GLSurfaceView.Renderer {

	/**
	 * Also used by HumanActionInitRunnable for its log line.
	 */
	final String TAG = PreviewRender.class.getSimpleName();
	
	/**
	 * -1 means no texture is allocated; destroyGL resets to -1 and onSurfaceCreated only creates a
	 * texture while the value is -1.
	 */
	protected int mInputTexture = -1;
	
	protected int mOutputTexture = -1;
	
	private SurfaceTexture mSurfaceTexture = null;
	private SurfaceTexture mEncoderTexture = null;
	
	/**
	 * Fixed 540x960 size of the output texture and the filter chain, independent of the camera
	 * preview size.
	 */
	private final int mInputWidth = 540;
	private final int mInputHeight = 960;
	
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private MVController mController;
	private GLSurfaceView mGLSurfaceView;
	/**
	 * RGBA read-back target for the costar path, 240*320*4 = 307200 bytes.
	 */
	private ByteBuffer mCostarRGBABuffer;
	private int mCostarInputWidth = 240;
	private int mCostarInputHeight = 320;
	private CostarDataCallback mCostarDataCallback = null;
	private ImageInputRender mScreenRender = null;
	private CostarTextureProcessRender mCostarTextureProcessRender = null;
	private RecordFilterGroupManager mRecordFilterGroupManager = null;

	public PreviewRender(Context context, MVController controller,
			GLSurfaceView glSurfaceView) {
		mController = controller;
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		// GLSurfaceView requires the client version to be set before setRenderer, which also
		// starts the GL thread.
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setRenderer(PreviewRender.this);
		mCostarRGBABuffer = ByteBuffer.allocate(mCostarInputWidth*mCostarInputHeight*4);
		
		mAccelerometer = new Accelerometer(mContext);
		
		// Two fixed sets of 5 faces with 106 points each: mMediaData's set is what the filter
		// chain reads, and onDrawFrame copies the public mFaceDetectResult set into it, so no
		// per-frame allocation is needed.
		mMediaData.mFaceDetectResult = new FaceDetectResult[5];
		for (int i = 0; i < 5; i++) {
			mMediaData.mFaceDetectResult[i] = new FaceDetectResult();
			mMediaData.mFaceDetectResult[i].facePoints = new FaceDetectResult.FacePoint[106];
			for (int j = 0; j < 106; j++) {
				mMediaData.mFaceDetectResult[i].facePoints[j] = new FaceDetectResult.FacePoint();
			}
		}
		
		mFaceDetectResult = new FaceDetectResult[5];
		for (int i = 0; i < 5; i++) {
			mFaceDetectResult[i] = new FaceDetectResult();
			mFaceDetectResult[i].facePoints = new FaceDetectResult.FacePoint[106];
			for (int j = 0; j < 106; j++) {
				mFaceDetectResult[i].facePoints[j] = new FaceDetectResult.FacePoint();
			}
		}
	}

	private  int mPreviewWidth;
	private  int mPreviewHeight;
	
	/**
	 * The scaled size is found by integer division; with mScale 1, a 1280x720 preview gives a
	 * scaled size of 1280x720 as well.
	 */
	public void setPreviewDataSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		mScaleWidth = mPreviewWidth / mScale;
		mScaleHeight = mPreviewHeight / mScale;
		SVLog.i(TAG, "setPreviewDataSize previewWidth=" + width + " previewHeight=" + height);
	}
	
	/**
	 * Must run on the GL thread because it deletes textures. Each released object is set to null
	 * or -1, so onSurfaceCreated recreates it afterwards.
	 */
	private void destroyGL(){
		
		if(mCostarTextureProcessRender != null){
			mCostarTextureProcessRender.destroyGLResource();
			mCostarTextureProcessRender = null;
		}

		if(mRecordFilterGroupManager != null){
			mRecordFilterGroupManager.destroy();
			mRecordFilterGroupManager = null;
		}
		
		if(mInputTexture != -1){
			GLES20.glDeleteTextures(1, new int[]{mInputTexture}, 0);
			mInputTexture = -1;
		}

		if(mOutputTexture != -1){
			GLES20.glDeleteTextures(1, new int[]{mOutputTexture}, 0);
			mOutputTexture = -1;
		}
		
		if(mSurfaceTexture != null){
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		
		if(mEncoderTexture != null){
			mEncoderTexture.release();
			mEncoderTexture = null;
		}
	}
	/**
	 * Only the GL teardown is queued to the GL thread; the accelerometer stop and the handler
	 * thread quit happen at once on the calling thread, so they can finish before destroyGL runs.
	 */
	public void destroy() {
		if (mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {
			
				@Override
				public void run() {
					destroyGL();
				}
			});
		}
		mAccelerometer.stop();
		mCostarRGBABuffer = null;
		
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
		SVLog.i(TAG, "destroy");
	}

	/**
	 * Shared with HumanActionInitRunnable, which holds it for the whole license check and handle
	 * creation.
	 */
	Object mHumanActionHandleLock = new Object();
	boolean mIsCreateHumanActionHandleSucceeded = false;
	int mHumanActionCreateConfig;
	STMobileHumanActionNative mSTMobileHumanActionNative;
	private long mHumanActionDetectConfig;
	Context mContext;
	private HandlerThread mHandlerThread;
	private Handler mProcessHandler;
	public void initHumanAction(final String licensePath, final boolean isOnlineLinsens,final String modlePath) {
		SVLog.i(TAG, "SVRecordEntry.ENABLE_ST=false");
	}
	
	public FaceDetectResult[] mFaceDetectResult;
	
	/**
	 * Runs on the handler thread and takes a snapshot of the latest preview frame while holding
	 * the lock on mImageData. The frame is NV-style 4:2:0 data, width*height*3/2 bytes, so
	 * 1280x720 gives 1382400 bytes.
	 */
	final void processImageData()
	{
		if(mTmpBuffer == null || mTmpBuffer.length != mPreviewWidth * mPreviewHeight * 3 / 2){
			mTmpBuffer = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
		}
		// A size change leaves mImageData at the old length until the next preview frame; that
		// frame is skipped rather than copied partially.
		if(mTmpBuffer.length != mImageData.length){
			return;
		}
		
		synchronized (mImageData) {
			System.arraycopy(mImageData, 0, mTmpBuffer, 0, mImageData.length);
		}

		// Downsampling runs only for a scale other than 1; note that heights are passed before
		// widths.
		if (mScale != 1) {
			if(mTmpScaleBuffer == null || mTmpScaleBuffer.length !=  mScaleWidth * mScaleHeight * 3/ 2 ){
				mTmpScaleBuffer = new byte[mScaleWidth * mScaleHeight * 3/ 2];
			}
		
			MediaEffectAPI.nv12DownSample(mTmpBuffer, mTmpScaleBuffer, mPreviewHeight, mPreviewWidth, mScaleHeight, mScaleWidth);
		}

		// Camera id 1 is treated as the front camera (1); any other id counts as the back camera
		// (0).
		final int camearOrientation = (mCameraID == 1) ? 1: 0;
		int orientation = Accelerometer.getDirection();
		
		// the back camera swaps directions 0 and 2
		int faceOrientation;
		if(camearOrientation == 0 && orientation == 0) {
			faceOrientation = 2;
		}
		else if(camearOrientation == 0 && orientation == 2) {
			faceOrientation = 0;
		}
		else {
			// Front-camera directions, and back-camera directions 1 and 3, pass through unchanged.
			faceOrientation = orientation;
		}

		if((mOrientation != 270 || (faceOrientation & 1) != 1) && mOrientation == 90) {
			int orientationParity = faceOrientation & 1;
		}
	}

	/**
	 * Matched by PreviewProcessHandler.handleMessage.
	 */
	public final int MESSAGE_PROCESS_IMAGE = 100;
	
	private int mOrientation;

	private int mCameraID;

	private byte[] mImageData;
	private byte[] mTmpBuffer;
	
	/**
	 * Divisor applied to the preview size; nothing in this class changes it from 1.
	 */
	private int mScale = 1;
	private int mScaleWidth;
	private int mScaleHeight;
	private byte[] mTmpScaleBuffer;

	private MediaData mMediaData = new MediaData();

	private STHumanAction mHumanAction = null;
	
	/**
	 * Maps a detection result to upright coordinates. Orientation 90 uses rotate code 1 and 270
	 * uses code 3, with height and width passed in that order. The front camera is also mirrored
	 * across the width. Other orientations return the result as it is, and null stays null.
	 */
	private  STHumanAction processHumanActionResult( STHumanAction  result, boolean frontCamera, int orientation, boolean hand, int width, int height){
		if(result == null){
			return null;
		}
		if (frontCamera && orientation == 90) {
			result = STHumanAction.humanActionMirror(width,
					STHumanAction.humanActionRotate(height, width, 1, hand, result));
		} else if (frontCamera && orientation == 270) {
			result = STHumanAction.humanActionMirror(width,
					STHumanAction.humanActionRotate(height, width, 3, hand, result));
		} else if (!frontCamera && orientation == 270) {
			result = STHumanAction.humanActionRotate(height, width, 3, hand, result);
		} else if (!frontCamera && orientation == 90) {
			result = STHumanAction.humanActionRotate(height, width, 1, hand, result);
		}
		return result;
	}
	
	/**
	 * Keeps mImageData sized to the current preview at width*height*3/2 bytes, allocating again
	 * only when the size no longer matches.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		if(mImageData == null || mImageData.length != mPreviewWidth * mPreviewHeight * 3/2){
			mImageData = new byte[mPreviewWidth * mPreviewHeight * 3/2];
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Clears objects left from an earlier EGL context before anything is created again.
		destroyGL();
		
		if(-1 == mInputTexture){
			mInputTexture = OpenGLUtils.getExternalOESTextureID();
		}
		if (-1 == mOutputTexture) {
			mOutputTexture = OpenGlUtils.createTexture(mInputWidth,
					mInputHeight);
		}

		if(mSurfaceTexture == null){
			// The SurfaceTexture is built on the input texture id, so the texture must exist
			// first; the encoder SurfaceTexture likewise depends on mOutputTexture.
			mSurfaceTexture = new SurfaceTexture(mInputTexture);
		}
	    mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
	    
	    if(mScreenRender == null){
	    	mScreenRender = new ImageInputRender();
	    }
	    mScreenRender.init();
	    
	    
	    if(mRecordFilterGroupManager == null){
	    	mRecordFilterGroupManager = new RecordFilterGroupManager();
	    }
	    mRecordFilterGroupManager.init(mInputWidth,mInputHeight);
	    
		// The controller is notified only after the filter manager and textures are ready.
		if(mController != null){
			mController.initRecordVideo();
			mController.onSurfaceCreated();
	    }

	    if(mCostarTextureProcessRender == null){
	    	mCostarTextureProcessRender = new CostarTextureProcessRender();
			mCostarTextureProcessRender.initGLResource(mCostarInputWidth, mCostarInputHeight);
	    }
	    
	    if(mEncoderTexture == null){
	    	mEncoderTexture = new SurfaceTexture(mOutputTexture);
	    }
	    
	    // Paired with mAccelerometer.stop() in destroy().
	    mAccelerometer.start();

		SVLog.i(TAG,"onSurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Kept for onDrawFrame, which draws the output texture at this size.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		if(mController != null){
			mController.onSurfaceChanged();
	    }
		SVLog.i(TAG,"onSurfaceChanged width=" + width
				+ " height=" + height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long timestamp = 0;
		if (mSurfaceTexture != null) {
			// updateTexImage latches the newest camera frame; the timestamp and transform read
			// next describe that frame.
			mSurfaceTexture.updateTexImage();
			SurfaceTexture surfaceTexture = mSurfaceTexture;
			if (surfaceTexture != null) {
				timestamp = surfaceTexture.getTimestamp();
				mSurfaceTexture.getTransformMatrix(mMediaData.mTransform);
			}
		}
		mMediaData.mTextureId = mInputTexture;
		mMediaData.mOutputTexture = mOutputTexture;
		// SurfaceTexture timestamps are in nanoseconds, so 33366000000 ns becomes 33366 ms; with
		// no SurfaceTexture it stays 0.
		mMediaData.mTimestampMs = timestamp / 1000000;
		mMediaData.mIsOESTexture = true;
		
		synchronized (mFaceDetectResult) {
			// Copies only mCurrentFaceCount faces, which cannot exceed the 5 slots allocated in
			// the constructor.
			for (int i = 0; i < mMediaData.mCurrentFaceCount; i++) {
				for (int j = 0; j < 106; j++) {
					mMediaData.mFaceDetectResult[i].facePoints[j].x = mFaceDetectResult[i].facePoints[j].x;
					mMediaData.mFaceDetectResult[i].facePoints[j].y = mFaceDetectResult[i].facePoints[j].y;
				}
			}
		}
		
		// Skips the frame when the manager is not set up, e.g. before onSurfaceCreated or after destroy().
		if (mRecordFilterGroupManager == null) {
			return;
		}
		mRecordFilterGroupManager.processData(mMediaData);
		
		// Draws the filtered output, not the raw camera texture.
		mScreenRender.onDrawFrame(mOutputTexture, mSurfaceWidth, mSurfaceHeight);
		if (mCostarDataCallback != null){
			//叠加后添加costar
			mCostarTextureProcessRender.onDrawToTexture(mOutputTexture, null, null, mCostarRGBABuffer);
			mCostarDataCallback.onCostarData(mCostarRGBABuffer,mCostarInputWidth,mCostarInputHeight);
		}
		if(mController != null){
			float transform[] = new float[16];
			if (mEncoderTexture != null) {
				mEncoderTexture.getTransformMatrix(transform);
			}
			// Blocks until all GL commands above have completed, so the output texture is fully
			// rendered when the controller takes it.
			GLES20.glFinish();
			mController.disponseCameraData(mOutputTexture,transform,timestamp);
	    }
		if(mController != null){
			mController.onDrawFrame();
	    }
	}
	
  private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
		
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		}
	};
	
	/**
	 * Null before onSurfaceCreated and after destroyGL runs.
	 */
	public SurfaceTexture getSurfaceTexture() {
		Log.d("SenseTime", "mSurfaceTexture2 is " + mSurfaceTexture);
		return mSurfaceTexture;
	}

	public void setCostarCallback(CostarDataCallback callback){
		mCostarDataCallback = callback;
	}

	/**
	 * Degrees; processImageData compares this with 90 and 270.
	 */
	public void setOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
		
	}

	public void setCameraID(int cameraID) {
		mCameraID = cameraID;
		
	}
	
	/********************************************************
	 * 美颜
	 ********************************************************/
	public void setBeautyFace(final float blur, final float white, final String lookupImagePath){
		// Queued to the GL thread because the filter manager owns GL resources; if the manager is
		// null when the task runs, the values are dropped.
		if (mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {
			
				@Override
				public void run() {
					if(mRecordFilterGroupManager != null){
						mRecordFilterGroupManager.setBeautyFaceParam(blur,white,lookupImagePath);
					}
				}
			});
		}
	}
	public void setThinFace(final float value){

	}
	public void setBigEye(final float value){

	}
	public void setSticker2DFilter(final String stickerImagePath,final String flowType){

	}

	public void setSticker3DFilter(final String stickerImagePath,final String flowType){

	}

	public void filterSwitch(final String imagePath1,final float value1,final String imagePath2,final float value2,final float alpha){
		// Uses the same GL-thread queuing as setBeautyFace and likewise drops the call while the
		// filter manager is null.
		if (mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {
					if(mRecordFilterGroupManager != null){
						mRecordFilterGroupManager.filterSwitch(imagePath1,value1,imagePath2,value2, alpha);
					}
				}
			});
		}
	}

	private boolean mIsOpenBigEye = false;
	private boolean mIsOpenThinFace = false;
	private boolean mIsOpen2DSticker = false;
	private boolean mIsOpen3DSticker = false;
	/**
	 * Started in onSurfaceCreated and stopped in destroy; processImageData reads its static
	 * direction.
	 */
	private Accelerometer mAccelerometer = null;
}
