/*
 * Turns a header adjustment into a scroll offset, which subclasses apply to their RecyclerView.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewFragment extends ScrollTabHolderFragment {

    protected RecyclerView recyclerView;
    protected int scrollOffset;

    @Override
    public void adjustHeaderScroll(int verticalOffset, int stickyHeaderHeight) {
        if (this.recyclerView != null) {
            // For example, a header 300 tall with 200 showing gives an offset of 100.
            scrollOffset = stickyHeaderHeight - verticalOffset;
            onScrollOffsetChanged(scrollOffset);
        }
    }

    protected abstract void onScrollOffsetChanged(int scrollOffset);
}
