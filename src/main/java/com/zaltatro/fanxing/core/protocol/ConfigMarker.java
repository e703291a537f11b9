/*
 * Empty marker interface; it declares nothing for implementers.
 */
package com.zaltatro.fanxing.core.protocol;

public interface ConfigMarker {
}
