/*
 * Scrolls the list so that row 1 sits at the given offset from the top, which lines the list up
 * with the header shared across tabs.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.widget.ListView;

public class ListViewFragment extends ScrollTabHolderFragment {
    protected ListView listView;

    @Override
    public void adjustHeaderScroll(int verticalOffset, int stickyHeaderHeight) {
        if (this.listView != null) {
            // When the offset is zero and the list is already scrolled past row 0, the list keeps
            // its own position.
            if (verticalOffset == 0 && this.listView.getFirstVisiblePosition() >= 1) {
                return;
            }

            this.listView.setSelectionFromTop(1, verticalOffset);
        }
    }
}
