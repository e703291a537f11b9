/*
 * The callback side of PlayControl: a registered page is handed the controller that asked it to
 * stop.
 */
package com.zaltatro.shortvideoapp.module.player.control;

/**
 * A page that plays video and stops when another one asks it to.
 */
public interface PlayMember {
    void onAskStop(PlayControl playControl);
}
