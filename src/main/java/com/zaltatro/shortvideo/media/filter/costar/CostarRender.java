/*
 * onCostarData may be called on any thread. It copies each frame into a private buffer under mLock
 * and asks the view to render. The GL thread then uploads the latest copy into mTexture and draws
 * it full screen. Only the newest frame is kept, so frames that arrive faster than they are drawn
 * are overwritten.
 */
package com.zaltatro.shortvideo.media.filter.costar;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the frames handed over by the recorder (RGBA) in a second GLSurfaceView, for a duet.
 */
public class CostarRender implements CostarDataCallback, GLSurfaceView.Renderer {
    private final GLSurfaceView mGLSurfaceView;
    /**
     * Guards mFrame, mFrameWidth and mFrameHeight, which the caller's thread and the GL thread
     * share.
     */
    private final Object mLock = new Object();
    private ByteBuffer mFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mTexture = -1;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private FullFrameRect mFullFrameRect;
    private final float[] mIdentity = new float[16];

    public CostarRender(Context context, GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
        // The client version must be set before setRenderer. With RENDERMODE_WHEN_DIRTY a frame is
        // drawn only when onCostarData requests one.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onCostarData(ByteBuffer rgba, int width, int height) {
        synchronized (mLock) {
            // Reallocates only when the incoming size changes; a 720x1280 frame, for example,
            // needs 3,686,400 bytes. Frames of the same size reuse the buffer.
            if (mFrame == null || mFrame.capacity() != rgba.capacity()) {
                mFrame = ByteBuffer.allocate(rgba.capacity());
            }
            mFrame.clear();
            // Copies from the start of rgba, then puts its position back to zero so the caller's
            // buffer stays readable from the start.
            rgba.position(0);
            mFrame.put(rgba);
            mFrame.position(0);
            rgba.position(0);
            mFrameWidth = width;
            mFrameHeight = height;
        }
        mGLSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Matrix.setIdentityM(mIdentity, 0);
        mTexture = OpenGlUtils.createTexture();
        mFullFrameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (mLock) {
            // Nothing is drawn until the first frame arrives.
            if (mFrame == null) {
                return;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
            // The upload stays inside the lock so onCostarData cannot overwrite mFrame while it is
            // being read. The texture image is specified again on every frame, so a change of
            // frame size needs no extra step.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mFrameWidth, mFrameHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mFrame);
        }
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        mFullFrameRect.drawFrame(mTexture, mIdentity);
    }
}
