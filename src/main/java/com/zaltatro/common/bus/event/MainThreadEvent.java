package com.zaltatro.common.bus.event;

/**
 * Posted when screens should refresh their controls on the main thread.
 */
public class MainThreadEvent {
}
