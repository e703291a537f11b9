/*
 * An empty marker class with no fields or methods.
 */
package com.zaltatro.fanxing.shortvideo.marker;

public class ShortVideoMarker {
}
