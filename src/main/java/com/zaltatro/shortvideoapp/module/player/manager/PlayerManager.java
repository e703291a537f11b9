/*
 * A single shared instance whose release passes straight to OpusPlaylist's reset; call it only
 * when no screen still reads that playlist.
 */
package com.zaltatro.shortvideoapp.module.player.manager;

import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;

/**
 * Releases the player state shared across screens when the main frame goes away.
 */
public class PlayerManager {

    private static final PlayerManager instance = new PlayerManager();

    public static PlayerManager getInstance() {
        return instance;
    }

    public void release() {
        OpusPlaylist.getInstance().reset();
    }
}
