/*
 * Parses a lyric string into timed rows and renders the upcoming rows into GL textures on a
 * dedicated handler thread whose EGL context shares the caller's context. A caller asks for the
 * row that covers a presentation time. The row is first located by binary search over the parsed
 * nodes, then looked up in a small cache; if it is missing, the caller keeps posting load requests
 * and polling. The loader thread renders rows in order from mCurrentIndex and re-posts itself
 * until the cache is full or the list ends. mLock guards the cache list and mCurrentIndex, which
 * both threads touch.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricLoad {
	public static final String TAG = LyricLoad.class.getSimpleName();

	/**
	 * Cache cap: loading pauses once this many rows are held, and the caller clears the cache when
	 * it is full but still lacks the wanted row.
	 */
	private static final int  MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM = 5;
	
	private EGLContext mSharedContext = null;
	private List<DynamicLyricParamNode> mDynamicLyricParamNodeList = null; //存储所有秒歌词信息
	/**
	 * Upper bound for mCurrentIndex; valid load indexes are 0 to mParamLen - 1.
	 */
	private int mParamLen = 0;
	private List<LyricRenderRowInfo> mLyricRenderRowInfoList = null; //存储加载的歌词信息及纹理

	private Object mLock = new Object();//加载资源的同步锁
	private Object mInitReady = new Object();
	private Object mReleaseSyncLock = new Object();//资源释放的同步锁

	private EglCore mEglCore = null;
	private EGLSurface mEglSurface = null;
	private LyricThread mLyricThread = null;
	/**
	 * Next node the loader thread will render; incremented after each load and rewound to
	 * mFindIndex by the caller.
	 */
	private int mCurrentIndex = 0;
	private int mFindIndex = 0; //找到的当前时间的秒歌词索引
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	/**
	 * Passed to the curve and timing helpers; changing it clears the cache so later rows are
	 * rendered with the new mode.
	 */
	private int mShowMode = 0;
	
	/**
	 * The loader thread starts here, and its handler exists once start returns, so messages can be
	 * posted immediately.
	 */
	public LyricLoad(String lyric) {
		mDynamicLyricParamNodeList = DynamicLyricTools.getLyricAnalysisRowInfo(lyric);
		mParamLen = mDynamicLyricParamNodeList.size();
		mLyricRenderRowInfoList = new ArrayList<LyricRenderRowInfo>();
		
		mLyricThread = new LyricThread(LyricThread.class.getSimpleName());
		mLyricThread.start();
	}
	
	/**
	 * EGL setup happens later on the loader thread when MSG_INIT is handled; textures can only be
	 * created there after that point.
	 */
	public void init(EGLContext context, int width, int height) {
		mSharedContext = context;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		mLyricThread.init();
		MediaEffectLog.i(TAG, "init surfaceWidth=" + width + " surfaceHeight=" + height);
	}
	
	public void release() {
		if(mLyricThread != null) {
			mLyricThread.release();
		}
	}
	
	/**
	 * Only rows loaded afterwards use the new size; cached rows keep the coordinates computed
	 * before.
	 */
	public void setSurfaceSize(int w, int h) {
		mSurfaceWidth = w;
		mSurfaceHeight = h;
		MediaEffectLog.i(TAG, "setSurfaceSize surfaceWidth=" + w + " surfaceHeight=" + h);
	}
	
	public void setShowMode(int showMode) {
		mShowMode = showMode;
		mLyricThread.releaseResource();
	}
	
	/**
	 * Assumes nodes are sorted by startTime and don't overlap; a match needs startTime <= pts <=
	 * endTime. Example: nodes [0,1000] and [1000,2000] with pts 1500: middle 0 has endTime 1000 <
	 * 1500, so begin becomes 1; middle 1 matches and mFindIndex = 1. With an empty list, end is -1
	 * and the method returns false.
	 */
	private boolean commonBinarySearch(long pts) {
		int begin = 0;
		int end = mDynamicLyricParamNodeList.size() - 1;
		int middle = 0;
		boolean ret = false;
		while(begin <= end) {
			middle = (begin + end) / 2;
			DynamicLyricParamNode node = mDynamicLyricParamNodeList.get(middle);
			if(node.startTime > pts) {
				end = middle - 1;
				continue;
			} 
			
			if(node.endTime < pts) {
				begin = middle + 1;
				continue;
			}
			ret = true;
			mFindIndex = middle;
			break;
		}
		
		return ret;
	}

	/**
	 * Returns null when no node covers pts. Otherwise it blocks the caller for up to about 200 ms
	 * (20 tries of 10 ms) while the loader thread produces the row, and it can still return null
	 * on timeout or interrupt.
	 */
	public LyricRenderRowInfo GetLyricRenderRowInfo(long pts) {
		if(!commonBinarySearch(pts)) {//找不到对应时间的歌词
			return null;
		}
		
		//先找出来看看，看能否找到
		LyricRenderRowInfo renderRowInfo = GetLyricRenderRowInfoInternal(pts);
		//找不到查询不到， 都操作20次看看，每次10ms
		int currentTryFindCount = 0;
		while(renderRowInfo == null && currentTryFindCount < 20) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				MediaEffectLog.e(TAG, "GetLyricRenderRowInfo error=" + e.getMessage());
				break;
			}
			
			//找不到时，看看当前每秒歌词是否超过指定的值，或者当前索引大于ParamLen
			//都大清理一下资源，保留当前穿过来的索引信息
			if(mLyricRenderRowInfoList.size() >= MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM 
					|| mCurrentIndex >= mParamLen) {
				MediaEffectLog.i(TAG, "GetLyricRenderRowInfo send releaseResource msg size=" + mLyricRenderRowInfoList.size()
						+ " mCurrentIndex=" + mCurrentIndex + " mFindIndex=" + mFindIndex+ " mParamLen=" + mParamLen + 
						" pts=" + pts + " currentTryFindCount=" + currentTryFindCount);
				
				// A full cache without the row, or a loader past the end, will never reach pts by
				// continuing forward. Example: the cache holds rows 3..7 and pts falls in row 12,
				// so the cache is emptied and loading restarts at 12. The clear message is queued
				// before the load posted below.
				mLyricThread.releaseResource();
				// Written from the caller thread under mLock because the loader thread reads and
				// increments it.
				synchronized(mLock) {
					mCurrentIndex = mFindIndex;
				}
			}

			//发送消息，要去获取当前播放秒的歌词
			mLyricThread.loadResource();
			
			renderRowInfo = GetLyricRenderRowInfoInternal(pts);
			currentTryFindCount++;
		}

		return renderRowInfo;
	}
	
	/**
	 * Only rows whose texture exists count, and the first cached row covering pts wins.
	 */
	private LyricRenderRowInfo GetLyricRenderRowInfoInternal(long pts) {
		LyricRenderRowInfo renderRowInfo = null;
		synchronized(mLock) {
			for(int i = 0; i < mLyricRenderRowInfoList.size(); i++) {
				final LyricRenderRowInfo rowInfo = mLyricRenderRowInfoList.get(i);
				if(pts >= rowInfo.startTime
						&& pts <= rowInfo.endTime
						&& rowInfo.textureInfo != null) {
					renderRowInfo = rowInfo;
					break;
				}
			}
		}
		
		return renderRowInfo;
	}
	
	/**
	 * Runs on the loader thread with the EGL context current. Holding mLock across the whole build
	 * keeps the read and increment of mCurrentIndex from interleaving with the caller's rewind.
	 */
	private void loadResouceReal() {
		synchronized(mLock) {
			final DynamicLyricParamNode node = mDynamicLyricParamNodeList.get(mCurrentIndex);
			final List<CurveType> curveTypeArray = DynamicLyricTools.getCurveTypeArray(node.endTime - node.startTime, mShowMode);
			final LyricPositionRowInfo rowInfo = DynamicLyricTools.getLyricPositionRowInfo(node);
			final TextureInfo textureInfo = new TextureInfo();
			OpenGlUtils.loadTexture(rowInfo.mBitmap, textureInfo);
			final List<CoordInfo> coordInfoList = DynamicLyricTools.getCoordInfoList(mSurfaceWidth, mSurfaceHeight, textureInfo.mTextureWidth, 
					textureInfo.mTextureHeight, rowInfo.mLyricPositionRowInfoInternalList, 12);
			final List<RowInfo> rowInfoList = DynamicLyricTools.getRowInfoList(coordInfoList, 
					16, 16, 70);
			DynamicLyricTools.adjustCenterRowInfoList(rowInfoList);
			// A 500 ms fade-out is applied unless getCurveTypeArray returned null, in which case
			// it is 0.
			int fadeOutDur = 500;
			if(curveTypeArray == null) {
				fadeOutDur = 0;
			}
			DynamicLyricTools.calcTakeEffectTimeRowInfoList(rowInfoList, node.startTime, node.endTime, fadeOutDur, mShowMode);
			final LyricRenderRowInfo renderRowInfo = new LyricRenderRowInfo();
			renderRowInfo.rowInfoList = rowInfoList;
			renderRowInfo.curveTypeList = curveTypeArray;
			renderRowInfo.startTime = node.startTime;
			renderRowInfo.endTime = node.endTime;
			renderRowInfo.textureInfo = textureInfo;
			mLyricRenderRowInfoList.add(renderRowInfo);
			MediaEffectLog.i(TAG, "loadResouceReal lyric=" + DynamicLyricTools.rowToString(node.row) + " mCurrentIndex=" + mCurrentIndex + " mFindIndex=" +mFindIndex + " size=" + mLyricRenderRowInfoList.size()
					+ " startTime=" + renderRowInfo.startTime + " endTime=" + renderRowInfo.endTime);
			
			mCurrentIndex++;
		}
	}
	
	/**
	 * The 540x960 offscreen surface exists so the shared context can be current on this thread;
	 * textures created here are usable from the sharing context.
	 */
	private void eglSetup() {
		mEglCore = new EglCore(mSharedContext, 1);
		mEglSurface = mEglCore.createOffscreenSurface(540, 960);
		mEglCore.makeCurrent(mEglSurface);
	}
	
	/**
	 * All GL work and cache loading or clearing runs on this looper, in the order messages were
	 * posted.
	 */
	private class LyricThread extends HandlerThread implements Handler.Callback {
		private static final int MSG_INIT 				= 1;
		private static final int MSG_LOAD_RESOURCE 		= 2;
		private static final int MSG_RELEASE_RESOURCE 	= 3;
		private static final int MSG_RELEASE 			= 4;
		
		private Handler mHandler;

		public LyricThread(String name) {
			super(name);

		}

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_INIT:
				initInternal();
				break;
			case MSG_LOAD_RESOURCE:
				loadResourceInternal();
				break;
			case MSG_RELEASE_RESOURCE:
				releaseResourceInternal();
				break;
			// Resources are freed before the looper quits; messages posted after this are not
			// handled.
			case MSG_RELEASE: 
				releaseInternal();
				interrupt();
				quit();
				break;
			default:
				break;
			}
			
			return true;
		}
		
		@Override
		public synchronized void start() {
			super.start();
			mHandler = new Handler(getLooper(), this);
		}

		public void loadResource() {
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
		}
		
		/**
		 * Pending loads are dropped so the clear runs before any load posted afterwards.
		 */
		public void releaseResource() {
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.removeMessages(MSG_RELEASE_RESOURCE);
			mHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
		}
		
		public void release() {
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.removeMessages(MSG_RELEASE_RESOURCE);
			mHandler.removeMessages(MSG_RELEASE);
			mHandler.sendEmptyMessage(MSG_RELEASE);
		}
		
		public void init() {
			mHandler.removeMessages(MSG_INIT);
			mHandler.sendEmptyMessage(MSG_INIT);
		}
		
		private void initInternal() {
			eglSetup();
			synchronized(mInitReady) {
				mInitReady.notify();
			}
		}
		
		/**
		 * Loads one row per message and re-posts, so clear or release messages can run between
		 * rows. Example: with an empty cache starting at index 3, rows 3..7 load and then the size
		 * check stops it.
		 */
		private void loadResourceInternal() {
			if(mLyricRenderRowInfoList.size() >= MAX_LYRIC_CACHE_RENDER_ROWINFO_NUM) {
				return;
			}
			
			if(mCurrentIndex < 0 || mCurrentIndex > (mParamLen - 1)) {
				return;
			}
			
			loadResouceReal();
			
			mHandler.removeMessages(MSG_LOAD_RESOURCE);
			mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
		}
		
		/**
		 * Deletes each cached texture whose id is not -1, then empties the list, under mLock so it
		 * doesn't interleave with a lookup or load; mCurrentIndex is left as is.
		 */
		private void releaseResourceInternal() {
			synchronized(mLock) {
			    if(mLyricRenderRowInfoList != null && mLyricRenderRowInfoList.size() > 0) {
				    MediaEffectLog.i(TAG, "releaseResourceInternal begin size=" + mLyricRenderRowInfoList.size());
				    
				    final int len = mLyricRenderRowInfoList.size();
				    for(int i = 0; i < len; i++) {
				    	final LyricRenderRowInfo renderRowInfo = mLyricRenderRowInfoList.get(i);
				    	if(renderRowInfo != null){
				    		if(renderRowInfo.textureInfo != null) {
				    			if(renderRowInfo.textureInfo.mTextureID != -1) {
				    				OpenGlUtils.deleteTexture(renderRowInfo.textureInfo.mTextureID);
				    			}
				    		}
				    	}
				    }
				    mLyricRenderRowInfoList.clear();
				    MediaEffectLog.i(TAG, "releaseResourceInternal end");
			    }    
			}
		}
		
		/**
		 * Textures are deleted before the EGL teardown because deletion needs the context current;
		 * any waiter on mReleaseSyncLock is then woken once, and nulling the lock prevents a
		 * second notify.
		 */
		private void releaseInternal() {
			releaseResourceInternal();
			mEglCore.releaseSurface(mEglSurface);
			mEglCore.release();
			
			if(mReleaseSyncLock != null) {
			    synchronized(mReleaseSyncLock) {
			        if(mReleaseSyncLock != null) {
			            mReleaseSyncLock.notify();
			            mReleaseSyncLock = null;
			        }
			    }
			}
			
			MediaEffectLog.i(TAG, "releaseInternal");
		}
	}
	
}
