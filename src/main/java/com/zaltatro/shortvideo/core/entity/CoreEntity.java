/*
 * Immutable holder of one int position, fixed in the constructor and read back through getIndex.
 */
package com.zaltatro.shortvideo.core.entity;

/**
 * 截图分享中选中的一项，index 为其位置。
 */
public class CoreEntity {

    private final int index;

    public CoreEntity(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
