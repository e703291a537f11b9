package com.zaltatro.shortvideoapp.common.host;

/**
 * Marks a shared model that a Host hands out by type through getService.
 */
public interface ServiceMarker {
}
