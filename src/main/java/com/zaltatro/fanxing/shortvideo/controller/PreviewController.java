package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

/**
 * Preview playback bound to a view and to an edit view.
 */
public interface PreviewController extends ApmBean {
    void startPreview();

    void setPosition(int i);

    void setDuration(long j);

    void attachView(View view);

    void setEditView(EditView editView);

    void setLooping(boolean z);

    void stopPreview();

    void setMute(boolean z);
}
