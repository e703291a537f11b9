/*
 * Grid layout manager for the photo grid whose span lookup lets the adapter's footer cover a whole
 * row, while each other cell takes a single span.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;

public class PhotoGridLayoutManager extends GridLayoutManager {
    public PhotoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        super.setSpanSizeLookup(lookup);
    }

    public static final class CommentSpanSizeLookup extends SpanSizeLookup {
        private PhotoGridAdapter adapter;
        private int spanCount;

        public CommentSpanSizeLookup(PhotoGridAdapter adapter, int spanCount) {
            this.adapter = adapter;
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // With spanCount 3, a footer position returns 3 and fills its own row; every other
            // position returns 1.
            if (this.adapter.isFooter(position)) {
                return this.spanCount;
            }
            return 1;
        }
    }
}
