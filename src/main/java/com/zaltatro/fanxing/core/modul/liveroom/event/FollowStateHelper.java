/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.zaltatro.fanxing.core.modul.liveroom.event;

public class FollowStateHelper {
}
