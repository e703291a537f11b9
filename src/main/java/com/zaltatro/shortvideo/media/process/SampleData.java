/*
 * A mutable frame record. AbstractTextureMoiveEncoder.encodeFrame reads only its texture id, its
 * 16-float transform and its time.
 */
package com.zaltatro.shortvideo.media.process;

/**
 * One frame to encode: its texture and transform, its size and crop, and its time (ns).
 */
public class SampleData {
    public long mAndoridPtsNanos;
    public int mTextureId;
    public float[] mTransform = new float[16];
    public int mWidth;
    public int mHeight;
    public int mClipWidth;
    public int mClipHeight;
}
