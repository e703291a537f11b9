/*
 * Shows a user's video list in a grid on the profile page, with a drafts cell, loading and paging
 * through a ProfileOpusPresenter and reporting which items were on screen through a
 * BrowesDepthHelper. The presenter and the exposure reporter are created in onCreate; the scroll
 * listener and item clicks are wired in onViewCreated. Event-bus messages about new videos,
 * refreshes and drafts make the presenter reload or the drafts cell update. Refreshed pages
 * replace the adapter data and restart exposure reporting. Appended pages are merged so that
 * videos already shown are updated in place rather than added twice.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.holder.OpusInfoHolder;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.shortvideo.widget.PresenterRecyclerListener;
import com.zaltatro.shortvideoapp.common.event.RefreshOpusEvent;
import com.zaltatro.shortvideoapp.common.util.BrowesDepthHelper;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.ProfileOpusPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.Iterator;
import java.util.List;

/**
 * userId stays 0 when the fragment has no arguments and becomes -1 when the arguments lack
 * KEY_KG_ID; it is only read when the profile is not the logged-in user's own.
 */
public class SVOpusListNestScrollFragment extends SVMineSubNestScrollFragment {
    private MineFollowListContract.ListPresenter opusPresenter;
    private long userId;
    private BrowesDepthHelper exposureReporter;

    /**
     * Packs type, offset and any extra bundle into the fragment arguments through createArguments,
     * so they survive fragment recreation.
     */
    public static SVOpusListNestScrollFragment newInstance(int type, int offset, Bundle bundle) {
        Bundle args = createArguments(type, offset, bundle);
        FxLogger.log("SVOpusListFragment", "newInstance: offset" + offset);
        SVOpusListNestScrollFragment instance = new SVOpusListNestScrollFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("KEY_KG_ID", -1L);
        }
        opusPresenter = new ProfileOpusPresenter(this, getArguments());

        // The provider answers the helper's questions about which grid positions are visible and
        // how one video maps to a report entity.
        exposureReporter = new BrowesDepthHelper<>("dk_mine_opus_exposure", new BrowesDepthHelper.DepthProvider<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // Null is returned when the grid layout manager is not set yet or the lookup
                // throws, so callers must handle a missing range.
                int[] range = null;
                try {
                    if (gridLayoutManager != null) {
                        range = new int[2];
                        range[0] = gridLayoutManager.findFirstVisibleItemPosition();
                        range[1] = gridLayoutManager.findLastVisibleItemPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return range;
            }

            @Override
            public BrowesDepthEntity toDepthEntity(OpusInfo model, int position) {
                if (model == null) {
                    return null;
                }

                // Only the video id and its position, as a string, go into the report; a position
                // of 7 becomes "7".
                BrowesDepthEntity entity = new BrowesDepthEntity();
                entity.videoId = model.id;
                entity.position = "" + position;

                return entity;
            }

            @Override
            public List<BrowesDepthEntity> toDepthEntities(OpusInfo model, int index, int firstVisibleIndex, int lastVisibleIndex) {
                return null;
            }


        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scrolling is handed to the presenter through this listener.
        recyclerView.addOnScrollListener(new PresenterRecyclerListener(getActivity(), opusPresenter));
        if (adapter != null) {
            adapter.setItemClickListener(this);
        }
        // onLazyInit is called both here and from setUserVisibleHint, so lazy setup is attempted
        // whether the view is created first or the fragment becomes visible first.
        onLazyInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.log("SVOpusListFragment", "setUserVisibleHint: " + isVisibleToUser);
        onLazyInit();
    }

    /**
     * A posted OpusInfoHolder reloads the list only on the user's own profile and only while this
     * page is visible.
     */
    public void onEventMainThread(OpusInfoHolder opusInfoHolder) {
        if (opusPresenter != null && opusPresenter.isSelf() && getUserVisibleHint()) {
            opusPresenter.setLoading(true);
        }
    }

    /** A draft saved or deleted (DraftManager posts it): the drafts cell follows. */
    public void onEventMainThread(DraftEvent event) {
        loadDrafts();
    }

    /**
     * Unlike the OpusInfoHolder handler, this reloads whenever a presenter exists, visible or not.
     */
    public void onEventMainThread(RefreshOpusEvent event) {
        if (opusPresenter != null) {
            opusPresenter.setLoading(true);
        }
    }

    @Override
    public CharSequence lazyInit() {
        // Type 0 and type 1 get their own tab labels; any other type falls back to the parent's
        // label.
        switch (getType()) {
            case 0:
                return "作品";
            case 1:
                return "喜欢";
            default:
                return super.lazyInit();
        }
    }


    @Override
    public void loadContent(Bundle savedInstanceState, boolean isRefresh) {
        // With a presenter, saved state is restored first. A visible refresh reloads only once a
        // request has already been made; any other call resets the view. Drafts are reloaded in
        // both cases. Without a presenter, one is only created and nothing is loaded.
        if (opusPresenter != null) {
            opusPresenter.restoreState(savedInstanceState);
            if (getUserVisibleHint() && isRefresh) {
                if (requested) {
                    opusPresenter.setLoading(true);
                }
            } else {
                resetView();
            }
            loadDrafts();
        } else {
            opusPresenter = new ProfileOpusPresenter(this, savedInstanceState);
        }
    }

    @Override
    public void onData(boolean isRefresh, List<OpusInfo> list) {
        super.onData(isRefresh, list);
        if (adapter != null) {
            // A refresh replaces the whole list and restarts exposure tracking, with the first
            // report 500 ms later so the grid has time to lay out.
            if (isRefresh) {
                if (opusPresenter != null) {
                    adapter.setSelfView(opusPresenter.isSelf());
                }
                adapter.setData(list);
                exposureReporter.reset();
                exposureReporter.postReportDelayed(list, 500L);
            } else {
                // Appended pages pass through mergeOpusLists first, so only videos not already in
                // the adapter are added.
                List<OpusInfo> opusInfoList = mergeOpusLists(adapter.getItems(), list);
                adapter.addData(opusInfoList);
            }
        }
        super.onVisibilityChanged(isRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureReporter != null) {
            exposureReporter.release();
        }
    }

    /**
     * Binding position 0 triggers an exposure report for the items currently visible.
     */
    @Override
    public void onItemBound(RecyclerView parent, int position) {
        if (position == 0) {
            exposureReporter.reportVisibleItems(adapter.getItems());
        }
    }

    /**
     * For each item in listB that equals one in listA, the listA entry is replaced with the newer
     * object and the item is dropped from listB; listA is changed in place. If either list is null
     * or empty, listB is returned unchanged. For example, with A = [v1, v2] and B = [v2', v3], A
     * becomes [v1, v2'] and the result is [v3].
     */
    private List<OpusInfo> mergeOpusLists(List<OpusInfo> listA, List<OpusInfo> listB) {
        if (listB == null || listB.isEmpty() || listA == null || listA.isEmpty()) {
            return listB;
        }
        Iterator<OpusInfo> iterator = listB.iterator();
        while (iterator.hasNext()) {
            OpusInfo item = iterator.next();
            if (item == null) {
                continue;
            }
            int idx = listA.indexOf(item);
            if (idx >= 0) {
                listA.set(idx, item);
                iterator.remove();
            }
        }
        return listB;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Clicks are dropped while isActive() is true and when another click has been accepted
        // within the last second.
        if (isActive() || !ActionThrottle.tryAcquire1s()) return;
        int viewType = adapter.getItemViewType(position);
        // View types 0, 1 and 3 do nothing on click; every other type is either the drafts cell or
        // a playable video.
        if (viewType != 0 && viewType != 3 && viewType != 1) {
            // view type 100 is the drafts entry
            if (adapter.getItemViewType(position) == 100) {
                Intent intent = new Intent(getActivity(), VideoDraftActivity.class);
                activity.startActivity(intent);
                return;
            }
            if (adapter.getItems().size() <= 0) {
                return;
            }
            // The player receives source code 115 for the user's own profile and 116 for someone
            // else's.
            int from = opusPresenter.isSelf() ? 115 : 116;
            Bundle arg = new Bundle();
            arg.putInt("key.from", from);
            // Header rows, a guide header and the drafts cell come before the videos, so each one
            // present is subtracted. Position 5 with one header, a guide header and a drafts cell
            // plays item 2. The result is then clamped to a valid index.
            int playPosition = position - adapter.getHeaderCount();
            if (adapter.getGuideHeaderCount() > 0) playPosition -= 1;
            if (adapter.getDraftCount() > 0) playPosition -= 1;
            if (playPosition < 0) playPosition = 0;
            if (playPosition >= adapter.getItems().size()) {
                playPosition = adapter.getItems().size() - 1;
            }
            //如果是"我自己"的账号，则使用自己的userId
            long opusUserId = opusPresenter.isSelf() ? (int) LoginSession.getUserId() : userId;
            arg.putInt("key.position", playPosition);
            arg.putInt("key.user.id", (int) opusUserId);
            PageNavigator.openPlayer(getActivity(), arg, adapter.getItems());
            EventLogger.logEvent("dk_mine_opus_video_play_enter", "" + opusPresenter.getSourceType());
        }
    }
}
