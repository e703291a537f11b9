/*
 * Builds a GL program from vertex and fragment shader source in the calling thread's current GL
 * context. On any compile or link failure it logs the GL info log and returns 0, so callers must
 * test for 0 before use.
 */
package com.zaltatro.shortvideo.media.common;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

public class OpenGLUtils {
    private static final String TAG = "OpenGLUtils";

    /**
     * Compiles and links the two shaders; 0 when either fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // 0 is never a valid GL shader or program name, which is why it doubles as the failure
        // value.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Once linked, the shaders are no longer needed. While they are still attached, GL only
        // marks them for deletion, and they go away with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] == 0) {
            MediaEffectLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The failed shader is deleted before returning 0.
        if (compiled[0] == 0) {
            MediaEffectLog.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
