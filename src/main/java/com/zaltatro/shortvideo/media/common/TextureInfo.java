/*
 * Plain holder with no behaviour; mTextureID stays -1 until a texture is set.
 */
package com.zaltatro.shortvideo.media.common;

/**
 * A GL texture and its size; mRotateAngle is the clockwise turn (degrees) that shows it upright.
 */
public class TextureInfo {
    public int mTextureID = -1;
    public int mTextureWidth;
    public int mTextureHeight;
    public int mRotateAngle;
}
