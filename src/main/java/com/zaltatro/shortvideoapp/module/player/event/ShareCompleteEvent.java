package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted when a WeChat share comes back, whatever its outcome; the outcome itself goes out as a
 * ShareEvent just before.
 */
public class ShareCompleteEvent {
}
