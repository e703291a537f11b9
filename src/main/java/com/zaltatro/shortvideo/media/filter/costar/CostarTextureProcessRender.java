/*
 * Renders a texture into a private offscreen framebuffer, sized by initGLResource, and copies the
 * pixels into a buffer the caller supplies. initGLResource must run on the GL thread before any
 * draw. destroyGLResource frees the program, the framebuffer and its texture.
 */
package com.zaltatro.shortvideo.media.filter.costar;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws a texture into a small offscreen framebuffer and reads its RGBA pixels back.
 */
public class CostarTextureProcessRender {
    private final int[] mFrameBuffer = new int[1];
    private final int[] mFrameBufferTexture = new int[1];
    private FullFrameRect mFullFrameRect;
    private final float[] mIdentity = new float[16];
    private int mWidth;
    private int mHeight;

    public void initGLResource(int width, int height) {
        mWidth = width;
        mHeight = height;
        Matrix.setIdentityM(mIdentity, 0);
        OpenGlUtils.createFrameBuffer(width, height, mFrameBuffer, mFrameBufferTexture, 1);
        mFullFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), true);
    }

    /**
     * The vertex and texture buffers are not used: the whole texture is drawn.
     */
    public void onDrawToTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, ByteBuffer output) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        mFullFrameRect.drawFrame(textureId, mIdentity);
        // output needs at least mWidth x mHeight x 4 bytes from position zero; 360x640, for
        // example, fills 921,600 bytes. Its position is reset afterwards so a consumer reads from
        // the start.
        output.clear();
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, output);
        output.position(0);
        // Restores the default framebuffer so later draws go to the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void destroyGLResource() {
        if (mFullFrameRect != null) {
            mFullFrameRect.release(true);
            mFullFrameRect = null;
        }
        OpenGlUtils.releaseFrameBuffer(1, mFrameBuffer, mFrameBufferTexture);
    }
}
