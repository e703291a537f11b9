/*
 * Creates a GL external texture wrapped in a SurfaceTexture and a Surface, so a decoder can render
 * frames into it and a GL renderer can sample them. The order is: setup on the GL thread, hand
 * getSurface to the producer, then for each frame call updateTexImage and getTransformMatrix
 * before drawing with getTextureId, for example through BaseFilter. release tears everything down
 * in reverse order.
 */
package com.zaltatro.svplayer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * 解码器输出的Surface，背后是一个外部纹理。setup 须在GL线程上、上下文为当前时调用。
 */
public class InputSurface {

    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public void setup() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures have no mipmaps and accept only clamp-to-edge wrapping, hence linear
        // filtering and CLAMP_TO_EDGE.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Latches the newest frame into the texture. It must run on the thread whose context owns the
     * texture, and surfaceTexture is null before setup and after release.
     */
    public void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    /**
     * Fills a 16-float matrix for the frame latched by the last updateTexImage, the form
     * RenderParam.textureCoordMatrix expects.
     */
    public void getTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    /**
     * Releases the Surface before its SurfaceTexture and deletes the texture last. The fields are
     * nulled or zeroed, so repeat calls do nothing. The texture delete needs the GL context
     * current.
     */
    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
