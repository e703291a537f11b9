/*
 * Keeps a fixed array of InputSurface objects and a synchronized FIFO of free indices, all free at
 * first and in index order. release frees every surface and empties the queue, so dequeues made
 * afterwards return -1.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.player.InputSurface;

import java.util.ArrayDeque;

/**
 * The decoder output surfaces of the edit player, made on its GL thread; a decoder takes one by
 * index and gives it back when done.
 */
public class InputSurfacePool {
    private final InputSurface[] mSurfaces;
    private final ArrayDeque<Integer> mUnused = new ArrayDeque<>();

    public InputSurfacePool(int count) {
        mSurfaces = new InputSurface[count];
        for (int i = 0; i < count; i++) {
            mSurfaces[i] = new InputSurface();
            mUnused.add(i);
        }
    }

    public synchronized int dequeueUnusedInputSurface() {
        Integer index = mUnused.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUnusedInputSurface(int index) {
        // Out-of-range and already-free indices are ignored, so a surface is never queued free
        // twice.
        if (index >= 0 && index < mSurfaces.length && !mUnused.contains(index)) {
            mUnused.add(index);
        }
    }

    public InputSurface getInputSurface(int index) {
        // No bounds check here: an index of -1 from an empty pool throws
        // ArrayIndexOutOfBoundsException, so test for it first.
        return mSurfaces[index];
    }

    public synchronized void release() {
        for (InputSurface surface : mSurfaces) {
            surface.release();
        }
        mUnused.clear();
    }
}
