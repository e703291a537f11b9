/*
 * Pager adapter that keeps one fragment per page. instantiateItem and destroyItem add and remove
 * fragments in a single FragmentTransaction that is opened lazily and committed in finishUpdate.
 * When a page is destroyed, its fragment's saved instance state is kept at the same index and
 * passed back through setInitialSavedState when the page is rebuilt. setPrimaryItem moves
 * visibility from the previous primary fragment to the new one, and PlayerFragment pages receive
 * setPlayerVisibility instead of setUserVisibleHint. saveState and restoreState carry both
 * per-position lists across recreation in a Bundle.
 */
package com.zaltatro.shortvideoapp.module.player.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;

import java.util.ArrayList;

public abstract class  SVFragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Shared between instantiateItem, destroyItem and finishUpdate; null means no transaction is
     * open.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Parallel to fragments and indexed by page position, with null where nothing was saved.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList();
    private ArrayList<Fragment> fragments = new ArrayList();
    /**
     * The fragment last made visible; null before the first setPrimaryItem call.
     */
    private Fragment currentPrimary = null;

    public SVFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }


    /**
     * Called only when no cached fragment exists for the position, so it should return a new
     * instance.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {

    }

    public Fragment getExistingFragment(int position) {
        if (fragmentManager != null) {
            // Uses the same "fragment" + position tag that instantiateItem adds fragments under.
            return fragmentManager.findFragmentByTag("fragment" + position);
        }
        return null;
    }

    //获取item
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.

        Fragment fragment;
        // A cached fragment is returned as is, without opening a transaction.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);
        FxLogger.debug("SVFragmentStatePagerAdapter", "Adding item #" + position + ": f=" + fragment);

        // State saved by an earlier destroyItem is applied before the fragment is added, so it
        // takes effect on creation.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }

        // Pads with nulls so set works. For example, size 2 and position 4 adds three nulls,
        // giving size 5.
        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start hidden; setPrimaryItem later shows the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment, "fragment" + position);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;



        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        FxLogger.debug("SVFragmentStatePagerAdapter", "Removing item #" + position + ": f=" + object
                + " v=" + ((Fragment) object).getView());

        // Same null padding as in instantiateItem, so savedStates can hold an index beyond its
        // current size.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        boolean added = fragment.isAdded();
        // A fragment that is not added stores null, so an older state for this slot is not
        // reapplied.
        savedStates.set(position, added ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // Clearing the slot makes the next instantiateItem for this position build a fresh
        // fragment.
        fragments.set(position, null);
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        boolean fastScrolling = false;
        boolean forceUserVisibleHint = false;
        if(container instanceof LoopVerticalViewPager){
            fastScrolling = ((LoopVerticalViewPager) container).isFastScrolling();
            forceUserVisibleHint = ((LoopVerticalViewPager) container).isForceUserVisibleHint();
        }

        // In forced mode the same fragment is sent visible=true again on every call. Otherwise
        // only a change of primary fragment triggers updates.
        if (forceUserVisibleHint) {
            if (fragment != currentPrimary) {//防止重复设置

                // Hides the old primary before showing the new one; a null old primary is skipped
                // in the helper.
                setFragmentUserVisible(fastScrolling, false, currentPrimary);
                setFragmentUserVisible(fastScrolling, true, fragment);
                currentPrimary = fragment;
            }else {
                setFragmentUserVisible(fastScrolling, true, fragment);
            }
        }else{
            if (fragment != currentPrimary) {//防止重复设置

                setFragmentUserVisible(fastScrolling, false, currentPrimary);
                setFragmentUserVisible(fastScrolling, true, fragment);
                currentPrimary = fragment;
            }
        }
    }

    //支持PlayerFragment，进行视频pause
    private void setFragmentUserVisible(boolean fastScrolling, boolean visible,Fragment fragment) {
        // Menu visibility is always set. PlayerFragment also receives the fast-scroll flag, and
        // other fragments get the plain user visible hint.
        if (fragment != null) {
            fragment.setMenuVisibility(visible);
            if (fragment instanceof PlayerFragment) {
                PlayerFragment playerFragment = (PlayerFragment) fragment;
                playerFragment.setPlayerVisibility(visible, fastScrolling);
            } else {
                fragment.setUserVisibleHint(visible);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Committing while state loss is allowed and then executing pending transactions
            // applies the adds and removes at once. The field is reset so the next update opens a
            // new transaction.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to a fragment when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // A Bundle is created only when there are saved states or added fragments; otherwise null
        // is returned.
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
                // Each added fragment is stored under "f" + index, for example "f3" for position
                // 3, which restoreState parses back.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle, so stale entries from before the restore are
            // dropped.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Only the "f" + index keys match, because "states" does not start with f. For
                // example, "f3" yields index 3.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // picks the primary one.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        // A key without a matching fragment is logged, and its slot is left
                        // unfilled.
                        FxLogger.info("SVFragmentStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

}
