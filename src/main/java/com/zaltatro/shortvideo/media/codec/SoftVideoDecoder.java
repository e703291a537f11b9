/*
 * Decodes the video stream in software, producing frames into a pool of reusable slots that a
 * consumer reads. init builds the decoder's extra-data by giving SPS and PPS each a 4-byte start
 * code and creates the FfmpegDecoder. start runs a background loop: claim a free slot, read a
 * packet from the extractor, decode into the slot, then publish the slot as used. The consumer
 * polls dequeueVideoFrame, reads the slot with getVideoFrame and hands it back through
 * releaseOutputBuffer. release destroys the decoder under mDecoderLock, which makes the loop exit.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

import java.nio.ByteBuffer;

/***
 * 软解视频解码
 */
public class SoftVideoDecoder implements IDecoder {
    public static final String TAG = SoftVideoDecoder.class.getSimpleName();
    private FfmpegExtractor mExtractor;
    private FfmpegDecoder mFfmpegDecoder;
    private BufferInfoPool mFrameBufferInfoPool = null;
    private FrameInfo mVideoPacket;
    /**
     * Set by stop() and checked at the top of each iteration of the decode and drain loops, so a
     * decode already in progress finishes that step first.
     */
    boolean mNeedStop;
    /**
     * Guards mFfmpegDecoder between the decode thread and release(), so destroy never overlaps a
     * decode call.
     */
    private final Object mDecoderLock = new Object();

    public SoftVideoDecoder() {
        mFfmpegDecoder = new FfmpegDecoder();
    }

    @Override
    public void init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface inputSurface) {
        SVLog.i(TAG, "init");
        mExtractor = extractor;
        // Ten frame slots of width*height*2 bytes each; for 1280x720 that is 1,843,200 bytes per
        // slot.
        mFrameBufferInfoPool = new BufferInfoPool(10, formatInfo.width * formatInfo.height * 2);
        mVideoPacket = new FrameInfo();
        // One packet buffer of width*height*4 bytes (3,686,400 for 720p), reused and cleared
        // before every read.
        mVideoPacket.data = ByteBuffer.allocateDirect(formatInfo.width * formatInfo.height * 4);
        byte header[] = {0, 0, 0, 1};
        ByteBuffer mBufferInfoSps = null;
        ByteBuffer mBufferInfoPps = null;
        byte sps[] = formatInfo.sps;
        byte pps[] = formatInfo.pps;
        // Each buffer holds the 4-byte prefix plus its NAL bytes, and flip() rewinds it so the
        // later put copies exactly those bytes.
        mBufferInfoSps = ByteBuffer.allocate(sps.length + 4);
        mBufferInfoPps = ByteBuffer.allocate(pps.length + 4);
        mBufferInfoSps.put(header);
        mBufferInfoSps.put(sps);
        mBufferInfoSps.flip();
        mBufferInfoPps.put(header);
        mBufferInfoPps.put(pps);
        mBufferInfoPps.flip();
        MediaFormat inputFormat = MediaFormat.createVideoFormat("video/avc", formatInfo.width, formatInfo.height);
        inputFormat.setInteger("width", formatInfo.width);
        inputFormat.setInteger("height", formatInfo.height);
        // Extra-data is prefix+SPS followed by prefix+PPS; a 20-byte SPS and a 4-byte PPS give 24
        // + 8 = 32 bytes.
        ByteBuffer extraDataBuffer = ByteBuffer.allocateDirect(mBufferInfoSps.capacity() + mBufferInfoPps.capacity());
        extraDataBuffer.clear();
        extraDataBuffer.put(mBufferInfoSps);
        extraDataBuffer.put(mBufferInfoPps);
        inputFormat.setByteBuffer("extra-data", extraDataBuffer);
        mFfmpegDecoder.create(6, inputFormat);
    }

    @Override
    public int dequeueVideoFrame() {
        // -1 means no decoded frame is ready yet, and the caller should poll again.
        int index = -1;
        if (mFrameBufferInfoPool != null && mFrameBufferInfoPool.getUsedBufferSize() > 0) {
            index = mFrameBufferInfoPool.dequeueUsedByteBuffer();
        }
        return index;
    }

    @Override
    public FrameInfo getVideoFrame(int index) {
        if (mFrameBufferInfoPool == null) {
            return null;
        }
        return mFrameBufferInfoPool.getBuffer(index);
    }

    @Override
    public void start() {
        // Runs on a background executor and uses mExtractor and mVideoPacket, so init must have
        // run first.
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                // A claimed slot is kept across iterations when a read fails or a decode yields
                // nothing, so it is reused rather than dropped.
                int index = -1;
                while (!mNeedStop && mFrameBufferInfoPool != null) {
                    if (mFrameBufferInfoPool != null && index == -1) {
                        index = mFrameBufferInfoPool.dequeueUnusedByteBuffer();
                    }
                    if (mFrameBufferInfoPool != null && index != -1) {
                        FrameInfo frameInfo = mFrameBufferInfoPool.getBuffer(index);
                        mVideoPacket.clear();
                        // Only a result of 1 counts as a packet; any other value sleeps 10 ms and
                        // retries with the same slot.
                        int readRet = mExtractor.readVideoPacket(mVideoPacket, false, true);
                        if (readRet != 1) {
                            SVLog.i(TAG, "read no data,result:" + readRet);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        int ret;
                        synchronized (mDecoderLock) {
                            if (mFfmpegDecoder == null) {
                                // release() has destroyed the decoder; the slot still held is
                                // returned to the free list after the loop.
                                break;
                            }
                            ret = mFfmpegDecoder.decode(mVideoPacket, frameInfo);
                        }
                        // A positive result means frameInfo was filled; the slot is published and
                        // a new one is claimed on the next pass.
                        if (ret > 0) {
                            int flags = frameInfo.flags;
                            SVLog.i(TAG, "videoFrame pts " + frameInfo.ptsUs + " flag: " + flags);
                            mFrameBufferInfoPool.queueUsedByteBuffer(index);
                            index = -1;
                            if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                SVLog.i(TAG, "decode BUFFER_FLAG_END_OF_STREAM");
                                break;
                            }
                            // The packet itself carried end of stream, so frames still held by the
                            // decoder are drained before exiting.
                            if ((mVideoPacket.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                //flush
                                flushVideo();
                                break;
                            }
                        } else {
                            SVLog.i(TAG, "decoder error ret:" + ret);
                            if ((mVideoPacket.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                //flush
                                flushVideo();
                                break;
                            }
                        }
                    }
                }
                // Hands an unfilled slot back to the free list so the pool keeps all ten slots.
                if (mFrameBufferInfoPool != null && index != -1) {
                    mFrameBufferInfoPool.queueUnusedByteBuffer(index);
                }
            }
        });
    }

    /**
     * Drains the decoder on the decode thread by calling decode with the cleared packet until it
     * reports end of stream or gives no output. In the no-output case the slot is published with
     * only the end-of-stream flag, so the consumer still sees the end.
     */
    private void flushVideo() {
        int index = -1;
        while (!mNeedStop && mFrameBufferInfoPool != null) {
            if (mFrameBufferInfoPool != null && index == -1) {
                index = mFrameBufferInfoPool.dequeueUnusedByteBuffer();
            }
            if (mFrameBufferInfoPool != null && index != -1) {
                FrameInfo frameInfo = mFrameBufferInfoPool.getBuffer(index);
                mVideoPacket.clear();
                int ret;
                synchronized (mDecoderLock) {
                    if (mFfmpegDecoder == null) {
                        break;
                    }
                    ret = mFfmpegDecoder.decode(mVideoPacket, frameInfo);
                }
                if (ret > 0) {
                    int flags = frameInfo.flags;
                    SVLog.i(TAG, "videoFrame pts " + frameInfo.ptsUs);
                    mFrameBufferInfoPool.queueUsedByteBuffer(index);
                    index = -1;
                    if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        SVLog.i(TAG, "decode BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }
                } else {
                    // no more output: mark the frame as end of stream
                    frameInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    mFrameBufferInfoPool.queueUsedByteBuffer(index);
                    index = -1;
                    break;
                }
            }
        }
        if (mFrameBufferInfoPool != null && index != -1) {
            mFrameBufferInfoPool.queueUnusedByteBuffer(index);
        }
    }

    @Override
    public void stop() {
        // Only raises the flag; the loop exits at its next check and returns any claimed slot
        // itself.
        mNeedStop = true;
    }

    @Override
    public void flush() {
        // Calls the native decoder directly; slots already queued as used stay available to the
        // consumer.
        mFfmpegDecoder.flush();
    }

    @Override
    public void release() {
        System.gc();
        // Destroying under the lock waits for a running decode, and nulling the field makes both
        // loops break.
        synchronized (mDecoderLock) {
            if (mFfmpegDecoder != null) {
                mFfmpegDecoder.destroy();
                mFfmpegDecoder = null;
            }
        }
    }

    @Override
    public void releaseOutputBuffer(FrameInfo frameInfo, boolean render) {
        // frameInfo.index names the slot; the render flag is not used, and returning the slot lets
        // the decode loop fill it again.
        if (mFrameBufferInfoPool != null) {
            mFrameBufferInfoPool.queueUnusedByteBuffer(frameInfo.index);
        }
    }
}
