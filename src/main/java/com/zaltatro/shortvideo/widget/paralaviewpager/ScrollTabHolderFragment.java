/*
 * Base page fragment that can receive header adjustments and report scrolls to its hosting
 * activity. Both callbacks do nothing here.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.app.Activity;
import android.widget.ScrollView;

import com.zaltatro.shortvideo.common.base.AbsFragment;

public class ScrollTabHolderFragment extends AbsFragment implements ScrollTabHolder {

    /**
     * Page index passed back in scroll reports; it stays 0 unless a subclass sets it.
     */
    protected int pagePosition;

    protected ScrollTabHolder parentListener;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements ScrollTabHolder becomes the listener. Otherwise the
        // listener stays null, so subclasses must check it.
        if (activity instanceof ScrollTabHolder) {
            parentListener = (ScrollTabHolder) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity after detaching.
        parentListener = null;
        super.onDetach();
    }

    @Override
    public void adjustHeaderScroll(int verticalOffset, int absHeaderOffset) {

    }

    @Override
    public void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition) {

    }
}
