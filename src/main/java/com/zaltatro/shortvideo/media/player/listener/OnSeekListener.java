/*
 * Callback fired with the EditPlayer that a seek concerns.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

public interface OnSeekListener {
    void onSeek(EditPlayer player);
}
