/*
 * Receives a clip delegate's outcome: confirmed range, cancellation, or retry request.
 */
package com.zaltatro.shortvideoapp.module.cutmusic;

public interface CutMusicCallback {

    void onClipConfirmed(long start, long end);

    void onCancel();

    void onRetry();
}
