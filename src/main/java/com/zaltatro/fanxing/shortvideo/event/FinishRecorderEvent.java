package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted to close any open recorder screen.
 */
public class FinishRecorderEvent {
}
