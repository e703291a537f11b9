/*
 * Holds one timed quad as public fields with no checks; each set of four edges is read as one
 * rectangle.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * Where one lyric block is drawn (vertex coordinates, -1..1), which part of the row texture it
 * shows (texture coordinates, 0..1), and when (ms).
 */
public class CoordInfo {
    public long mStartTime;
    public long mEndTime;
    public float mVertexCoordLeft;
    public float mVertexCoordRight;
    public float mVertexCoordTop;
    public float mVertexCoordDown;
    public float mTextureCoordLeft;
    public float mTextureCoordRight;
    public float mTextureCoordTop;
    public float mTextureCoordDown;

    /**
     * Copies all ten fields from other into this instance, one by one. Afterwards the two share
     * nothing, because every field is a primitive. Passing a null other throws
     * NullPointerException.
     */
    public void copyValueFrom(CoordInfo other) {
        mStartTime = other.mStartTime;
        mEndTime = other.mEndTime;
        mVertexCoordLeft = other.mVertexCoordLeft;
        mVertexCoordRight = other.mVertexCoordRight;
        mVertexCoordTop = other.mVertexCoordTop;
        mVertexCoordDown = other.mVertexCoordDown;
        mTextureCoordLeft = other.mTextureCoordLeft;
        mTextureCoordRight = other.mTextureCoordRight;
        mTextureCoordTop = other.mTextureCoordTop;
        mTextureCoordDown = other.mTextureCoordDown;
    }
}
