/*
 * Supplies the MediaExtractors for one media. VideoLoad.createPlayInfo selects a track on each and
 * releases any extractor without a matching track, and either getter may fail with IOException.
 */
package com.zaltatro.shortvideo.media.player;

import android.media.MediaExtractor;

import java.io.IOException;

/**
 * A media to play: it makes the extractors the player reads its video and audio from (the same
 * extractor may serve both).
 */
public interface IMediaSource {
    MediaExtractor getVideoExtractor() throws IOException;

    MediaExtractor getAudioExtractor() throws IOException;
}
