package com.zaltatro.shortvideoapp.module.ugc.scan;

import android.content.ContentResolver;

import com.zaltatro.shortvideo.common.frame.PagedView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;

public interface MediaScannerContract {
    /**
     * Presenter contract; release frees scan results and cancels any running scan.
     */
    interface Presenter extends StateRestorable {
        void release();

        /**
         * True once the scan should stop (its view is gone).
         */
        boolean shouldStop();

        @Override
        default boolean isValid() {
            return !shouldStop();
        }
    }

    interface ScannerView<K> extends PagedView<K, Presenter> {
        /**
         * Scanning proceeds only when this returns true; otherwise the presenter delivers its
         * current list immediately.
         */
        boolean canScan();
        ContentResolver getContentResolver();

        /**
         * The view gets its presenter under this name too.
         */
        void setListener(Presenter presenter);

        @Override
        default void receive(Presenter presenter) {
            setListener(presenter);
        }
    }
}
