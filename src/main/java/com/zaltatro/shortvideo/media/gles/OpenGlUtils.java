/*
 * Static helpers with no state. They cover direct float buffers, texture and framebuffer creation
 * with linear filtering and edge clamping, uploads from bitmaps and files, and in-place arithmetic
 * on quads. Every GL call needs a current context on the calling thread. The quad helpers take
 * eight floats in VERTEX_COORD's corner order and change the array they are given.
 */
package com.zaltatro.shortvideo.media.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the media module: textures, framebuffers, float buffers, and the vertex
 * arithmetic of quads held as {x0,y0, x1,y1, x2,y2, x3,y3} in device coordinates (-1..1).
 */
public class OpenGlUtils {
    private static final String TAG = "OpenGlUtils";

    /**
     * Corner order is bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] VERTEX_COORD = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Matches VERTEX_COORD corner for corner, with v = 0 at the bottom.
     */
    public static final float[] TEXTURE_COORD = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Built when the class loads and shared by every caller, so moving a buffer's position affects
     * everyone who uses it.
     */
    public static final FloatBuffer TEXTURECOORD_BUFFER = createFloatBuffer(TEXTURE_COORD);
    public static final FloatBuffer VERTEXCOORD_BUFFER = createFloatBuffer(VERTEX_COORD);

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float in native byte order, allocated direct, as GL vertex pointers
        // expect.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    /**
     * buffer must have room for coords.length floats, or put throws BufferOverflowException.
     */
    public static void updateFloatBuffer(FloatBuffer buffer, float[] coords) {
        buffer.clear();
        buffer.put(coords);
        buffer.position(0);
    }

    public static void checkGlError(String op) {
        // Reads only one pending error per call. The code is logged in hex, so error 1282 appears
        // as 0x502.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            SVLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int createTexture() {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Leaves the new texture bound to target; the upload that follows in loadTexture and
        // createTexture(width, height) depends on this.
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping to the edge lets textures whose sizes are not powers of two work under GLES
        // 2.0.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * An empty RGBA texture of the given size.
     */
    public static int createTexture(int width, int height) {
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        // Null data only allocates storage; the contents stay undefined until something is drawn
        // into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return texture;
    }

    public static void deleteTexture(int texture) {
        // Ids of zero or below, such as an unset -1, are ignored.
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /**
     * Uploads the bitmap into usedTexId, or into a new texture when usedTexId is -1; returns the
     * texture id.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        // With a reused id, the image is replaced in place and the texture's size follows the
        // bitmap.
        int texture = usedTexId;
        if (texture == -1) {
            texture = createTexture(GLES20.GL_TEXTURE_2D);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    public static boolean loadTexture(Bitmap bitmap, TextureInfo textureInfo) {
        if (bitmap == null || bitmap.isRecycled() || textureInfo == null) {
            return false;
        }
        textureInfo.mTextureID = loadTexture(bitmap, -1);
        textureInfo.mTextureWidth = bitmap.getWidth();
        textureInfo.mTextureHeight = bitmap.getHeight();
        return true;
    }

    /**
     * Decodes the picture at path, no larger than about maxWidth x maxHeight, into a texture.
     */
    public static boolean loadTexture(String path, TextureInfo textureInfo, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while halving once more would still keep both sides at or above
        // the limits; limits of zero or less turn this off. For example, 4000x3000 with 1000x1000
        // limits reaches sample 2. At sample 4 the height would be 750, below 1000, so it stops
        // and decodes at 2000x1500.
        while (maxWidth > 0 && maxHeight > 0
                && options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        boolean loaded = loadTexture(bitmap, textureInfo);
        // Once uploaded, the pixels live in the texture, so the bitmap is recycled whether or not
        // the upload succeeded.
        if (bitmap != null) {
            bitmap.recycle();
        }
        return loaded;
    }

    public static void createFrameBuffer(int width, int height, int[] frameBuffers, int[] frameBufferTextures, int count) {
        // Both arrays need at least count slots, and every framebuffer gets the same size.
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        for (int i = 0; i < count; i++) {
            frameBufferTextures[i] = createTexture(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // Unbinds both so later draws are not sent into the last framebuffer created.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static void releaseFrameBuffer(int count, int[] frameBuffers, int[] frameBufferTextures) {
        GLES20.glDeleteTextures(count, frameBufferTextures, 0);
        GLES20.glDeleteFramebuffers(count, frameBuffers, 0);
    }

    /**
     * Easing of percent (0..1): 3 slows down towards the end, 4 speeds up from the start, any
     * other type is linear.
     */
    public static float GetCurve(int type, float percent) {
        // At percent 0.5, type 3 gives about 0.707, type 4 about 0.293, and any other type 0.5.
        // Every type maps 0 to 0 and 1 to 1.
        switch (type) {
            case 3:
                return (float) Math.sin(percent * Math.PI / 2);
            case 4:
                return 1 - (float) Math.cos(percent * Math.PI / 2);
            default:
                return percent;
        }
    }

    /**
     * Shrinks the full-screen quad so that an image of imageWidth x imageHeight keeps its aspect
     * ratio on a surfaceWidth x surfaceHeight surface.
     */
    public static void GetSameRatioVertexCoord(float surfaceWidth, float surfaceHeight, float imageWidth, float imageHeight, float[] coord) {
        // Leaves coord unchanged when any size is zero or negative, so there is no division by
        // zero.
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float surfaceRatio = surfaceWidth / surfaceHeight;
        float imageRatio = imageWidth / imageHeight;
        float scaleX = 1;
        float scaleY = 1;
        // An image wider than the surface shrinks y; otherwise x shrinks. A 1920x1080 image on a
        // 1080x1920 surface, for example, gives ratios 0.5625 and 1.778, so scaleY is 0.316 and
        // the quad spans y -0.316..0.316 at full width.
        if (imageRatio > surfaceRatio) {
            scaleY = surfaceRatio / imageRatio;
        } else {
            scaleX = imageRatio / surfaceRatio;
        }
        for (int i = 0; i < 8; i += 2) {
            coord[i] *= scaleX;
            coord[i + 1] *= scaleY;
        }
    }

    /**
     * Scales the quad about its centre so that it is width wide, keeping its aspect ratio.
     */
    public static void ScaleVertexCoord(float[] coord, float width) {
        // The width is measured along the bottom edge, x1 - x0.
        float currentWidth = coord[2] - coord[0];
        if (currentWidth == 0) {
            return;
        }
        float scale = width / currentWidth;
        float centerX = (coord[0] + coord[2]) / 2;
        float centerY = (coord[1] + coord[5]) / 2;
        for (int i = 0; i < 8; i += 2) {
            // Both axes use the same factor. Width 1 on a quad spanning -1..1 gives scale 0.5, so
            // the quad spans -0.5..0.5 around centre 0.
            coord[i] = centerX + (coord[i] - centerX) * scale;
            coord[i + 1] = centerY + (coord[i + 1] - centerY) * scale;
        }
    }

    /**
     * Moves the quad so that its left edge (axis 1) or its bottom edge (axis 2) is at position.
     */
    public static void MoveToVertexCoord(float[] coord, float position, int axis) {
        // Any axis other than 2 moves x. Corner 0 is the reference: with x0 at -1 and position
        // 0.2, every x gains 1.2.
        int offset = axis == 2 ? 1 : 0;
        float delta = position - coord[offset];
        for (int i = offset; i < 8; i += 2) {
            coord[i] += delta;
        }
    }
}
