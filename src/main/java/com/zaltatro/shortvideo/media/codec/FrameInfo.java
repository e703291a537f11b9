/*
 * Plain mutable record that pools, decoders and the transcode fill field by field. Its only
 * methods, clear and copy, let one frame object be reused instead of being reallocated.
 */
package com.zaltatro.shortvideo.media.codec;

import java.nio.ByteBuffer;

/**
 * One encoded packet or decoded frame: its data or texture, timing (µs, on the source's own and on
 * the joined "unity" timeline), size, and where it sits in the pools and the codec.
 */
public class FrameInfo {
    /**
     * Place in BufferInfoPool's array, set once by the pool's constructor; stays -1 for frames
     * made outside a pool.
     */
    public int index = -1;
    public int bufferIndex = -1;
    public ByteBuffer data;
    public int size;
    public int flags;
    public long ptsUs;
    public long unityPtsUs;
    public boolean endOfStream;
    public boolean needShowImage;
    public int surfaceindex = -1;
    public int sourceIndex = -1;
    public int texId = -1;
    public int width;
    public int height;
    public int strideWidth;
    public int strideHeight;
    public int rotateAngle;

    /**
     * Resets the frame for reuse; its data buffer and pool index stay.
     */
    public void clear() {
        bufferIndex = -1;
        size = 0;
        flags = 0;
        ptsUs = 0;
        unityPtsUs = 0;
        endOfStream = false;
        needShowImage = false;
        surfaceindex = -1;
        sourceIndex = -1;
        texId = -1;
        width = 0;
        height = 0;
        strideWidth = 0;
        strideHeight = 0;
        rotateAngle = 0;
        if (data != null) {
            // ByteBuffer.clear only resets position to 0 and limit to capacity; the old bytes stay
            // in the buffer.
            data.clear();
        }
    }

    /**
     * Takes every field of other except this frame's own pool index.
     */
    public void copy(FrameInfo other) {
        bufferIndex = other.bufferIndex;
        // The buffer is shared, not copied: both frames then point at one ByteBuffer, so clearing
        // or writing either changes what the other sees.
        data = other.data;
        size = other.size;
        flags = other.flags;
        ptsUs = other.ptsUs;
        unityPtsUs = other.unityPtsUs;
        endOfStream = other.endOfStream;
        needShowImage = other.needShowImage;
        surfaceindex = other.surfaceindex;
        sourceIndex = other.sourceIndex;
        texId = other.texId;
        width = other.width;
        height = other.height;
        strideWidth = other.strideWidth;
        strideHeight = other.strideHeight;
        rotateAngle = other.rotateAngle;
    }
}
