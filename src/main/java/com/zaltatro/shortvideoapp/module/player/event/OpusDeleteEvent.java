package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted when the user confirms deleting one of their own opuses.
 */
public class OpusDeleteEvent {
}
