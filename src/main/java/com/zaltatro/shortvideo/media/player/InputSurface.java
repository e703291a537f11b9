/*
 * Wraps an external (OES) texture as a SurfaceTexture and a Surface, so a decoder renders into the
 * Surface and GL code samples the texture. The constructor and release create and delete a GL
 * texture, so both need the GL context current on the calling thread. Before each draw,
 * updateTexImage latches the newest frame and getTransformMatrix then gives that frame's texture
 * coordinate matrix.
 */
package com.zaltatro.shortvideo.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * A Surface a decoder renders into, backed by an external texture of the current GL context.
 */
public class InputSurface {
    private final int mTextureId;
    private final SurfaceTexture mSurfaceTexture;
    private final Surface mSurface;

    public InputSurface() {
        mTextureId = OpenGlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void updateTexImage() {
        mSurfaceTexture.updateTexImage();
    }

    public void getTransformMatrix(float[] matrix) {
        mSurfaceTexture.getTransformMatrix(matrix);
    }

    /**
     * Releases the Surface before the SurfaceTexture it was built on, then deletes the texture.
     */
    public void release() {
        mSurface.release();
        mSurfaceTexture.release();
        OpenGlUtils.deleteTexture(mTextureId);
    }
}
