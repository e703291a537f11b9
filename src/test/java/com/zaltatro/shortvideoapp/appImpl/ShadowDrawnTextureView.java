package com.zaltatro.shortvideoapp.appImpl;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's renderer for the tests (robolectric.properties names it): a device draws an attached
 * TextureView in its first frame, which makes the view's SurfaceTexture and tells its listener that
 * the surface is available (TextureView#getTextureLayer). Robolectric has no renderer, so here the
 * surface comes in the frame after the view is attached; TextureView's own detach releases it.
 */
@Implements(TextureView.class)
public class ShadowDrawnTextureView extends ShadowTextureView {
    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.post(() -> {
            if (view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                SurfaceTexture surface = new SurfaceTexture(false);
                ReflectionHelpers.setField(TextureView.class, view, "mSurface", surface);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    /**
     * A TextureView is drawn as a hardware layer; the host draws in software, where View#draw takes
     * that layer for an opaque drawing cache that nothing fills, which blanked out the ground under
     * the view. A device draws the texture, empty until a frame comes, so here the view has no layer.
     */
    @Implementation
    protected int getLayerType() {
        return View.LAYER_TYPE_NONE;
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
