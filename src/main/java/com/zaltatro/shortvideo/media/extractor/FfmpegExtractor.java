/*
 * Wraps a native FFmpeg-based extractor identified by an opaque long handle. setDataSource must
 * succeed first: it creates the native object, asks it for the video stream index and reads that
 * stream's format. Every other method forwards the stored handle unchecked to its native
 * counterpart, and reads also pass the stored stream index.
 */
package com.zaltatro.shortvideo.media.extractor;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;

public class FfmpegExtractor {
    public static final String TAG = FfmpegExtractor.class.getSimpleName();
    
    private String mSourcePath = null;
    /**
     * Native handle; -1 marks a failed creation. It is passed to every native call.
     */
    private long  mNativeFfmpegExtractor;
    /**
     * Chosen by native code during setDataSource and reused by each readVideoPacket call.
     */
    private int   mVideoStreamIndex;
    private FormatInfo mFormatInfo = null;
    
    public FfmpegExtractor() {
        
    }
    
    /**
     * Returns false if native creation returns -1 or no format info comes back; true means
     * getmFormatInfo returns non-null.
     */
    public boolean setDataSource(String sourcePath) {
        mSourcePath = sourcePath;
        mNativeFfmpegExtractor = createFfmpegExtractorNative(mSourcePath);
        if (mNativeFfmpegExtractor == -1) {
            SVLog.e(TAG, "setDataSource createFfmpegExtractorNative failed mSourcePath: " + mSourcePath);
            return false;
        }
        
        mVideoStreamIndex = getVideoStreamIndexNative(mNativeFfmpegExtractor);
        mFormatInfo = getFormatInfoNative(mNativeFfmpegExtractor, mVideoStreamIndex);
        if (mFormatInfo == null) {
            SVLog.e(TAG, "setDataSource mFormatInfo is null");
            return false;
        }
        
        return true;
    }
    
    public FormatInfo getmFormatInfo() {
    	return mFormatInfo;
    }
    
    public boolean start() {
    	return startNative(mNativeFfmpegExtractor);
    }
    
    /**
     * The time is in milliseconds and is passed through unchanged.
     */
    public void seekTo(long seekTimeMs) {
    	seekNative(mNativeFfmpegExtractor, seekTimeMs);
    }
    
    public void disableAudio(boolean disable) {
    	disableAudioNative(mNativeFfmpegExtractor, disable);
    }
    
    /**
     * The int result and both flags go straight to and from native code without interpretation
     * here.
     */
    public int readVideoPacket(FrameInfo outVideoFrame, boolean readForwardAfterSeek, boolean videoStopSeek) {
    	return readNative(mNativeFfmpegExtractor, mVideoStreamIndex, outVideoFrame, readForwardAfterSeek, videoStopSeek);
    }
    
    public long getNativeFfmpegExtractor() {
    	return mNativeFfmpegExtractor;
    }
    
    public void stop() {
    	stopNative(mNativeFfmpegExtractor);
    }
    
    public void release() {
        releaseNative(mNativeFfmpegExtractor);
    }

    private static native long createFfmpegExtractorNative(String sourcePath);
    /**
     * Unlike the other natives this one is non-static, so the native side receives this instance
     * as well as the handle.
     */
    private native FormatInfo getFormatInfoNative(long nativeFfmpegExtractor, int videoStreamIndex);
    private static native int getVideoStreamIndexNative(long nativeFfmpegExtractor);
    private static native boolean startNative(long nativeFfmpegExtractor);
    private static native void    seekNative(long nativeFfmpegExtractor, long seekTimeMs);
    private static native void disableAudioNative(long nativeFfmpegExtractor,boolean disable);
    private static native int     readNative(long nativeFfmpegExtractor, int videoStreamIndex, FrameInfo outVideoFrame, boolean readForwardAfterSeek, boolean videoStopSeek);
    private static native void    stopNative(long nativeFfmpegExtractor);
    private static native void    releaseNative(long nativeFfmpegExtractor);
}
