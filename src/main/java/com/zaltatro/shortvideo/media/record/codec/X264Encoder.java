/*
 * Java side of a native x264 encoder. The constructor sets up native state. initialized sizes the
 * readback and conversion buffers and configures the native encoder, and start enables encoding.
 * Each encode reads the framebuffer bound on the calling thread as RGBA, converts it to I420,
 * passes it to the native encode, and forwards any output packet to the callback. An end-of-stream
 * call drains buffered packets instead. Before start, and after a drain, encode does nothing and
 * canEncode returns false.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.utils.YuvUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class X264Encoder {
    public static final String TAG = X264Encoder.class.getSimpleName();
    private int mWidth = 0;
    private int mHeight = 0;

    private ByteBuffer mRawBuffer = null;
    private byte[] mYUVArray = null;
    private IEncoderDataCallback mEncoderCallback = null;
    private long mNativeContext;
    VideoEncodeDataWrapper mVideoEncodeDataWrapper = null;
    private boolean mStartRecording = false;

    static {
        // Runs once when the class loads, before any instance calls x264_native_setup.
        x264_static_init();
    }

    public X264Encoder() {
        x264_native_setup();
    }

    public void setEncoderDataCallback(IEncoderDataCallback encoderCallback) {
        mEncoderCallback = encoderCallback;
    }

    public void initialized(VideoStreamFormat format) {
        mWidth = format.width;
        mHeight = format.height;
        // RGBA uses 4 bytes per pixel, so 1280×720 needs 3,686,400 bytes. The buffer is
        // heap-backed because its array() is passed to rgbaToI420.
        mRawBuffer = ByteBuffer.allocate(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
        // I420 holds a full luma plane plus two quarter-size chroma planes, 1.5 bytes per pixel in
        // all: 1280×720 gives 1,382,400 bytes.
        mYUVArray = new byte[mWidth * mHeight * 3 / 2];
        mVideoEncodeDataWrapper = new VideoEncodeDataWrapper(mWidth, mHeight);
        initEncoder(format);
        // Resetting the flag means start must be called again after each initialization.
        mStartRecording = false;
    }

    public void start() {
        mStartRecording = true;
    }

    public void encode(boolean endOfStream, long signTimeStamp) {
        if (!mStartRecording) {
            return;
        }

        if (endOfStream) {
            // drain the remaining frames from the encoder
            do {
                mVideoEncodeDataWrapper.clear();
                encode(null, signTimeStamp, mVideoEncodeDataWrapper);
                if (mVideoEncodeDataWrapper.dataLen > 0) {
                    mEncoderCallback.encoderDataCallback(mVideoEncodeDataWrapper.encodedData.array(),
                            mVideoEncodeDataWrapper.encodedData.arrayOffset(), mVideoEncodeDataWrapper.dataLen, mWidth, mHeight, true, mVideoEncodeDataWrapper.pts);
                    SVLog.i(TAG, "endOfStream is not null");
                } else {
                    break;
                }
            } while (true);
            SVLog.i(TAG, "endOfStream is null");
            // Clearing the flag makes later encode calls return and canEncode report false.
            mStartRecording = false;
            return;
        }

        mRawBuffer.clear();
        // Reads whatever framebuffer is bound in the current context, so the caller must bind it
        // first, as the software wrapper does.
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, mRawBuffer);
        mRawBuffer.position(0);

        YuvUtils.rgbaToI420(mRawBuffer.array(), mYUVArray, mWidth, mHeight);

        mVideoEncodeDataWrapper.clear();
        encode(mYUVArray, signTimeStamp, mVideoEncodeDataWrapper);

        // An input frame may produce no output yet, for example while the encoder buffers frames,
        // so the callback fires only when bytes were written.
        if (mVideoEncodeDataWrapper.dataLen > 0) {
            mEncoderCallback.encoderDataCallback(mVideoEncodeDataWrapper.encodedData.array(),
                    mVideoEncodeDataWrapper.encodedData.arrayOffset(), mVideoEncodeDataWrapper.dataLen, mWidth, mHeight, true, mVideoEncodeDataWrapper.pts);
        }
    }

    public long getFormatInfo(byte[] sps, byte[] pps) {

        byte[] headSps = getSps();
        byte[] headPps = getPps();
        // Returns 0 when either header is not available yet.
        if (headSps == null || headPps == null) {
            return 0;
        }

        // The caller's arrays must be at least as long as the headers, or arraycopy throws. For
        // example, a 10-byte SPS and a 4-byte PPS give (10<<32)+4 = 42,949,672,964.
        System.arraycopy(headSps, 0, sps, 0, headSps.length);
        System.arraycopy(headPps, 0, pps, 0, headPps.length);

        // sps length in the high 32 bits, pps length in the low 32 bits
        return ((long) headSps.length << 32) + headPps.length;
    }

    /**
     * The timestamp is ignored; the answer depends only on whether recording was started and has
     * not yet been drained.
     */
    public boolean canEncode(long timestamp) {
        if (!mStartRecording) {
            return false;
        }
        return true;
    }

    public void release() {
        // Frees the native state set up in the constructor.
        x264_native_release();
    }

    private native static void x264_static_init();

    private native void x264_native_setup();

    private native void x264_native_release();

    private native void initEncoder(VideoStreamFormat format);

    private native byte[] getSps();

    private native byte[] getPps();

    private native void encode(byte[] fragmentData, long pts, VideoEncodeDataWrapper dataWrapper);
}
