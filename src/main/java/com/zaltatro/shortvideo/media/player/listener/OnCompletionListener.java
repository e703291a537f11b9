/*
 * Callback telling a listener that an EditPlayer finished playback.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

public interface OnCompletionListener {
    void onCompletion(EditPlayer player);
}
