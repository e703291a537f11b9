package com.zaltatro.shortvideo.media.utils;

import android.opengl.GLES11Ext;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class OpenGLUtils {

    /**
     * A new external (OES) texture, for a camera or decoder SurfaceTexture.
     */
    public static int getExternalOESTextureID() {
        return OpenGlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
