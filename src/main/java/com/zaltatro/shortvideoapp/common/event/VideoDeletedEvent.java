package com.zaltatro.shortvideoapp.common.event;

/**
 * Posted after the server has deleted one of the user's own videos.
 */
public class VideoDeletedEvent {
}
