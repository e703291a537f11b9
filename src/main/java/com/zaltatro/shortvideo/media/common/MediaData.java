/*
 * Mutable per-frame carrier handed to the filter managers' processData calls. CopyInstance
 * snapshots one frame's state into another, reused object.
 */
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.effect.FaceDetectResult;

/**
 * One frame on its way through the GL effect chain: its texture(s), size, transform and faces.
 */
public class MediaData {
    public int mTextureId = -1;
    public int mTextureId1 = -1;
    public int mOutputTexture = -1;
    public boolean mIsOESTexture;
    public int mWidth;
    public int mHeight;
    public int mRotateAngle;
    public int mSourceIndex;
    public long mTimestampMs;
    /**
     * Each matrix is 16 floats, copied by value in CopyInstance.
     */
    public float[] mTransform = new float[16];
    public float[] mTransform1 = new float[16];
    public int mDataCoordTransformType;
    public int mCurrentFaceCount;
    public FaceDetectResult[] mFaceDetectResult;

    public void CopyInstance(MediaData other) {
        mTextureId = other.mTextureId;
        mTextureId1 = other.mTextureId1;
        mOutputTexture = other.mOutputTexture;
        mIsOESTexture = other.mIsOESTexture;
        mWidth = other.mWidth;
        mHeight = other.mHeight;
        mRotateAngle = other.mRotateAngle;
        mSourceIndex = other.mSourceIndex;
        mTimestampMs = other.mTimestampMs;
        // The matrices are copied into this object's own arrays, mTransform.length entries each,
        // so other's arrays must be at least that long; later changes to other's matrices don't
        // reach this copy.
        System.arraycopy(other.mTransform, 0, mTransform, 0, mTransform.length);
        System.arraycopy(other.mTransform1, 0, mTransform1, 0, mTransform1.length);
        mDataCoordTransformType = other.mDataCoordTransformType;
        mCurrentFaceCount = other.mCurrentFaceCount;
        // The face results are shared by reference, not copied.
        mFaceDetectResult = other.mFaceDetectResult;
    }
}
