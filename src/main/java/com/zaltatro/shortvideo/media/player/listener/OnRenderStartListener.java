/*
 * Callback fired when an EditPlayer starts rendering.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

public interface OnRenderStartListener {
    void onRenderStart(EditPlayer player);
}
