/*
 * Hands a fixed set of preallocated frames between two threads through two FIFO queues of indices,
 * so frames are reused rather than reallocated. Every queue method is synchronized on the pool.
 * Frames themselves are reached through getBuffer, whose array never changes after construction.
 */
package com.zaltatro.shortvideo.media.codec;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * A fixed set of frames handed between a decoding thread and its reader: the decoder takes an
 * unused frame, fills it and queues it as used; the reader takes used frames in order and gives
 * them back as unused. Indices are the frames' places in the pool; -1 means none is free.
 */
public class BufferInfoPool {
    private final FrameInfo[] mFrames;
    private final ArrayDeque<Integer> mUnused = new ArrayDeque<>();
    private final ArrayDeque<Integer> mUsed = new ArrayDeque<>();

    /**
     * Every frame gets its own direct buffer of bufferSize bytes and starts unused, in index
     * order: with count 3, dequeueUnusedByteBuffer returns 0, 1, 2 and then -1.
     */
    public BufferInfoPool(int count, int bufferSize) {
        mFrames = new FrameInfo[count];
        for (int i = 0; i < count; i++) {
            mFrames[i] = new FrameInfo();
            mFrames[i].index = i;
            mFrames[i].data = ByteBuffer.allocateDirect(bufferSize);
            mUnused.add(i);
        }
    }

    public synchronized int dequeueUnusedByteBuffer() {
        Integer index = mUnused.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUnusedByteBuffer(int index) {
        // A duplicate index is dropped, so a frame is never queued unused twice; the contains scan
        // is linear but bounded by count.
        if (index >= 0 && index < mFrames.length && !mUnused.contains(index)) {
            mUnused.add(index);
        }
    }

    public synchronized int dequeueUsedByteBuffer() {
        Integer index = mUsed.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUsedByteBuffer(int index) {
        if (index >= 0 && index < mFrames.length) {
            mUsed.add(index);
        }
    }

    public synchronized int getUsedBufferSize() {
        return mUsed.size();
    }

    public FrameInfo getBuffer(int index) {
        return index >= 0 && index < mFrames.length ? mFrames[index] : null;
    }
}
