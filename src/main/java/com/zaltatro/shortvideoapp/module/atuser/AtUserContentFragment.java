/*
 * Builds a user list screen: a RecyclerView with a paging layout manager, top and bottom spacers
 * sized by an offset, and a state overlay for loading, empty and error views. Arguments packed by
 * createArgs are read in onCreate. onCreateView then sizes the spacers and builds the adapter that
 * the subclass returns from createAdapter. The presenter's first load waits until the view exists
 * and the fragment is visible, since both onViewCreated and setUserVisibleHint call loadIfVisible.
 * Subclasses supply the presenter, adapter, title and empty text, and route presenter callbacks
 * into the show and hide helpers here.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.PagingLayoutManager;
import com.zaltatro.fanxing.core.common.helper.PageStateHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AtUserContentFragment extends DelegateFragment {

    protected PagingLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter adapter;
    protected AtUserListContract.Presenter presenter;

    /**
     * Set only in onViewCreated and never reset, so visibility hints that arrive before the view
     * exists do not start a load.
     */
    private boolean viewCreated = false;
    private PageStateHelper statusView;

    protected boolean loadRequested = false;
    /**
     * Pixel height given to both spacers and, through setTopOffset, to the adapter.
     */
    protected int offset;
    protected List<SVMineFansFollowListEntity.SVMineFansFollowEntity> initList;
    /**
     * The default of 10 only survives when there are no arguments; with arguments, a missing
     * "max_num" key reads as 0.
     */
    protected int maxNum = 10;

    private View topSpacer, bottomSpacer;

    /**
     * Copies the list into an ArrayList because putParcelableArrayList takes only that type; a
     * null list is stored as an empty list, so "init_list" is always present.
     */
    public static Bundle createArgs(int offset, int maxNum,
                                    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putInt("max_num", maxNum);
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> l = new ArrayList<>();
        if (list != null) l.addAll(list);
        args.putParcelableArrayList("init_list", l);
        return args;
    }

    /**
     * With null arguments the fields keep their defaults: offset 0, initList null and maxNum 10.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            offset = args.getInt("offset");
            initList = args.getParcelableArrayList("init_list");
            maxNum = args.getInt("max_num");
        }
    }

    // Loads the first page once the view exists and the page is visible, and again while the list is still empty.
    @Override
    protected void loadIfVisible() {
        if (getUserVisibleHint() && viewCreated &&
                (!loadRequested || adapter == null || adapter.getData().isEmpty())) {
            // The flag is set even when presenter is null, so later calls load again only while
            // the adapter is missing or still empty.
            loadRequested = true;
            if (presenter != null) presenter.loadData(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so offset, initList and maxNum are ready before onCreateView; subclasses set
        // their presenter before calling super.onCreate.
        this.readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.au, container, false);
        recyclerView = (RecyclerView) findView(view, R.id.o);

        topSpacer = findView(view, R.id.e9);
        bottomSpacer = findView(view, R.id.eb);

        // Every show and hide helper below uses statusView, so none of them may run before
        // onCreateView.
        statusView = new PageStateHelper(hostActivity);
        statusView.attach(view, recyclerView);

        // Runs before initAdapter while adapter is still null, so only the spacers are sized;
        // subclasses call setTopOffset inside createAdapter to cover the adapter.
        this.applyOffset(offset);
        this.initAdapter();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.log("AtUserContentFragment", "setUserVisibleHint: " + isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assigns the height fields of the existing layout params in place and does not itself request
     * a layout.
     */
    public void applyOffset(int newOffset) {
        offset = newOffset;

        if (topSpacer != null)
            topSpacer.getLayoutParams().height = offset;
        if (bottomSpacer != null)
            bottomSpacer.getLayoutParams().height = offset;
        if (adapter != null)
            adapter.setTopOffset(offset);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter turns reload and loadIfVisible into no-ops after destruction.
        presenter = null;
    }

    /**
     * The layout manager is set first because subclasses attach decorations or scroll listeners to
     * recyclerView inside createAdapter; initList may be null when no arguments were given.
     */
    protected void initAdapter() {
        layoutManager = new PagingLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();
        adapter.setInitList(initList);
        recyclerView.setAdapter(adapter);
    }

    public abstract void addItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

    public abstract void removeItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

    public abstract CharSequence getTitle();

    public abstract com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter createAdapter();

    public int getLetterPosition(String letter) {
        // Returns -1 when the adapter has not been built yet.
        return adapter != null ? adapter.getLetterPosition(letter) : -1;
    }

    public void setLetterVisible(boolean isShow) {
        if (adapter != null) adapter.setLetterVisible(isShow);
    }

    /**
     * Needs onCreateView to have run, since recyclerView and layoutManager are null before then.
     */
    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    // Hook for subclasses, called after a loaded page has been applied.
    public void onDataLoaded(boolean firstLoad) {

    }

    protected void showLoading() {
        statusView.showLoading();
    }

    protected void hideLoading() {
        statusView.hideLoading(false);
    }

    /**
     * Clears the action text and retry listener so that a retry handler left by an earlier error
     * view does not carry over.
     */
    protected void showEmpty() {
        statusView.setEmptyText(getEmptyText());
        statusView.setEmptyIcon(R.drawable.adh);
        statusView.setActionText("");
        statusView.setOnRetryClickListener((View.OnClickListener) null);
        statusView.showEmpty();
    }

    protected void showNetworkError() {
        statusView.setActionText("");
        statusView.setOnActionClickListener((View.OnClickListener) null);
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from the first page.
                reload();
            }
        });
        statusView.showNetworkError();
    }

    protected void hideStatus() {
        statusView.showContent();
    }

    /**
     * Works like showNetworkError but shows the given message as the error text.
     */
    protected void showErrorMessage(String msg) {
        statusView.setActionText("");
        statusView.setOnActionClickListener((View.OnClickListener) null);
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        statusView.setErrorText(msg);
        statusView.showError();
    }

    protected void reload() {
        // Always requests the first page, so the subclass's onLoadSuccess replaces the data rather
        // than appending it.
        if (presenter != null) presenter.loadData(true);
    }

    protected abstract String getEmptyText();

}
