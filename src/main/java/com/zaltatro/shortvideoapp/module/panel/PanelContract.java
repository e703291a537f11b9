/*
 * Groups the recorder's panel types, with PanelHost as an empty marker for the screen that shows
 * them.
 */
package com.zaltatro.shortvideoapp.module.panel;

/**
 * The panels of the recorder (music, effects, filters ...) and the screen that shows them.
 */
public interface PanelContract {

    interface PanelHost {
    }
}
