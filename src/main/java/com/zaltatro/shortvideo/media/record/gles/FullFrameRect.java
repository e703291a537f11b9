package com.zaltatro.shortvideo.media.record.gles;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a Texture2dProgram.
 */
public class FullFrameRect {
    private static final FloatBuffer VERTEX_BUFFER = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program, boolean unused) {
        mProgram = program;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(texMatrix, VERTEX_BUFFER, OpenGlUtils.TEXTURECOORD_BUFFER, textureId);
    }

    /**
     * Releases the program when doEglCleanup is set (the context is still current).
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }
}
