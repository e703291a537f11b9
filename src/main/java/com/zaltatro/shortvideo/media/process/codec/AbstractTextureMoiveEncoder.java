/*
 * Owns a MediaCodec encoder and a WindowSurface around its input surface, both built on the
 * GlManager's EGL context. startEncode runs first, then encodeFrame once per frame, then
 * releaseEncoder. Each of them makes EGL surfaces current, so they belong on the GlManager's
 * thread. encodeFrame draws the frame, stamps its time, swaps buffers, and drains whatever output
 * is ready without blocking. releaseEncoder signals the end of input and drains until the
 * end-of-stream buffer. Output buffers, format changes and errors go to the HardEncodeListener.
 */
package com.zaltatro.shortvideo.media.process.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.process.SampleData;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes 2D textures to H.264 with MediaCodec on a GlManager's thread: each frame is drawn into
 * the encoder's input surface and what comes out goes to the listener.
 */
public class AbstractTextureMoiveEncoder {
    private static final String MIME_TYPE = "video/avc";
    /**
     * The wait for each dequeueOutputBuffer call in microseconds, that is 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private final GlManager mGlManager;
    private final HardEncodeListener mListener;
    private MediaCodec mEncoder;
    private WindowSurface mInputSurface;
    private FullFrameRect mFullFrameRect;
    private VideoEncoderConfig mConfig;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * The pts of the first encoded frame, -1 until encodeFrame sets it. It is passed with every
     * output buffer so the listener can make times relative to it.
     */
    private long mStartPtsNanos = -1;

    public AbstractTextureMoiveEncoder(GlManager glManager, HardEncodeListener listener) {
        mGlManager = glManager;
        mListener = listener;
    }

    public void startEncode(VideoEncoderConfig config) {
        mConfig = config;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.getWidth(), config.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
        // Asks the codec for one key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            mListener.onError(-1, "create encoder error:" + e.getMessage());
            return;
        }
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before start, as MediaCodec requires.
        mInputSurface = new WindowSurface(mGlManager.getEglCore(), mEncoder.createInputSurface(), true);
        mEncoder.start();
        // The GL program built below is compiled in the current context, so a surface of the
        // shared EGL context must be current first.
        mInputSurface.makeCurrent();
        mFullFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), true);
    }

    /**
     * Draws the frame's texture over the whole picture at its time; x and y are not used (-1).
     */
    public void encodeFrame(SampleData data, int x, int y) {
        if (mEncoder == null) {
            return;
        }
        // The first frame's time becomes the start time; later frames keep it.
        if (mStartPtsNanos < 0) {
            mStartPtsNanos = data.mAndoridPtsNanos;
        }
        // Rebinds the encoder surface on every frame, since other work on the GlManager thread can
        // switch the current surface between calls.
        mInputSurface.makeCurrent();
        // The viewport matches the encoder size, so the texture fills the whole frame.
        GLES20.glViewport(0, 0, mConfig.getWidth(), mConfig.getHeight());
        mFullFrameRect.drawFrame(data.mTextureId, data.mTransform);
        // The presentation time must be set before swapBuffers. It is given in nanoseconds and
        // becomes the frame's pts in the codec.
        mInputSurface.setPresentationTime(data.mAndoridPtsNanos);
        mInputSurface.swapBuffers();
        // A non-blocking drain: it returns as soon as the codec has no output ready, and it passes
        // this frame's time as avPtsNanos.
        drain(false, data.mAndoridPtsNanos);
    }

    public void releaseEncoder() {
        if (mEncoder != null) {
            // The end of input is signalled through the codec so that the drain below can wait for
            // the end-of-stream buffer. The listener is told before that drain starts.
            mEncoder.signalEndOfInputStream();
            mListener.onEndOfInputStream();
            // A blocking drain: it keeps polling past INFO_TRY_AGAIN_LATER until the end-of-stream
            // flag appears, with avPtsNanos set to -1.
            drain(true, -1);
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mFullFrameRect != null) {
            mFullFrameRect.release(true);
            mFullFrameRect = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        // Makes the offscreen surface current again, so the thread still has a current context
        // once the encoder surface is gone.
        mGlManager.makeCurrent();
    }

    /**
     * Pulls every ready output buffer. With endOfStream false it stops at the first empty poll;
     * with endOfStream true it loops until a buffer carries END_OF_STREAM. A format change is
     * handed to the listener and polling goes on.
     */
    private void drain(boolean endOfStream, long avPtsNanos) {
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mListener.onEncoderFormatChanged(mEncoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer buffer = mEncoder.getOutputBuffer(index);
                // Codec config buffers (sps and pps) get size 0, so they are released without
                // reaching the listener. The headers then reach it only inside the output format.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (buffer != null && mBufferInfo.size > 0) {
                    // Position and limit restrict the listener's view to exactly this chunk's
                    // bytes.
                    buffer.position(mBufferInfo.offset);
                    buffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    mListener.onEncodeOutputBuffer(buffer, mBufferInfo, mStartPtsNanos, avPtsNanos, mEncoder.getOutputFormat());
                }
                // The buffer is released right after the listener returns, so the listener must
                // copy any bytes it keeps.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
