/*
 * Bundles the per-frame inputs of BaseFilter.draw; each buffer holds four x,y float pairs for a
 * triangle strip.
 */
package com.zaltatro.svplayer;

import java.nio.FloatBuffer;

/**
 * 一帧绘制所需的参数。
 */
public class RenderParam {
    /** 外部纹理（GL_TEXTURE_EXTERNAL_OES）id */
    public int texture;
    /** SurfaceTexture给出的纹理坐标变换矩阵 */
    public float[] textureCoordMatrix = new float[16];
    public FloatBuffer textureCoordBuffer;
    public FloatBuffer vertexCoordBuffer;
}
