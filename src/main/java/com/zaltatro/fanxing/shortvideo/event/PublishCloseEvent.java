package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted to close the publish screen.
 */
public class PublishCloseEvent {
}
