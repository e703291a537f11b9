/*
 * Holds one full-screen textured-quad program and an identity matrix. init builds them and must
 * run on the GL thread, with a current context, before any onDrawFrame.
 */
package com.zaltatro.shortvideo.media.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;

/**
 * Draws a 2D texture over the whole screen (framebuffer 0).
 */
public class ImageInputRender {
    private FullFrameRect mFullFrameRect;
    private final float[] mIdentity = new float[16];

    public void init() {
        Matrix.setIdentityM(mIdentity, 0);
        mFullFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), true);
    }

    public void onDrawFrame(int textureId, int width, int height) {
        // Binding framebuffer 0 sends this draw to the window surface, even if an earlier pass
        // left an offscreen framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        mFullFrameRect.drawFrame(textureId, mIdentity);
    }
}
