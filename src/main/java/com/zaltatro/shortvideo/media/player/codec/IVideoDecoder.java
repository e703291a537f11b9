/*
 * Adds to IDecoder the picture's width, height and rotation angle, and reinitCodec, which takes a
 * given extractor track.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaExtractor;

/**
 * A video stream of the edit player, with its picture size and turn.
 */
public interface IVideoDecoder extends IDecoder {
    int getWidth();

    int getHeight();

    int getRotateAngle();

    void reinitCodec(MediaExtractor extractor, int trackIndex);
}
