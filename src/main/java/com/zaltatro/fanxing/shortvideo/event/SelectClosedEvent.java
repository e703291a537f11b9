package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted to close the topic selection screen.
 */
public class SelectClosedEvent {
}
