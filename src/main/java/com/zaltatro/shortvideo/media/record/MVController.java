/*
 * MVController connects a native playback and recording engine to Java listeners and a Java-side
 * video encoder. Native code reports events through postEventFromNative, which queues them on a
 * Handler bound to the creating thread's looper (or the main looper). The handler passes each
 * event to a registered listener, or falls back to a default action such as startPlay or stopPlay.
 * For recording, startRecordVideo2 builds an encoder, disponseCameraData feeds it camera textures
 * and drops frames according to play speed, and the encoder's output returns to native code
 * through writeEncodeVideoData. mEncoderLock guards the encoder field, which the recording calls,
 * the frame path and the encoder's error callback all share.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

public class MVController implements IRecordConstants{
    private final static String TAG = MVController.class.getSimpleName();
    static {
        // Runs once when the class loads, so native static initialisation happens before any
        // instance calls mv_native_setup.
        mv_static_init();
    }
  //*****************EVENT*****************************  
    public interface OnPreparedListener
    {
        /**
         * Receives msg.arg1 and msg.arg2 of event 1 as width and height.
         */
        void onPrepared(MVController mc, int width, int height);
    }

    public interface OnFirstFrameRenderListener
    {
        void onRendered(MVController mc);
    }

    public interface OnStartRecordListener
    {
        void onStartRecord(MVController mc);
        /**
         * Called on event 3 just before startRecord starts native recording and the encoder, so it
         * cannot veto that start.
         */
        void onPrepareRecord(MVController mc);
    }
    
    public interface OnCompletionListener
    {
        void onCompletion(MVController mc);
    }

    public interface OnSeekCompletionListener
    {
        void OnSeekCompletion(MVController mc);
    }

    public interface OnErrorListener
    {
        /**
         * 播放错误时的回调
         *
         * @param what  主要的错误信息
         * @param extra 附加的错误信息 待添加
         */
        void onError(MVController mp, int what, int extra);
    }
    
    public interface OnInfoListener
    {
        /**
         * 播放中某些信息的回调
         *
         * @param what  主要的信息类型
         * @param extra 附加的信息内容 待添加
         */
        void onInfo(MVController mp, int what, int extra, String extra2);
    }

    public interface OnSurfaceChangedListener
    {
        void onSurfaceChanged();
        void onDrawFrame();
        void onSurfaceCreated();
    }
    //*****************EVENT END************************* 
    
    private OnPreparedListener mOnPreparedListener;
    private OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private OnStartRecordListener mOnStartRecordListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompletionListener mSeekCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnSurfaceChangedListener mSurfaceChangedListener; 
    /**
     * Stays null only when neither the current looper nor the main looper exists;
     * postEventFromNative then discards every native event.
     */
    private EventHandler mEventHandler = null;

    public MVController(Context context)
    {
        this();
    }

    public MVController()
    {
        
        SVLog.i(TAG, "MVController construct in");
        
        // Binding to the calling thread's looper makes listener callbacks run on that thread; a
        // caller without a looper gets callbacks on the main thread.
        Looper looper;
        if ((looper = Looper.myLooper()) != null)
        {
            SVLog.i(TAG, "MVController Looper.myLooper");
            mEventHandler = new EventHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null)
        {
            SVLog.i(TAG, "MVController Looper.getMainLooper");
            mEventHandler = new EventHandler(this, looper);
        }
        else
        {
            mEventHandler = null;
        }
        // Runs after mEventHandler is assigned, so events that native code posts from here on are
        // queued instead of dropped.
        mv_native_setup();
        
        SVLog.i(TAG, "MVController construct end");
    }
    
    /**
     * 在Native的播放层，在事件发生时，将通过这个函数回调到Java层
     * 函数通过底层的MP事件类型进行转换,并将相关的信息传递到相应的EventHandler处理,
     * EventHandler通过相关的回调函数，将数据回调到用户层
     */
    private static void postEventFromNative(Object pThis,
            int msgType, int arg1, int arg2)
    {

        // Native code passes the Java object back as pThis; a null pThis silently drops the event.
        MVController mc = (MVController) pThis;
        if (mc == null)
        {
            return;
        }

        if (mc.mEventHandler != null)
        {
            // obtainMessage(what, arg1, arg2) leaves msg.obj null, so an info event delivered this
            // way reaches onInfo with a null extra2.
            Message m = mc.mEventHandler.obtainMessage(msgType, arg1, arg2);
            mc.mEventHandler.sendMessage(m);
        }
    }
    

    /**
     * This is an inner class, so it reads the outer listener fields directly while it passes
     * mController to the callbacks.
     */
    private class EventHandler extends Handler
    {
        private MVController mController = null;

        public EventHandler(MVController mc, Looper looper)
        {
            super(looper);
            mController = mc;
        }

        @Override
        public void handleMessage(Message msg)
        {

            // A zero native context means native setup has not happened or has been released;
            // pending events are logged and discarded so that no listener acts on a dead native
            // object.
            if (mController.mNativeContext == 0)
            {
                SVLog.w(TAG, "player went away with unhandled events");
                return;
            }

            switch (msg.what)
            {
            // Without a prepared listener, playback starts automatically; a client that sets the
            // listener must call startPlay itself.
            case 1:
                SVLog.i(TAG,"KPLAYER_PREPARED received");
                if (mOnPreparedListener != null)
                {
                    mOnPreparedListener.onPrepared(mController, msg.arg1, msg.arg2);
                }else{
                    SVLog.i(TAG,"startPlay");
                    startPlay();
                }

                return;
            case 2:
                if(mOnStartRecordListener != null)
                {
                    mOnStartRecordListener.onStartRecord(mController);
                }
                return;
            case 3:
            {
                if(mOnStartRecordListener != null)
                {
                    mOnStartRecordListener.onPrepareRecord(mController);
                }
                // Runs whether or not a listener is set; it does nothing if no encoder exists.
                startRecord();
                return;
            }

            case 4:
                if (mOnCompletionListener != null)
                {
                    mOnCompletionListener.onCompletion(mController);
                }else{
                    // Without a completion listener, playback is stopped automatically.
                    stopPlay();
                }
                return;
            case 5:
                if (mSeekCompletionListener != null)
                {
                    mSeekCompletionListener.OnSeekCompletion(mController);
                }else{
                    // Without a seek listener, playback resumes automatically after a seek.
                    startPlay();
                } 
                SVLog.i(TAG,"seek completion");
                return;
            case 6:

                // arg2 is logged in hex while arg1 is logged in decimal.
                SVLog.e(TAG, "Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                if (mOnErrorListener != null)
                {
                    mOnErrorListener.onError(mController, msg.arg1, msg.arg2);
                }
                return;
            case 7:
                if (mOnInfoListener != null)
                {
                    mOnInfoListener.onInfo(mController, msg.arg1, msg.arg2, (String)msg.obj);
                }
                return;
            default:
                SVLog.e(TAG, "Unknown message type " + msg.what);
                return;
            }
        }
    }

    private native void mv_native_setup();
    public  native void mv_native_release();
    private static native void mv_static_init();
    /**
     * 根据视频的硬编优先和是否使用硬件编码参数获得硬(软)编的帧格式
     * @param frameFmt
     * @param spsOrExtData
     * @return spsOrExtData的大小
     */
    public long getHardwareFormatInfo(byte[] frameFmt, byte[] spsOrExtData){
        // Returns 0 when no encoder exists, for example before startRecordVideo2 or after
        // stopRecord or an encoder error has cleared it.
        if(mEncoder != null) {
            return mEncoder.getFormatInfo(frameFmt, spsOrExtData);
        }else{
            return 0;
        }

    }      
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }
    
    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener)
    {
        mOnFirstFrameRenderListener = listener;
    }

    public void setOnStartRecordListener(OnStartRecordListener listener)
    {
        mOnStartRecordListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompletion(OnSeekCompletionListener listener)
    {
        mSeekCompletionListener = listener;
    }
    
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
    
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
    
    /**
     * The native state is released when the object is collected; mv_native_release is also public
     * for an explicit release.
     */
    protected void finalize() {
        mv_native_release();
    }
    
    /**
     * 开始录制当然要先对encoder进行一些初始化，保存参数供编码使用
     * @param vParams
     */
     public void startRecordVideo2(VideoRecordParam vParams){
         VideoStreamFormat streamFormat = new VideoStreamFormat();
         streamFormat.width =  vParams.videoWidth;
         streamFormat.height =  vParams.videoHeight;
         streamFormat.frameRate =  vParams.v_fps;
         streamFormat.bitRate =  vParams.v_bit_rate;
         streamFormat.gopSize = vParams.gopSize;
         // The error listener clears mEncoder under the same lock, so frame delivery and
         // startRecord see null afterwards. It forwards the error code to mOnErrorListener with
         // extra 0.
         synchronized (mEncoderLock)
         {
             mEncoder = EncoderFactory.createVideoEncoder(streamFormat, mEncoderCallback, vParams.useHardwareEncoder, new IEncoderListener()
             {
                 @Override
                 public void onError(int error)
                 {
                     synchronized (mEncoderLock)
                     {
                         mEncoder = null;
                     }
                     if(mOnErrorListener != null)
                     {
                         mOnErrorListener.onError(MVController.this, error, 0);
                     }
                 }
             });
         }
         // The check is repeated under the lock: if the factory gave no encoder, or the error
         // callback has already cleared it, native recording is not started.
         synchronized (mEncoderLock)
         {
             if(mEncoder != null)
             {
                 startRecordVideo(vParams);                 
             }
         }
     } 
     /**
      * 设置播放的快慢
      */
     public void setPlaySpeed(int speed)
     {
         // Speed 2 drops one frame after each encoded one, so half are encoded. Speed 1 drops two
         // per encoded frame, so one in three is encoded. Any other value encodes every frame.
         if(speed == 2)
         {
             mLostFrame = 1;
         }
         else if(speed == 1)
         {
             mLostFrame = 2;
         }
         else
         {
             mLostFrame = 0;
         }
         _setPlaySpeed(speed);
     }
     /**
      * 将相机纹理送入编码器，按播放速度丢帧；编码器未就绪时先在当前EGL上下文中创建
      * @param texID
      * @param texture
      */
     public void disponseCameraData(int texID, float[] texture, long timestampNs){
         // Must run on the GL thread whose EGL context owns texID, because the first call after
         // encoder creation binds the encoder to the current context.
         synchronized (mEncoderLock)
         {
             if(mEncoder != null)
             {
                 if( mEncoder.isReady() ){
                     // With mLostFrame 2, the counter goes 0 to 1 (dropped), 1 to 2 (dropped), and
                     // then the third frame is encoded and the counter resets to 0.
                     if( mCurrentLost < mLostFrame )
                     {
                         ++mCurrentLost;
                     }
                     else if( !isVideoBufferQueueFull() )
                     {
                         mEncoder.encode(texID, texture, timestampNs, null);
                         mCurrentLost = 0;
                     }else{
                         SVLog.i(TAG, "bufferqueue full, lost frame!");
                     }
                 }else{
                     // The frame that triggers creation is itself not encoded; encoding begins
                     // once isReady reports true on a later frame.
                     mEncoder.create( EGL14.eglGetCurrentContext() );
                     SVLog.i(TAG, "bindHardwareEncoder!!");
                 }
             } 
         }
         
     }

     private native boolean isVideoBufferQueueFull();

     public void setSurfaceChangedListener(OnSurfaceChangedListener listener){
         mSurfaceChangedListener = listener;
     }

     /**
      * These three hooks forward to the surface listener and do nothing when none is set.
      */
     public final void onSurfaceChanged(){
         if(mSurfaceChangedListener != null)
         {
             mSurfaceChangedListener.onSurfaceChanged();
         }
     }
     public final void onDrawFrame(){
         if(mSurfaceChangedListener != null)
         {
             mSurfaceChangedListener.onDrawFrame();
         }
     }
     public final void onSurfaceCreated(){
         if(mSurfaceChangedListener != null)
         {
             mSurfaceChangedListener.onSurfaceCreated();
         }
     }   
     
     public native void initRecordVideo();
     public native void releaseRecordVideo();
     public void stopRecord()
     {
         // Defaults to bStop false for the native stop.
         stopRecord(false);
     }
     public void stopRecord(boolean bStop){
         synchronized (mEncoderLock)
         {
             // The encoder is stopped and cleared under the lock before the native stop, so later
             // disponseCameraData calls see null and stop encoding.
             if(mEncoder != null)
             {
                 mEncoder.stop();
                 mEncoder = null;
             }
         }
         _stopRecord(bStop);
     }
     
     public void setPlaySource(String mvfile){
         _setPlaySource(mvfile, 0, 0);
     }
     
     /**
      * Both overloads pass a duration of 0 to native code; the first also starts at 0 ms.
      */
     public void setPlaySource(String mvfile, long startMs){
         _setPlaySource(mvfile, startMs, 0);
     }
     
     public void stopPlay(){
         _stopPlay();
     }
     
     /**
      * Reached only from event 3. It starts the native recorder before the encoder, both under the
      * lock, and skips both when no encoder exists.
      */
     private void startRecord(){
         synchronized (mEncoderLock)
         {
             if(mEncoder != null)
             {
                 startRecording(); //start builtin encoder
                 mEncoder.start();
             } 
         }
     }//start builtin encoder and hardware encoder
     public void pauseRecord(){
         _pauseRecord();
     } 
     
     public static int checkFormat(String path){
         return mv_static_checkFormat(path);
     }
     public native void startPlay();
     public native void pausePlay();
     public native void setHeadsetMode(int bHeadset);
     public native int getPlayStatus();
     public native long getPlayPositionMs();
     public native long getPlayDurationMs();
     public native void seekTo(int position);

     public native int getRecordStatus();
     public native long getRecordPositionMs();

     public native int getVideoWidth();

     public native int getVideoHeight();
     
     
     private native void _pauseRecord();
     private native void startRecording();
     /**
      * Receives each encoded chunk from mEncoderCallback, along with its frame size, sync flag and
      * timestamp.
      */
     private native int writeEncodeVideoData(byte[] data, int offset, int size, int width, int height, boolean pSync, long timestamp);
     private native void _setPlaySpeed(int speed);
     private native void _setPlaySource(String mvfile, long startMs, long durationMs);
     private native void _stopPlay();
     private native void _stopRecord(boolean bStop);
     private native void startRecordVideo(Object vParams);
    /**
     * 将编码器输出的数据交给native层处理
     */
    private IEncoderDataCallback mEncoderCallback = new IEncoderDataCallback()
    {
        // Runs on whatever thread the encoder delivers output on, and ignores the int result from
        // native code.
        public void encoderDataCallback(byte[] data, int offset, int size, int width, int height, boolean pSync, long timestamp){
            writeEncodeVideoData(data, offset, size, width, height, pSync, timestamp);
        }
    }; 
    
    /**
     * Serialises every read and write of mEncoder across the recording calls, the camera-frame
     * thread and the encoder error callback.
     */
    private final Object mEncoderLock = new Object();
    private IVideoEncoder mEncoder = null;
    /**
     * Volatile because setPlaySpeed may write it on one thread while disponseCameraData reads it
     * on the GL thread.
     */
    private volatile int mLostFrame = 0;
    /**
     * Counts consecutive frames dropped since the last encoded frame; it is compared against
     * mLostFrame.
     */
    private volatile int mCurrentLost = 0;
    
    /**
     * Nonzero while native state exists; EventHandler checks it before dispatching any event.
     */
    private long mNativeContext; // accessed by native methods    
    public static native int mv_static_checkFormat(String path);
      
}
