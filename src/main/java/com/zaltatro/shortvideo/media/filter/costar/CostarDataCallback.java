/*
 * Called once per frame; the buffer holds width times height times four bytes.
 */
package com.zaltatro.shortvideo.media.filter.costar;

import java.nio.ByteBuffer;

/**
 * Receives the RGBA pixels (width x height) of each preview frame, for the duet view.
 */
public interface CostarDataCallback {
    void onCostarData(ByteBuffer rgba, int width, int height);
}
