/*
 * Marks an item that can report whether it is still valid.
 */
package com.zaltatro.shortvideo.common.frame;

public interface FrameItem {
    boolean isValid();
}
