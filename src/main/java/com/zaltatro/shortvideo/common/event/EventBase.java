/*
 * Empty event type; AbsFragmentActivity's handler for it does nothing.
 */
package com.zaltatro.shortvideo.common.event;

public final class EventBase {
}
