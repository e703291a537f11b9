/*
 * Hosts one Fragment per ViewPager page. Pages are created through the abstract getItem and kept
 * in a list indexed by position, and each removed page's state is saved for reuse at that
 * position. instantiateItem and destroyItem queue adds and removes on one shared transaction,
 * which finishUpdate commits with state loss allowed and executes at once. setPrimaryItem moves
 * menu visibility and the visible-to-user flag from the previous primary page to the new one; a
 * PlayerFragment also receives the pager's reverse-animation flag. saveState and restoreState
 * carry both lists through a Bundle.
 */
package com.zaltatro.shortvideoapp.module.player.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class VideoPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened by the first add or remove in an update pass and cleared by finishUpdate, so it is
     * null between passes.
     */
    private FragmentTransaction currentTransaction = null;

    /**
     * Indexed by page position; a null slot means no saved state for that position.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Live fragments by position; a null slot means that page is not instantiated.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The page last made primary; null before the first setPrimaryItem.
     */
    private Fragment currentPrimaryFragment = null;

    public VideoPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * Uses the same tag that instantiateItem builds: "fragment", then this adapter's hashCode,
     * then the index. Example: a hashCode of 12 and index 3 give "fragment123".
     */
    public Fragment getExistingFragment(int index) {
        if (fragmentManager != null) {
            String tag = "fragment" + hashCode() + index;
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        // 已经创建过这个item则不需要再次创建
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);

            if (f != null) {
                return f;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Reached only when no live fragment is held for this position, so getItem is not called
        // again for a page that is already shown.
        Fragment fragment = getItem(position);
        FxLogger.debug("SVFragmentStatePagerAdapter", "Adding item #" + position + ": f=" + fragment);

        // State saved when this position was destroyed is applied before the fragment is added, so
        // the page comes back as it was.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Ensure fragments list is large enough
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem turns visibility on for the page the pager shows.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        fragments.set(position, fragment);

        // Add fragment to transaction
        currentTransaction.add(container.getId(), fragment, "fragment" + hashCode() + position);
        return fragment;
    }

    /**
     * Saves the fragment's instance state at its position, or null if it is no longer added. It
     * then frees the slot and queues the removal. The slot write expects the list to already reach
     * this position, which holds for pages created by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        FxLogger.debug("SVFragmentStatePagerAdapter", "Removing item #" + position + ": f=" + object
                + " v=" + fragment.getView());
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    /**
     * Reads revertAnim and useState from a LoopVerticalViewPager; any other container gets false
     * for both. With useState, a page that is already primary is marked visible again on every
     * call. Without it, only a change of page does anything.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        boolean revertAnim = false;
        boolean useState = false;
        if (container instanceof LoopVerticalViewPager) {
            LoopVerticalViewPager viewPager = (LoopVerticalViewPager) container;
            revertAnim = viewPager.isRevertAnim();
            useState = viewPager.isUseState();
        }

        if (useState) {
            if (fragment != currentPrimaryFragment) {
                setFragmentVisibility(revertAnim, false, currentPrimaryFragment);
                setFragmentVisibility(revertAnim,true, fragment);
                currentPrimaryFragment = fragment;
            } else {
                setFragmentVisibility(revertAnim, true, fragment);
            }
        } else {
            if (fragment != currentPrimaryFragment) {
                setFragmentVisibility(revertAnim,false, currentPrimaryFragment);
                setFragmentVisibility(revertAnim, true, fragment);
                currentPrimaryFragment = fragment;
            }
        }

    }

    /**
     * A PlayerFragment gets setVisibleToUser with the reverse flag instead of setUserVisibleHint.
     * A null fragment, such as the missing previous page on first use, is skipped.
     */
    private void setFragmentVisibility(boolean reverse, boolean visible, Fragment fragment) {
        if (fragment != null) {
            fragment.setMenuVisibility(visible);
            if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).setVisibleToUser(visible, reverse);
            } else {
                fragment.setUserVisibleHint(visible);
            }
        }
    }

    /**
     * Committing with state loss allowed avoids an exception after the host has saved its state.
     * Executing pending transactions straight away gives added fragments their views before the
     * pager matches them in isViewFromObject.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only after the fragment has created its view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Puts the state array under "states" and each added fragment under "f" plus its index.
     * Example: live pages at 0 and 2 give keys "f0" and "f2". Returns null when there is nothing
     * to save.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    /**
     * Rebuilds both lists from the Bundle made by saveState. Only keys starting with "f" are read
     * as page indexes, so "states" is passed over. A fragment the manager cannot return is logged,
     * and its slot stays null.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = null;
                    try {
                        f = fragmentManager.getFragment(bundle, key);
                    } catch (Exception ignored) {
                    }
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        FxLogger.i("SVFragmentStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

}
