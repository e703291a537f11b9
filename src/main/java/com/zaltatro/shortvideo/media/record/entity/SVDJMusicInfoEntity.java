package com.zaltatro.shortvideo.media.record.entity;

/**
 * The song of a DJ effect, as the audio process builder keeps it.
 */
public class SVDJMusicInfoEntity {
}
