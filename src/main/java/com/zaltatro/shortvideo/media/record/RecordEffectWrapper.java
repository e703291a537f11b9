/*
 * A thin subclass with no state of its own; every feature belongs to PreviewRender. The only
 * addition reuses filterSwitch by naming the same image and strength twice with a last argument of
 * 1.0.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The record screen's effect side: PreviewRender (filters, beauty, duet data) under the name the
 * record manager uses.
 */
public class RecordEffectWrapper extends PreviewRender {

    public RecordEffectWrapper(Context context, MVController controller, GLSurfaceView glSurfaceView) {
        super(context, controller, glSurfaceView);
    }

    /**
     * One filter at the given strength, with no blend to a second one.
     */
    public void filterSetOnlyOne(String imagePath, float value) {
        filterSwitch(imagePath, value, imagePath, value, 1.0f);
    }
}
