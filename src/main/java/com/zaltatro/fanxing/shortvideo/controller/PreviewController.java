/*
 * Contract for a preview panel that attaches to a view, binds to an EditView, and shows playback
 * progress, duration, play state, loading and effects.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

public interface PreviewController extends LifecycleAware {
    void attachView(View view);

    void bindController(EditView editView);

    void setProgress(int positionMs);

    void setDuration(long durationMs);

    void setPlaying(boolean playing);

    void showLoading(boolean show);

    void refreshEffects();

    void onShow();

    void onHide();

    void onBackPressed();

    void release();
}
