/*
 * Base fragment for a paged list driven by a MineFollowListContract.ListPresenter. onCreate makes
 * the presenter, and onViewCreated wires the recycler, adapter, empty page and pull layout. Every
 * reload goes through refresh, which asks the presenter for the first page. The presenter answers
 * through onData or onError, which first end any running pull and then update the adapter and the
 * empty page. The first load waits until loadIfVisible sees the view built and the page visible to
 * the user.
 */
package com.zaltatro.shortvideoapp.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideo.widget.PresenterRecyclerListener;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;

import java.util.List;

/**
 * A paged list screen: the subclass gives the presenter, layout manager and adapter; this page
 * loads the first page when it first shows, refreshes on a pull from the top, loads the next page
 * when the list is scrolled to its end, and shows the empty or failed state over the list.
 * presenter.setLoading(true) asks for the first page, setLoading(false) for the next one.
 */
public abstract class SVBaseListFragment<T> extends DelegateFragment implements MineFollowListContract.ListView2<T> {
    /**
     * Set in onCreate and replaceable through receive. While it is null, refresh asks for nothing
     * and hasMore is false.
     */
    protected MineFollowListContract.ListPresenter presenter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected QMUIPullLayout pullLayout;
    protected View rootView;
    private LoadMoreAdapter adapter;
    private EmptyStatePage emptyPage;
    /**
     * The pull action that started the current load, kept so setRefreshing(false) can end its
     * animation. It stays null for loads started by the first show or by a tap on the empty page.
     */
    private QMUIPullLayout.PullAction runningRefresh;
    /**
     * Makes loadIfVisible load only once per fragment instance.
     */
    private boolean shown;

    protected abstract MineFollowListContract.ListPresenter createPresenter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract LoadMoreAdapter createAdapter();

    /**
     * The message type the page lists (0 when it lists no messages).
     */
    protected abstract int getMsgType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Only on recreation, and only when createPresenter returned a presenter, so a saved
        // paging state is put back before any load.
        if (savedInstanceState != null && presenter != null) {
            presenter.restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        pullLayout = (QMUIPullLayout) view.findViewById(R.id.sv_list_pull);
        recyclerView = (RecyclerView) view.findViewById(R.id.sv_list_recycler);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // The scroll listener is added only if a presenter exists now, and it keeps this presenter
        // even if receive later swaps it.
        if (presenter != null) {
            recyclerView.addOnScrollListener(new PresenterRecyclerListener<MineFollowListContract.ListPresenter>(getActivity(), presenter));
        }
        emptyPage = new EmptyStatePage(getActivity());
        emptyPage.bindView(view.findViewById(R.id.sv_list_empty));
        // The state page starts hidden and appears only when onData or onError finds the list
        // empty.
        emptyPage.setRootVisible(false);
        // A tap on the empty or failed page hides it and reloads from the first page.
        emptyPage.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPage.setRootVisible(false);
                refresh();
            }
        });
        pullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(QMUIPullLayout.PullAction action) {
                // Saved before refreshing so the matching setRefreshing(false) can finish this
                // exact action.
                runningRefresh = action;
                refresh();
            }
        });
        // Kept last, so the views and listeners above exist before the base class runs its own
        // view handling.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLazyInit() {
        refresh();
    }

    /**
     * The first time the page is shown it loads through lazyInit, which pages override.
     */
    @Override
    protected void loadIfVisible() {
        // All three conditions must hold: first time, view already built, and page visible to the
        // user. Setting shown before lazyInit keeps a second call during the load from loading
        // twice.
        if (!shown && getView() != null && getUserVisibleHint()) {
            shown = true;
            lazyInit();
        }
    }

    private void refresh() {
        if (presenter != null) {
            presenter.setLoading(true);
        }
    }

    public LoadMoreAdapter getAdapter() {
        return adapter;
    }

    public EmptyStatePage getRefreshDelegate() {
        return emptyPage;
    }

    public EmptyStatePage getEmptyPage() {
        return emptyPage;
    }

    public EmptyStatePage getStateView() {
        return emptyPage;
    }

    public EmptyStatePage getStatusView() {
        return emptyPage;
    }

    /**
     * Loads the list again from its first page.
     */
    public void lazyInit() {
        onLazyInit();
    }

    public String getTitle() {
        return getActivity() == null || getActivity().getTitle() == null ? "" : getActivity().getTitle().toString();
    }

    /**
     * Whether the page's state page is there for the page to fill with its own empty text, picture
     * and action (the record button of a person's own empty lists).
     */
    public boolean refreshOnVisible() {
        return emptyPage != null;
    }

    /**
     * Hook for data handed to the page from outside its list; pages that use it override it.
     */
    public void onDataChanged(Object data) {
    }

    public void updateEnabledEdges(boolean pullEnabled) {
        // Turns pull-to-refresh on for the top edge only, or off for all edges with 0.
        pullLayout.setEnabledEdges(pullEnabled ? QMUIPullLayout.PULL_EDGE_TOP : 0);
    }

    @Override
    public void receive(MineFollowListContract.ListPresenter data) {
        // Replaces the presenter used by refresh and hasMore. A scroll listener added in
        // onViewCreated still holds the presenter it was given.
        presenter = data;
    }

    /**
     * True once the page is gone (FrameView's isActive reads like AbsFragment's isActivityGone):
     * the list presenters drop their results then.
     */
    @Override
    public boolean isActive() {
        return !isAdded() || isFinishing();
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // Only the end of a load finishes the pull, and only when a pull started it.
        // setRefreshing(true) changes nothing.
        if (!isRefreshing && runningRefresh != null) {
            pullLayout.finishActionRun(runningRefresh);
            runningRefresh = null;
        }
    }

    @Override
    public boolean hasMore() {
        return presenter != null && presenter.canLoadMore();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onData(boolean isHead, List<T> data) {
        // The pull ends before the list changes, whichever page arrived.
        setRefreshing(false);
        if (isHead) {
            // The first page replaces the list and later pages are appended. The empty state then
            // follows the whole adapter: an empty first page shows the empty page, while an empty
            // later page after ten items keeps the list.
            adapter.setData(data);
        } else {
            adapter.addData(data);
        }
        updateEmptyState(adapter.isEmpty());
    }

    @Override
    public void onError(boolean isHead, int errorCode, String msg) {
        setRefreshing(false);
        // The failure page appears only when the first page failed and nothing is on screen. A
        // failed later page, or a failed reload over old items, leaves the list as it is.
        if (isHead && adapter.isEmpty()) {
            emptyPage.showFailure();
        }
    }

    public void updateEmptyState(boolean empty) {
        if (empty) {
            emptyPage.showEmpty();
        } else {
            emptyPage.setRootVisible(false);
        }
    }

    @Override
    public void onItemBound(RecyclerView recyclerView, int pos) {
    }
}
