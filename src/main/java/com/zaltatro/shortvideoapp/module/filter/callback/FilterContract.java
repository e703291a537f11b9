/*
 * Links the filter pager to whoever drives it. The host supplies the FilterController, takes a
 * page listener, moves to pages, and hears scroll progress.
 */
package com.zaltatro.shortvideoapp.module.filter.callback;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/**
 * The filter pager shared by the recorder and the edit page: the host owns the filters and their
 * paging, the listener hears which filter is shown.
 */
public interface FilterContract {

    interface FilterPageListener {
        /**
         * The defaults do nothing, so an implementer overrides only the callbacks it needs.
         */
        default void onFilterSelected(int position) {
        }

        default void onFilterScrolled(int position) {
        }
    }

    interface FilterPagerHost {
        FilterController getFilterController();

        void setPageListener(FilterPageListener listener);

        void scrollToPage(int position);

        /**
         * direction is one of the FilterPageDirection values, worked out by the pager from which
         * page it reports.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, int direction);
    }
}
