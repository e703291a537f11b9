/*
 * Abstract base for GL filters. A subclass gets a surface size and the MediaEffectAPI in init,
 * then its parameters as a BaseParam, then one processData call per frame, and destroy at the end.
 * The protected fields are shared state that subclasses fill in.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;

/**
 * A GL filter of the effect chain: it is set up for a surface size, takes its parameters and
 * processes each frame's MediaData in place.
 */
public abstract class BaseFilter {
    protected int mFilterType;
    protected BaseParam mBaseParam;
    protected boolean mIsInit;
    protected boolean mParamIsSet;
    protected int mTextureWidth;
    protected int mTextureHeight;
    protected MediaEffectAPI mMediaEffectAPI;
    protected int mFBOLen;
    protected int[] mFramebuffers;
    protected int[] mFramebufferTextures;
    /**
     * Two input slots, each holding a texture id that starts at -1, or a byte array.
     */
    protected TextureDataInput[] mTextureDataInput = {new TextureDataInput(), new TextureDataInput()};

    public static class TextureDataInput {
        public int textureID = -1;
        public byte[] data;
    }

    public abstract void init(int surfaceWidth, int surfaceHeight, MediaEffectAPI mediaEffectAPI);

    public abstract void updateParam(BaseParam baseParam);

    public abstract BaseParam getParam();

    public abstract void setTextureSize(int textureWidth, int textureHeight);

    public abstract void processData(MediaData mediaData);

    public abstract void destroy();
}
