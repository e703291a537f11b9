/*
 * Callback reporting a changed speed factor.
 */
package com.zaltatro.shortvideoapp.module.ugc;

public interface SeekListener {
    void onSpeedChanged(float speedFactor);
}
