/*
 * Turns ViewPager on its side in two halves. swapXY maps each touch across the view's diagonal
 * before ViewPager sees it, and VerticalTransformer cancels the horizontal slide and moves pages
 * vertically instead. An internal page listener keeps the direction and settling flags current,
 * while setAdapter and setCurrentItem raise the one-shot flag that isUseState reads and clears.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The feed's vertical pager: a ViewPager whose pages slide up and down (the touch is turned by a
 * quarter and each page laid out top to bottom). It tells the page adapter which way the last
 * move went (revertAnim: back to an earlier page), whether pages are flying past (fastScrolling)
 * and whether the current page must be shown again although it did not change (after new data
 * or a jump set from code). The adapter asks that in setPrimaryItem, once a populate, and a yes is
 * spent there: it holds for the populate after new data or a jump, not for the later ones that
 * every layout pass runs.
 */
public class LoopVerticalViewPager extends ViewPager {

    private boolean loopMode;
    private boolean revertAnim;
    private boolean fastScrolling;
    private boolean forceUserVisibleHint;
    private int lastItem;

    public LoopVerticalViewPager(Context context) {
        this(context, null);
    }

    public LoopVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Registered through super in the constructor, so this listener exists before any the
        // caller adds.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // E.g. moving from page 3 to page 2 sets revertAnim true; moving from 2 to 3 sets
                // it false.
                revertAnim = position < lastItem;
                lastItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only in the settling state; any other state clears it.
                fastScrolling = state == SCROLL_STATE_SETTLING;
                if (state == SCROLL_STATE_DRAGGING) {
                    // A user drag cancels a yes that no populate has spent yet.
                    forceUserVisibleHint = false;
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Raised before super.setAdapter so that the populate this call starts sees it; lastItem
        // restarts at 0 for the new data.
        forceUserVisibleHint = true;
        revertAnim = false;
        lastItem = 0;
        super.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int item) {
        PagerAdapter adapter = getAdapter();
        if (loopMode && adapter != null && adapter.getCount() > 0) {
            // Wraps items from -count upward, e.g. with 5 pages -1 becomes 4 and 7 becomes 2.
            item = (item + adapter.getCount()) % adapter.getCount();
        }
        // The page already current is no jump. After a jump to another page, the populate that
        // follows shows it again, now that it is the selected one.
        boolean jump = item != getCurrentItem();
        super.setCurrentItem(item);
        // The OR keeps a yes left by setAdapter that is still unspent.
        forceUserVisibleHint |= jump;
    }

    /**
     * With loop mode on, a jump past the last page starts again at the first.
     */
    public void setLoopMode(boolean loopMode) {
        this.loopMode = loopMode;
    }

    public boolean isLoopMode() {
        return loopMode;
    }

    public boolean isRevertAnim() {
        return revertAnim;
    }

    public boolean isUseState() {
        boolean useState = forceUserVisibleHint;
        // Read and clear: a second call in the same populate returns false.
        forceUserVisibleHint = false;
        return useState;
    }

    public boolean isFastScrolling() {
        return fastScrolling;
    }

    public boolean isForceUserVisibleHint() {
        // Delegates, so this getter also spends the flag.
        return isUseState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // swapXY changes the event in place, and swapping again restores it exactly for the
        // children, e.g. in a 1080 by 1920 view (540, 480) becomes (270, 960) and then back.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Turns a vertical drag into the horizontal one ViewPager pages by.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0; the event then passes unchanged rather than dividing by
        // zero.
        if (width <= 0 || height <= 0) {
            return ev;
        }
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    private static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // E.g. at position 0.5 the page is shifted back by half a width, cancelling
                // ViewPager's slide, and moved down by half a height.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        }
    }
}
