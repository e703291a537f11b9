/*
 * Decodes an H.264 video track with the platform MediaCodec onto a Surface, fed by packets from an
 * FfmpegExtractor. init builds the codec format from the SPS and PPS, each prefixed with a
 * four-byte start code, then configures and starts the codec. start runs a background loop that
 * feeds packets into input buffers and records each dequeued output buffer's index, timestamp,
 * flags and size in a slot of a frame pool. Consumers take filled slots through dequeueVideoFrame
 * and getVideoFrame and hand them back through releaseOutputBuffer. stop only raises a flag, while
 * release also waits, unless interrupted, for the loop count under mLoopLock to reach zero before
 * tearing down the codec.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.BufferInfoPool;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediacodecVideoDecoder implements IDecoder {
    private final String TAG = MediacodecVideoDecoder.class.getSimpleName();
    private MediaCodecWrapper mMediaCodecWrapper = null;
    private MediaFormat mFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private FfmpegExtractor mExtractor = null;
    /**
     * Volatile so the background loop sees a stop request made on another thread without taking a
     * lock.
     */
    private volatile boolean mNeedStop = false;
    private final Object mLoopLock = new Object();
    /**
     * Count of decode loops submitted but not yet finished, guarded by mLoopLock; start raises it
     * and the loop lowers it and calls notifyAll on exit, so release can wait for it.
     */
    private int mRunningLoops = 0;

    CodecBufferCompatWrapper mCodecBufferCompatWrapper;
    BufferInfoPool mOutputFrameBufferPool;

    @Override
    public int dequeueVideoFrame() {
        return mOutputFrameBufferPool.dequeueUsedByteBuffer();
    }

    @Override
    public FrameInfo getVideoFrame(int index) {
        return mOutputFrameBufferPool.getBuffer(index);
    }

    /**
     * True while a packet has been read but no codec input buffer was free, so the loop retries
     * the same packet instead of reading and losing a new one.
     */
    private boolean mPacketAvailable;
    /**
     * Reused for every packet; its data buffer is allocated once in init.
     */
    private FrameInfo mVideoPacket;
    @Override
    public void init(FfmpegExtractor mediaExtractor, FormatInfo format,
                     Surface playSurface) {
        SVLog.i(TAG, "init");
        mExtractor = mediaExtractor;
        mOutputFrameBufferPool = new BufferInfoPool(10,
                1);
        mVideoPacket = new FrameInfo();
        // Staging buffer of width * height * 4 bytes, for example 1280 x 720 gives 3,686,400
        // bytes, direct and in native byte order.
        mVideoPacket.data = ByteBuffer.allocateDirect(format.width * format.height
                * 4).order(ByteOrder.nativeOrder());
        // Annex-B start code, because the video/avc codec-specific data in csd-0 (SPS) and csd-1
        // (PPS) is given with start codes.
        byte[] NAL0001 = new byte[]{
                0, 0, 0, 1
        };
        byte[] sps_data = format.sps;
        byte[] pps_data = format.pps;
        ByteBuffer sps_buffer = ByteBuffer.allocate(NAL0001.length + sps_data.length);
        ByteBuffer pps_buffer = ByteBuffer.allocate(NAL0001.length + pps_data.length);
        sps_buffer.put(NAL0001);
        sps_buffer.put(sps_data);
        // flip sets the limit to the bytes written and the position to 0, so the codec reads the
        // whole prefixed parameter set.
        sps_buffer.flip();
        pps_buffer.put(NAL0001);
        pps_buffer.put(pps_data);
        pps_buffer.flip();
        mFormat = MediaFormat.createVideoFormat("video/avc",
                format.width, format.height);
        mFormat.setByteBuffer("csd-0", sps_buffer);
        mFormat.setByteBuffer("csd-1", pps_buffer);
        // Surface color format, since decoded frames go to playSurface rather than to readable
        // byte buffers.
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        try{
            SVLog.i(TAG, "MediaFormat :" + mFormat.toString());
            mMediaCodecWrapper = new MediaCodecWrapper("video/avc");
            mMediaCodecWrapper.configure(mFormat, playSurface, null, 0);
            mMediaCodecWrapper.start();
            mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mMediaCodecWrapper);
        }catch (Throwable error){
            SVLog.i(TAG, "createVideoDecoder error:"+error.getMessage());
            release();
            sps_buffer.clear();
            pps_buffer.clear();
            throw new IllegalStateException("createVideoDecoder error", error);
        }
    }

    /**
     * Polls for an input buffer with a zero timeout. If none is free, mPacketAvailable stays true
     * and the next loop pass retries. A packet of size 0 is still queued, so its flags reach the
     * codec without data.
     */
    private void tryConsumePacket() {
        int bufferIndex = mMediaCodecWrapper.dequeueInputBuffer(0);
        if (bufferIndex >= 0) {
            if (mVideoPacket.size > 0) {
                // The packet's data position marks the end of the bytes read. Limiting there and
                // rewinding makes put copy exactly those bytes; with 5000 bytes read, position
                // 5000 becomes limit 5000 and position 0.
                mVideoPacket.data.limit(mVideoPacket.data.position());
                mVideoPacket.data.position(0);
                ByteBuffer inputBuffer = getInputBuffer(bufferIndex);
                inputBuffer.put(mVideoPacket.data);
            }
            queueInputBuffer(bufferIndex, mVideoPacket.size,
                    mVideoPacket.ptsUs, mVideoPacket.flags);
            mPacketAvailable = false;
        }
    }

    @Override
    public void start() {
        // Cleared so a start after stop runs a new loop.
        mNeedStop = false;
        // Counted on the calling thread before submission, so a release right after start already
        // waits for this loop.
        synchronized (mLoopLock) {
            mRunningLoops++;
        }
        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                mPacketAvailable = false;
                int destIndex = -1;
                while (!mNeedStop) {
                    if (!mPacketAvailable) {
                        mVideoPacket.clear();
                        // A result of 1 means a packet was read. Any other result is only logged,
                        // and the loop goes on to poll output.
                        int readResult = mExtractor.readVideoPacket(mVideoPacket,
                                false, true);
                        if (readResult == 1) {
                            mPacketAvailable = true;
                            tryConsumePacket();
                        } else {
                            SVLog.i(TAG, "read no data,result:" + readResult);
                        }
                    }
                    else {
                       tryConsumePacket();
                    }

                    // destIndex keeps a reserved pool slot across passes until a codec output
                    // fills it. With no free slot, continue skips both the output poll and the
                    // sleep.
                    if(destIndex == -1 ){
                        destIndex = mOutputFrameBufferPool.dequeueUnusedByteBuffer();
                    }
                    if(destIndex==-1){
                        continue;
                    }

                    // Zero timeout. Every negative result, whether no buffer yet or a format or
                    // buffer change notice, takes the sleep branch.
                    int bufferIndex = mMediaCodecWrapper.dequeueOutputBuffer(mBufferInfo, 0);
                    if (bufferIndex >= 0) {
                        FrameInfo output = mOutputFrameBufferPool.getBuffer(destIndex);
                        // Only the codec buffer index and metadata are stored. The frame stays in
                        // the codec until releaseOutputBuffer renders or drops it.
                        output.bufferIndex = bufferIndex;
                        output.ptsUs = mBufferInfo.presentationTimeUs;
                        output.flags = mBufferInfo.flags;
                        output.size = mBufferInfo.size;
                        mOutputFrameBufferPool.queueUsedByteBuffer(destIndex);
                        // The slot now belongs to the consumer, so a fresh one is reserved on the
                        // next pass.
                        destIndex = -1;
                    }else {
                        try {

                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The loop ends after queueing the end-of-stream output, so that last buffer
                    // still reaches the consumer.
                    if (bufferIndex >= 0
                            && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        SVLog.i(TAG, "dequeueOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }

                }
                // Returns a reserved but unfilled slot to the pool so it stays available.
                if(destIndex != -1){
                    mOutputFrameBufferPool.queueUnusedByteBuffer(destIndex);
                }
                synchronized (mLoopLock) {
                    mRunningLoops--;
                    mLoopLock.notifyAll();
                }
            }
        });
    }

    @Override
    public void stop() {
        // Does not wait. The loop leaves at its next condition check, after finishing the current
        // pass.
        mNeedStop = true;
    }

    private void queueInputBuffer(int inputBufferIndex, int size, long sampleTimeUs, int sampleFlags) {
        if (size != 0) {
            // Data always starts at offset 0 of the input buffer, with size taken from the packet.
            mMediaCodecWrapper.queueInputBuffer(inputBufferIndex, 0, size, sampleTimeUs, sampleFlags);
        } else {
            mMediaCodecWrapper.queueInputBuffer(inputBufferIndex, 0, 0, sampleTimeUs, sampleFlags);
        }
        if ((sampleFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            SVLog.i(TAG, "queueInputBuffer BUFFER_FLAG_END_OF_STREAM");
        }
    }

    @Override
    public void releaseOutputBuffer(FrameInfo info, boolean render) {
        // A negative bufferIndex means no codec buffer is attached, so only the slot is returned;
        // render true draws the frame to the Surface.
        if (info.bufferIndex >= 0) {
            mMediaCodecWrapper.releaseOutputBuffer(info.bufferIndex, render);
        }
        // info.index must be the slot index, so info should be a FrameInfo obtained from
        // getVideoFrame.
        mOutputFrameBufferPool.queueUnusedByteBuffer(info.index);
    }

    @Override
    public void flush() {
        SVLog.i(TAG, "flush in");
        mMediaCodecWrapper.flush();
        SVLog.i(TAG, "flush end");
    }

    @Override
    public void release() {
        SVLog.i(TAG, "release in");
        // The stop flag is set under the lock, then the thread waits for running loops. On
        // interrupt it restores the interrupt status and goes on to teardown anyway.
        synchronized (mLoopLock) {
            mNeedStop = true;
            while (mRunningLoops > 0) {
                try {
                    mLoopLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // flush, stop and release run in that order. An exception is logged, and the fields are
        // cleared in finally either way.
        try {
            if (mMediaCodecWrapper != null) {
                mMediaCodecWrapper.flush();
                mMediaCodecWrapper.stop();
                mMediaCodecWrapper.release();
            }
        } catch (Exception e) {
            SVLog.e(TAG, "release error:" + e.getMessage());
        } finally {
            mMediaCodecWrapper = null;
            mFormat = null;
            mBufferInfo = null;
            mCodecBufferCompatWrapper = null;
        }
        SVLog.i(TAG, "release end");
    }

    /**
     * clear resets the position to 0 and the limit to capacity, so put writes from the start of
     * the codec buffer.
     */
    private ByteBuffer getInputBuffer(int bufferIndex) {
        ByteBuffer inputBuffer = mCodecBufferCompatWrapper.getInputBuffer(bufferIndex);
        inputBuffer.clear();
        return inputBuffer;
    }
}
