/*
 * Gives the number of lines and builds the item for a line index; neither method uses T.
 */
package com.zaltatro.framework.lyric4.adapter;

import com.zaltatro.framework.lyric4.item.LyricItem;

/**
 * Supplies the lyric view with one drawable item per lyric line; T is the type of a line's data.
 */
public interface LineAdapter<T> {
    int getCount();

    LyricItem createItem(int lineIndex);
}
