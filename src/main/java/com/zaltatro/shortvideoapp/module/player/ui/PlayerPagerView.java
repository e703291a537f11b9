/*
 * Binds the vertical looping video pager to the player presenter. It reads the shared playlist
 * store, builds one fragment page per opus through the presenter, and toggles a loading spinner, a
 * tap-to-reload hint and a touch-blocking overlay. Page changes flow out through the change
 * listener to the presenter, which updates the store's index; the presenter calls back in to
 * reload, jump to or skip pages. The adapter reads its count and items from the list reference
 * taken from the store at construction, and setCurrentPage and reloadPages also copy that list and
 * position into the OpusPlaylist singleton. onViewCreated must run before the methods that use the
 * view fields without a null check.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.PresenterViewBinder;
import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;
import com.zaltatro.shortvideoapp.widget.DkLoadingView;

import java.util.ArrayList;

public class PlayerPagerView extends PresenterViewBinder implements PlayerContract.PagerView {

    private PlaylistStore playerState;
    private Resources resources;

    private ImageView iconView;
    private TextView hintText;
    private LoopVerticalViewPager viewPager;
    private PlayerPagerAdapter pagerAdapter;
    /**
     * List reference returned by the store at construction; the adapter's getCount and getItem
     * read it, so pages reflect whatever that list holds when the pager asks.
     */
    private ArrayList<OpusInfo> opusList;
    private View overlayView;
    private View container;
    private DkLoadingView loadingView;
    private FragmentManager fragmentManager;

    private PlayerContract.PagerPresenter controller;

    /**
     * The adapter is created here, before any view exists, so pagerAdapter is non-null for later
     * calls; the presenter is cast to the pager contract so it can supply page fragments and
     * receive page events.
     */
    public PlayerPagerView(Host host, Presenter presenter) {
        super(presenter);
        this.playerState = host.getService(PlaylistStore.class);
        this.resources = presenter.getActivity().getResources();
        this.opusList = playerState.getOpusList();
        this.controller = (PlayerContract.PagerPresenter) presenter;
        fragmentManager = presenter.getActivity().getSupportFragmentManager();
        this.pagerAdapter = new PlayerPagerAdapter(fragmentManager);
    }

    @Override
    public void onViewCreated(View root) {
        container = root.findViewById(R.id.eb);
        iconView = (ImageView) container.findViewById(R.id.e5);
        hintText = (TextView) container.findViewById(R.id.e6);
        loadingView = (DkLoadingView) root.findViewById(R.id.ack);

        // Tapping the reload hint shows the spinner, which also hides the hint. When the selected
        // index is 101 and no user is logged in, it opens login first. It then asks the presenter
        // to reload the list.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLoading(true);
                if (playerState.getSelectedIndex() == 101 && !LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(presenter.getActivity());
                }
                controller.onPageReset();
            }
        });

        viewPager = (LoopVerticalViewPager) root.findViewById(R.id.b4p);
        // Gives the pager an id taken from this binder's hash code instead of the layout id.
        viewPager.setId(hashCode());
        // pageChangeListener is a field initializer, so it is already assigned when this runs even
        // though it is declared further down.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setBackground(resources.getDrawable(R.drawable.a99));
        viewPager.setAdapter(pagerAdapter);

        overlayView = root.findViewById(R.id.sd);
        root.findViewById(R.id.b6x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openLogin(presenter.getActivity());
            }
        });
        // While visible, the overlay swallows every touch, so the pager beneath cannot be swiped;
        // setOverlayVisible toggles it.
        overlayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // consume touch event
                return true;
            }
        });

        // The initial state depends on the store's isLoading flag. When it is true the spinner
        // hides. When it is false the hint container is shown and then the spinner, whose show
        // path hides the container again.
        if (playerState.isLoading()) {
            setLoading(false);
        } else {
            container.setVisibility(View.VISIBLE);
            setLoading(true);
        }
    }

    /**
     * Showing the spinner always hides the reload hint, while hiding the spinner leaves the hint's
     * visibility as it is, so setReloadVisible can show the hint and then call this with false.
     */
    @Override
    public void setLoading(boolean refreshing) {
        if (refreshing) {
            loadingView.show();
            loadingView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reattaches the same adapter so the pager repopulates from the current list, then jumps to
     * the position and records the list and position in the OpusPlaylist singleton.
     */
    @Override
    public void setCurrentPage(int position) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        OpusPlaylist.getInstance().setListAndIndex(opusList, position);
    }

    /**
     * Swaps in a new adapter and jumps to the position, then picks the state from the item count.
     * With an empty list the empty background and reload hint show; otherwise the content
     * background shows and both hint and spinner hide. For example, after a load returns five
     * items, reloadPages(0) lands on the first page with the spinner gone.
     */
    @Override
    public void reloadPages(int position) {

        pagerAdapter = new PlayerPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        OpusPlaylist.getInstance().setListAndIndex(opusList, position);

        if (pagerAdapter.getCount() == 0) {
            viewPager.setBackground(resources.getDrawable(R.drawable.a99));
            setReloadVisible(true);
        } else {
            viewPager.setBackground(resources.getDrawable(R.drawable.a44));
            setReloadVisible(false);
            setLoading(false);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * With visible true, the hint text depends on the selected index: 101 chooses between two
     * strings by login state, and any other index uses a third. The adapter is notified in both
     * branches, so the page set refreshes along with the hint.
     */
    @Override
    public void setReloadVisible(boolean visible) {
        if (visible) {
            container.setVisibility(View.VISIBLE);
            if (playerState.getSelectedIndex() == 101) {
                if (LoginSession.isLoggedIn()) {
                    hintText.setText(presenter.getActivity().getResources().getString(R.string.afz));
                } else {
                    hintText.setText(presenter.getActivity().getResources().getString(R.string.bj));
                }
            } else {
                hintText.setText(presenter.getActivity().getResources().getString(R.string.ack));
            }
            setLoading(false);
        } else {
            container.setVisibility(View.GONE);
        }
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setContentBackground() {
        viewPager.setBackground(resources.getDrawable(R.drawable.a44));
    }

    /**
     * With remove true, the current opus leaves the store; if items remain the pages are rebuilt
     * at the store's current index, otherwise the activity finishes. With remove false, the pager
     * advances one page only when a next item exists: index 2 of 4 items moves to page 3, while
     * index 3 of 4 stays put.
     */
    @Override
    public void skipCurrentOpus(boolean remove) {
        if (remove) {
            playerState.removeCurrentOpus();
            if (playerState.getOpusList().size() > 0) {
                reloadPages(playerState.getCurrentIndex());
            } else {
                pagerAdapter.notifyDataSetChanged();
                presenter.getActivity().finish();
            }
        } else {
            // move on to the next item if there is one
            int current = playerState.getCurrentIndex();
            int count = playerState.getOpusList().size();

            if (current + 1 >= 0 && current + 1 < count) {
                viewPager.setCurrentItem(current + 1);
            }
        }
    }

    @Override
    public void setLoopMode(boolean enabled) {
        if (viewPager != null) viewPager.setLoopMode(enabled);
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        if (overlayView != null) {
            if (visible) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getViewPager() {
        return viewPager;
    }


    /**
     * Forwards the selection flag only when the adapter already holds a fragment for the current
     * position.
     */
    @Override
    public void setPageSelected(boolean selected) {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getExistingFragment(position);
            if (null != fragment && fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).setPageSelected(selected);
            }
        }

    }


    /**
     * When hidden, the fragments on both neighbours of the current page reset their playback, for
     * example pages 4 and 6 at position 5. In either case the current page's fragment receives the
     * flag as its user-visible hint.
     */
    @Override
    public void setCurrentPageVisible(boolean visible) {
        if(viewPager != null) {
            int position = viewPager.getCurrentItem();
            FxLog.log("XYZLOG position ="+position);
            if(!visible) {
                FxLog.log("XYZLOG stopALl");
                int current = position - 1;
                Fragment fragmentPre = pagerAdapter.getExistingFragment(current);
                Fragment fragmentNext = pagerAdapter.getExistingFragment(current + 2);
                if(fragmentPre != null && fragmentPre instanceof PlayerFragment) {
                    ((PlayerFragment)fragmentPre).resetPlayback();
                }
                if(fragmentNext != null && fragmentNext instanceof  PlayerFragment) {
                    ((PlayerFragment)fragmentNext).resetPlayback();
                }
            }
            Fragment fragment = pagerAdapter.getExistingFragment(position);
            if(null != fragment && fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).setUserVisibleHint(visible);
            }
        }
    }

    /**
     * Passes the scroll value to the current page and its two neighbours, from position - 1 to
     * position + 1, skipping positions without a fragment.
     */
    @Override
    public void dispatchScrollPosition(int scrollPosition) {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            //当前播放的上下adapter都进行更新值
            for (int i = position - 1; i <= position + 1; i++) {
                Fragment fragment = pagerAdapter.getExistingFragment(i);
                if (null != fragment && fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).onScrollPosition(scrollPosition);
                }
            }
        }
    }

    /**
     * Fragment adapter over opusList. The presenter makes a new fragment for each requested index,
     * and indexes outside the list yield null.
     */
    class PlayerPagerAdapter extends VideoPagerAdapter {

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            if (index >= 0 && opusList != null && index < opusList.size()) {
                return controller.getPageFragment(index);
            }
            return null;
        }

        @Override
        public int getCount() {
            return opusList != null ? opusList.size() : 0;
        }


        /**
         * If the base result is not a Bundle or is null, the cast or the put throws, and the base
         * result is returned as it is.
         */
        @Override
        public Parcelable saveState() {
            try {
                Bundle bundle = (Bundle) super.saveState();
                bundle.putParcelableArray("states", null); // don't keep the saved fragment states of the base class
                return bundle;
            } catch (Exception e) {
                return super.saveState();
            }

        }


    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            controller.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // The presenter updates the store's current index and fires its events before the fragment
        // at the new position learns its index.
        @Override
        public void onPageSelected(int position) {
            controller.selectPage(position);
            Fragment fragment = pagerAdapter.getExistingFragment(position);
            if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).onPageIndexChanged(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            controller.onPageScrollStateChanged(state);
        }

    };

}
