/*
 * Lays out adapter items as a centred card stack: positions 0 to visibleCount are each centred,
 * pushed down by translationStep and shrunk by scaleStep per level, with position 0 on top.
 */
package com.zaltatro.uilib.widget.recyclerview.viewpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoLayoutManager extends RecyclerView.LayoutManager {
    public float scaleStep = 0.03f;
    public int translationStep = 40;
    public int visibleCount = 5;
    private final ArrayList<View> pendingViews = new ArrayList<>();

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(-2, -2);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // An empty adapter leaves nothing attached, because the scrapped views are not re-added.
        if (getItemCount() - 1 < 0) {
            return;
        }
        // Runs from the deepest position down to 0, so position 0 is collected last and added
        // last, which draws it above the others; with visibleCount 5, up to six items are laid
        // out.
        for (int i = this.visibleCount; i >= 0; i--) {
            View view;
            try {
                view = recycler.getViewForPosition(i);
            } catch (Exception e2) {
                // positions past the last item are skipped
                continue;
            }
            this.pendingViews.add(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = (getWidth() - getDecoratedMeasuredWidth(view)) / 2;
            int heightSpace = (getHeight() - getDecoratedMeasuredHeight(view)) / 2;
            layoutDecoratedWithMargins(view, widthSpace, heightSpace, widthSpace + getDecoratedMeasuredWidth(view), heightSpace + getDecoratedMeasuredHeight(view));
            // the bottom-most card shares the offset of the card above it
            int index = i;
            if (i == this.visibleCount) {
                index = i - 1;
            }
            // With the defaults, position 2 moves down 80 px and scales to 0.94, while position 5
            // uses index 4 and gets 160 px and 0.88.
            view.setTranslationY(this.translationStep * index);
            view.setScaleX(1.0f - (this.scaleStep * index));
            view.setScaleY(1.0f - (this.scaleStep * index));
        }
        // Views are added only after every one has been measured and transformed, in the
        // deepest-first order in which they were collected; clearing the list keeps the next
        // layout pass from adding them again.
        Iterator<View> it = this.pendingViews.iterator();
        while (it.hasNext()) {
            addView(it.next());
        }
        this.pendingViews.clear();
    }
}
