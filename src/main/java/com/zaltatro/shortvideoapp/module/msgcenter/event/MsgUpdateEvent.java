package com.zaltatro.shortvideoapp.module.msgcenter.event;

/**
 * Posted when a new message has been put into the message centre's cache.
 */
public class MsgUpdateEvent {
}
