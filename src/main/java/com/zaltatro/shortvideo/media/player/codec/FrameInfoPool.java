/*
 * A synchronized free list of FrameInfo objects. newFrameInfo reuses a freed object or makes a new
 * one, always cleared and with no data, and freeFrameInfo gives an object back to the list.
 */
package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.codec.FrameInfo;

import java.util.ArrayDeque;

/**
 * Reuses FrameInfo objects of a decoder instead of making one a frame.
 */
class FrameInfoPool {
    private final ArrayDeque<FrameInfo> mFree = new ArrayDeque<>();

    synchronized FrameInfo newFrameInfo() {
        FrameInfo frameInfo = mFree.poll();
        if (frameInfo == null) {
            frameInfo = new FrameInfo();
        }
        frameInfo.clear();
        frameInfo.data = null;
        return frameInfo;
    }

    synchronized void freeFrameInfo(FrameInfo frameInfo) {
        // Null and objects already in the list are skipped, so freeing the same object twice
        // doesn't let it be handed out twice.
        if (frameInfo != null && !mFree.contains(frameInfo)) {
            mFree.add(frameInfo);
        }
    }
}
