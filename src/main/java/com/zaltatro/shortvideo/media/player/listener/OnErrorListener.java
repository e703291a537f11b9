/*
 * Callback reporting an EditPlayer error as two integer codes; it returns a boolean.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

public interface OnErrorListener {
    boolean onError(EditPlayer player, int what, int extra);
}
