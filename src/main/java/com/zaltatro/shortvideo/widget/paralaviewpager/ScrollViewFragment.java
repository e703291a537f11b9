/*
 * Scrolls its NotifyingScrollView to match the header, then reports the scroll to the host
 * activity.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

public class ScrollViewFragment extends ScrollTabHolderFragment {

    public static final String TAG = ScrollViewFragment.class.getSimpleName();

    protected NotifyingScrollView scrollView;

    @Override
    public void adjustHeaderScroll(int verticalOffset, int stickyHeaderHeight) {
        if (this.scrollView != null) {
            // For example, a header 300 tall with 120 showing scrolls the view to 180.
            final int scrollY = stickyHeaderHeight - verticalOffset;
            this.scrollView.scrollTo(0, scrollY);
            if (parentListener != null) {
                // The coordinates are sent as zeros, so a receiver must read the scroll from the
                // view itself.
                parentListener.onScrollChanged(this.scrollView, 0, 0, 0, 0, pagePosition);
            }
        }
    }

}
