package com.zaltatro.shortvideo.media.record.entity;

/**
 * A DJ effect material, as the audio process builder keeps it.
 */
public class SVDJMaterailMessage {
}
