package com.zaltatro.shortvideoapp.common.event;

/**
 * Event without data: the user's works changed (published, deleted), so opus lists reload.
 */
public class RefreshOpusEvent {
}
