/*
 * Lets a record manager's user register for MVController events: preparation, first rendered
 * frame, recording start, completion, seek completion, errors, info and surface changes. Each
 * setter takes the matching MVController listener type; what triggers them lies in MVController.
 */
package com.zaltatro.shortvideo.media.api.record;

import com.zaltatro.shortvideo.media.record.MVController;

/**
 * The MVController events a record manager passes on to its user.
 */
public interface IRecordCallback {
    void setOnPreparedListener(MVController.OnPreparedListener listener);

    void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener listener);

    void setOnStartRecordListener(MVController.OnStartRecordListener listener);

    void setOnCompletionListener(MVController.OnCompletionListener listener);

    void setOnSeekCompletion(MVController.OnSeekCompletionListener listener);

    void setOnErrorListener(MVController.OnErrorListener listener);

    void setOnInfoListener(MVController.OnInfoListener listener);

    void setSurfaceChangedListener(MVController.OnSurfaceChangedListener listener);
}
