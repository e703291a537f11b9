package com.zaltatro.shortvideoapp.common.event;

/**
 * Posted when the navigation bar height is known or changes; the new height is in
 * GlobalSettings.errorCount.
 */
public class NavigationBarChangedEvent {
}
