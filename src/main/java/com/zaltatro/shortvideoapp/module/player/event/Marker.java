/*
 * Declares an empty class with no fields or methods, only a type.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class Marker {
}
