/*
 * Tiles the input frame into several horizontal strips stacked in an offscreen framebuffer sized
 * by the surface dimensions in the parameters. init compiles a pass-through shader pair and looks
 * up its locations. updateParam copies the new parameters and rebuilds the single framebuffer
 * whenever the surface size changes. processData picks a per-source entry by
 * mediaData.mSourceIndex, draws the frame once per strip, and replaces the frame's texture and
 * size with the framebuffer's. init and updateParam must both run before processData draws
 * anything.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.OpenGLUtils;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

public class SplitScreenFilter extends BaseFilter {
    private final String TAG = SplitScreenFilter.class.getSimpleName();

    /**
     * Passes positions through unchanged and forwards the texture coordinate.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Samples the texture as is; the whole split effect comes from the quad geometry and the
     * per-strip viewports.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Surface size last taken from the parameters; it stays 0 until the first updateParam, and any
     * change rebuilds the framebuffer.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;

    /**
     * Reused quad buffer, rewritten on every render with aspect-filling vertices.
     */
    private FloatBuffer mVertexCoordBuffer;

    public SplitScreenFilter() {
        mFilterType = 111;
        mVertexCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);
        // mBaseParam starts as a SplitScreenParam so updateParam and getParam can always cast it.
        mBaseParam = new SplitScreenParam();
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        // A null argument is ignored, and mParamIsSet is left unchanged.
        if (null != baseParam) {
            ((SplitScreenParam) mBaseParam).copyValueFrom((SplitScreenParam) baseParam);

            boolean needUpdate = false;
            // Compares against the values just copied in; on a change the old framebuffer is
            // released and the new size stored.
            if (mSurfaceWidth != ((SplitScreenParam) mBaseParam).mSurfaceWidth
                    || mSurfaceHeight != ((SplitScreenParam) mBaseParam).mSurfaceHeight) {
                needUpdate = true;
                mSurfaceWidth = ((SplitScreenParam) mBaseParam).mSurfaceWidth;
                mSurfaceHeight = ((SplitScreenParam) mBaseParam).mSurfaceHeight;
                if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
                    OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                    mFBOLen = 0;
                    mFramebuffers = null;
                    mFramebufferTextures = null;
                }
            }
            if (needUpdate) {
                // The arrays are null only after a release or before the first update, so exactly
                // one framebuffer and texture are created at the new size; an unchanged size keeps
                // the existing ones.
                if (mFramebuffers == null && mFramebufferTextures == null) {
                    mFBOLen = 1;
                    mFramebuffers = new int[mFBOLen];
                    mFramebufferTextures = new int[mFBOLen];
                    OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
                }
            }

            mParamIsSet = true;
        }
    }

    @Override
    public BaseParam getParam() {
        // Returns a new object filled by copyValueFrom rather than mBaseParam itself.
        SplitScreenParam param = new SplitScreenParam();
        param.copyValueFrom((SplitScreenParam) mBaseParam);
        return param;
    }

    @Override
    public void init(int surfaceWidth, int surfaceHeight, MediaEffectAPI mediaEffectAPI) {
        // Bad arguments leave mIsInit false, so processData logs and returns for every frame.
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || mediaEffectAPI == null) {
            return;
        }
        mTextureWidth = surfaceWidth;
        mTextureHeight = surfaceHeight;
        mMediaEffectAPI = mediaEffectAPI;
        // Compiling and the location lookups need a current GL context on the calling thread.
        mGLProgId = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");

        // Both input slots are reset to texture id -1 with no data.
        mTextureDataInput[0].textureID = -1;
        mTextureDataInput[0].data = null;
        mTextureDataInput[1].textureID = -1;
        mTextureDataInput[1].data = null;

        mIsInit = true;
    }

    @Override
    public void setTextureSize(int textureWidth, int textureHeight) {
        // Only records the size; the framebuffer's size still follows mSurfaceWidth and
        // mSurfaceHeight from the parameters.
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);

        if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }
        // Zeroing the size makes the next updateParam with any non-zero size create a fresh
        // framebuffer.
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mIsInit = false;
    }

    /**
     * Fits the input to one strip by scaling the quad past clip space on the axis with spare room,
     * a cover-style crop. Surface 720x1280 with 3 strips gives a strip of 720x427 (ratio 1.686); a
     * 1280x720 input (ratio 1.778) takes the else branch, so u = 1.778 * 427/720 ≈ 1.054, v = 1,
     * and the sides are cropped.
     */
    private int renderSplitScreen(int inputTextureId, float inputWidth, float inputHeight,
                                  float columnCount,
                                  float anchorPointX, float anchorPointY, float scale) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        float datumPlaneWidth = mSurfaceWidth;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1280/3 = 426.67 becomes 427.
        float datumPlaneHeight = (int) (mSurfaceHeight / columnCount + 0.5);
        float u = 1.0f, v = 1.0f;
        if ((datumPlaneWidth / datumPlaneHeight) > (inputWidth / inputHeight)) {
            v = (inputHeight / inputWidth) * (datumPlaneWidth / datumPlaneHeight);
        } else {
            u = (inputWidth / inputHeight) * (datumPlaneHeight / datumPlaneWidth);
        }
        float vertex[] = new float[]{
                -u, -v,
                u, -v,
                -u, v,
                u, v
        };
        OpenGlUtils.updateFloatBuffer(mVertexCoordBuffer, vertex);

        GLES20.glUseProgram(mGLProgId);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        // Viewport origins are at y = i*stripHeight, so with GL's bottom-left origin the strips
        // stack upward: 0, 427 and 854 for the example above.
        for (int i = 0; i < columnCount; i++) {
            GLES20.glViewport(0, (int) (i * datumPlaneHeight), mSurfaceWidth, (int) datumPlaneHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        // Restores the GL state and unbinds the framebuffer, so later drawing targets the default
        // framebuffer.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The framebuffer texture becomes the frame's new texture in processData.
        return mFramebufferTextures[0];
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }
        // Until parameters arrive, frames pass through untouched.
        if (!mParamIsSet) {
            return;
        }
        int columnCount = 0;
        int anchorPointX = 0;
        int anchorPointY = 0;
        float scale = 1.0f;
        SplitScreenParam param = ((SplitScreenParam) mBaseParam);
        int size = param.mSplitScreenInternalParamList.size();
        if (size > 0) {
            // Only an in-range index selects an entry; with 2 entries source 1 uses entry 1, while
            // source 2 leaves columnCount at 0 and the frame passes through.
            if (mediaData.mSourceIndex >= 0 && mediaData.mSourceIndex < size) {
                SplitScreenParam.SplitScreenInternalParam internalParam = param.mSplitScreenInternalParamList.get(mediaData.mSourceIndex % size);
                columnCount = internalParam.partCount;
                anchorPointX = internalParam.anchorPointX;
                anchorPointY = internalParam.anchorPointY;
                scale = internalParam.scale;
            }
        }
        // A zero strip count or a scale below 1 skips rendering and leaves the frame unchanged.
        if (columnCount <= 0 || scale < 1.0f) {
            return;
        }
        OpenGlUtils.checkGlError(TAG + " processData begin");

        mediaData.mTextureId = renderSplitScreen(mediaData.mTextureId,
                mediaData.mWidth, mediaData.mHeight,
                columnCount,
                anchorPointX, anchorPointY, scale);
        // Downstream filters now see the framebuffer's size instead of the input size.
        mediaData.mWidth = mSurfaceWidth;
        mediaData.mHeight = mSurfaceHeight;

        OpenGlUtils.checkGlError(TAG + " processData end");
    }
}
