/*
 * Draws one external (OES) texture, such as a decoder frame from a SurfaceTexture, as a full quad
 * onto the surface whose GL context is current. init compiles and links the program and caches its
 * attribute and uniform locations. draw then binds the texture from a RenderParam, applies its 4x4
 * texture-coordinate matrix in the vertex shader and draws a four-vertex triangle strip. destroy
 * frees the program. Every call must run on the thread that owns the context, and init must come
 * before draw.
 */
package com.zaltatro.svplayer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.svplayer.log.PlayerLog;

/**
 * 把外部纹理按变换矩阵原样画到当前Surface上。
 */
public class BaseFilter {

    private static final String TAG = "BaseFilter";

    /**
     * Positions pass through unchanged, while texture coordinates are multiplied by uTexMatrix so
     * the SurfaceTexture transform, such as a flip or crop, is applied per vertex.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external line first; a plain sampler2D cannot
     * read an external texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private int program;
    private int positionLoc;
    private int textureCoordLoc;
    private int texMatrixLoc;
    /**
     * Set in init; when true, every draw starts by filling the surface with opaque black.
     */
    private boolean clearBeforeDraw;

    /**
     * @param clear 每帧绘制前是否清屏
     */
    public void init(int width, int height, boolean clear) {
        clearBeforeDraw = clear;
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is logged and init carries on, so no exception reaches the caller.
        if (status[0] != GLES20.GL_TRUE) {
            PlayerLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // The shaders are only flagged for deletion here; GL frees them when the program that
        // holds them is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // The locations are looked up once and reused by every draw.
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * Creates and compiles one shader. A compile error is logged and the id is still returned, so
     * the failure surfaces again at link time.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            PlayerLog.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * param must carry a texture id, a 16-float matrix and two FloatBuffers with at least four x,y
     * pairs each, because two components per vertex and four vertices are read.
     */
    public void draw(RenderParam param) {
        if (clearBeforeDraw) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, param.texture);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, param.textureCoordMatrix, 0);
        // The buffer is rewound to 0 because glVertexAttribPointer reads from its current
        // position.
        param.vertexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, param.vertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        param.textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, param.textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        // Four vertices drawn as a strip make two triangles, which together form one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Arrays, texture and program are unbound afterwards, so other GL code sharing the context
        // starts from a neutral state.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Zero marks "no program", so a second destroy does nothing.
     */
    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
