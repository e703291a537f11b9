/*
 * One page of the home pager: a three-column grid of OpusInfo items, either works (type 0) or
 * liked works. onLazyInit loads it once, the first time it is visible with a view, and resetView
 * rearms that. Subclasses implement loadContent. The list presenter delivers data and errors back
 * through the ListView2 callbacks, and loadDrafts puts the latest draft in front of the user's own
 * works.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.OpusListAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * One page of a user's home page pager: a grid of works (type 0) or liked works (type 1). The page
 * loads lazily the first time it is visible (loadContent), shows the draft cell on the user's own
 * works and reports its items to the subclass.
 */
public abstract class SVMineSubNestScrollFragment extends BaseFragment
        implements MineFollowListContract.ListView2<OpusInfo>, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * The page type is read back with getType; the offset is only stored.
     */
    private static final String KEY_TYPE = "KEY_SUB_PAGE_TYPE";
    private static final String KEY_OFFSET = "KEY_SUB_PAGE_OFFSET";

    protected OpusListAdapter adapter;
    protected RecyclerView recyclerView;
    protected GridLayoutManager gridLayoutManager;
    /** Set once the first load was asked for. */
    protected boolean requested;
    private boolean refreshing;
    private MineFollowListContract.ListPresenter listPresenter;

    public static Bundle createArguments(int type, int offset, Bundle base) {
        // Copies the base bundle, so the caller's arguments are not changed by the added keys.
        Bundle args = base != null ? new Bundle(base) : new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_OFFSET, offset);
        return args;
    }

    public int getType() {
        // A fragment without arguments counts as type 0, the works list.
        return getArguments() != null ? getArguments().getInt(KEY_TYPE) : 0;
    }

    /**
     * The page's tab title.
     */
    public CharSequence lazyInit() {
        return "";
    }

    public abstract void loadContent(Bundle savedInstanceState, boolean isRefresh);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_mine_sub_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.sv_mine_sub_recycler);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The view mode is where the page is shown (1: the home tab, which leads with the shoot and drafts cells).
        adapter = new OpusListAdapter(getType(), getArguments() != null ? getArguments().getInt("KEY_SHOW_PAGE_IN_TYPE", 0) : 0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the page the first time it is visible with a view.
     */
    protected void onLazyInit() {
        // All three must hold. A page that becomes visible before its view exists loads only when
        // onLazyInit is called again later.
        if (!requested && getView() != null && getUserVisibleHint()) {
            requested = true;
            loadContent(getArguments(), true);
        }
    }

    /**
     * Shows the user's latest draft as the first cell of their own works.
     */
    protected void loadDrafts() {
        // Drafts apply only to the works list (type 0) and only when a user is logged in.
        if (getType() != 0 || !LoginSession.isLoggedIn()) {
            return;
        }
        DraftManager.getInstance().loadDraftsAsync(new DraftManager.DraftListener() {
            @Override
            public void onDraftsLoaded(List<VideoDraft> drafts) {
                if (adapter != null) {
                    // Takes the first draft in the list. An empty or null list passes null to the
                    // adapter.
                    adapter.setDraft(drafts == null || drafts.isEmpty() ? null : drafts.get(0));
                }
            }

            @Override
            public void onDraftSaved(boolean success, VideoDraft draft) {
            }

            @Override
            public void onDraftDeleted(boolean success, VideoDraft draft) {
            }

            @Override
            public void onAllDeleted(boolean success) {
            }
        });
    }

    /**
     * Clears the list so the next visit loads it again.
     */
    protected void resetView() {
        // After this, the next onLazyInit with a view and visibility loads the page again.
        requested = false;
        if (adapter != null) {
            adapter.setData(null);
        }
    }

    /**
     * The page became visible (true) or hidden.
     */
    protected void onVisibilityChanged(boolean visible) {
        // Every visibility change clears a previous load error from the adapter.
        if (adapter != null) {
            adapter.setLoadError(false);
        }
    }

    @Override
    public void receive(MineFollowListContract.ListPresenter presenter) {
        listPresenter = presenter;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
    }

    /**
     * True once the page's activity is gone or finishing (FrameView's isActive reads like
     * isActivityGone): the presenter drops its results and clicks are ignored then.
     */
    @Override
    public boolean isActive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public boolean hasMore() {
        // Without a presenter received through receive, there is never more to load.
        return listPresenter != null && listPresenter.canLoadMore();
    }

    @Override
    public void onData(boolean isHead, List<OpusInfo> data) {
        // Only ends the refresh state; the data itself is left to subclasses.
        setRefreshing(false);
    }

    @Override
    public void onError(boolean isHead, int errorCode, String msg) {
        setRefreshing(false);
        // Only a failed first-page load shows the error state. A failed later page just ends
        // refreshing.
        if (adapter != null && isHead) {
            adapter.setLoadError(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemBound(RecyclerView recyclerView, int pos) {
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
