/*
 * Base for the paged user lists on the @-user screen. It reads offset, max count and preselected
 * users from its arguments, then builds a RecyclerView whose adapter comes from the subclass. It
 * loads lazily: the first request through the FollowPresenter listener fires only once the view
 * exists and the page is visible to the user. Loading, empty, offline and retry states are all
 * drawn by one StateView bound over the list. Header and footer spacers take the offset height, so
 * the list content clears overlaying views.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.ui.StateView;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FollowListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AtUserBaseFragment extends DelegateFragment {

    protected RecyclerView recyclerView;
    protected FollowListAdapter adapter;
    protected HorizontalLayoutManager layoutManager;
    protected FollowContract.FollowPresenter listener;

    private View headerView;
    private View footerView;
    private StateView stateView;

    /**
     * loaded marks that a first request was sent. viewCreated gates onLazyInit until onViewCreated
     * has run, so a visibility hint that arrives early cannot request a list with no view.
     */
    protected boolean loaded = false;
    private boolean viewCreated = false;

    /**
     * offset is the spacer height in pixels. maxNum caps selections and defaults to 10 when no
     * arguments are given.
     */
    protected int offset;
    protected int maxNum = 10;
    protected List<SVMineFansFollowListEntity.SVMineFansFollowEntity> initList;

    /**
     * A null initial list is stored as an empty ArrayList, so readArguments always finds one.
     */
    public static Bundle createArguments(int offset, int maxNum, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> init) {
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putInt("max_num", maxNum);

        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if(init != null) {
            list.addAll(init);
        }
        args.putParcelableArrayList("init_list", list);
        return args;
    }

    /**
     * Without arguments the field defaults stay. With arguments, a missing int key reads as 0 from
     * Bundle.getInt.
     */
    private void readArguments(Bundle args) {
        if(args != null) {
            offset = args.getInt("offset");
            initList = args.getParcelableArrayList("init_list");
            maxNum = args.getInt("max_num");
        }
    }

    /**
     * Requests a refresh when the page is visible and its view exists, and either nothing was
     * requested yet or the adapter holds no items. An empty list therefore re-requests each time
     * the page becomes visible again.
     */
    @Override
    protected void onLazyInit() {
        if(getUserVisibleHint() && viewCreated) {
            if(!loaded
                    || adapter == null || adapter.getItems().isEmpty()) {
                loaded = true;
                if(listener != null) {
                    listener.requestList(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ch, container, false);
        recyclerView = (RecyclerView) findView(root, R.id.o);

        headerView = findView(root, R.id.e9);
        footerView = findView(root, R.id.eb);

        stateView = new StateView(activity);
        stateView.bind(root, recyclerView);

        // On first creation adapter is still null here, so only the spacers are sized. The adapter
        // gets the offset from createAdapter.
        setHeaderHeight(offset);
        initAdapter();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before onLazyInit so a page that is already visible loads right away.
        viewCreated = true;
        onLazyInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.log("AtUserContentFragment", "setUserVisibleHint: " + isVisibleToUser);
        onLazyInit();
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
     * Can run before the view exists: the value is kept in offset and applied to the spacers in
     * onCreateView.
     */
    public void setHeaderHeight(int offset) {
        this.offset = offset;
        if(headerView != null) {
            headerView.getLayoutParams().height = this.offset;
        }
        if(footerView != null) {
            footerView.getLayoutParams().height = this.offset;
        }
        if(adapter != null) {
            adapter.setHeaderHeight(this.offset);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    abstract public CharSequence lazyInit();

    abstract public FollowListAdapter createAdapter();

    /**
     * createAdapter must return a non-null adapter, because setSelectedUsers is called on it
     * directly. initList, from the arguments, marks the preselected users.
     */
    protected void initAdapter() {
        layoutManager = new HorizontalLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.setSelectedUsers(initList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns -1 until the adapter has been created.
     */
    public int findPosition(String letter) {
        return adapter != null ? adapter.getLetterPosition(letter) : -1;
    }

    public void setAdapterEnabled(boolean enabled) {
        if(adapter != null) {
            adapter.refresh(enabled);
        }
    }

    /**
     * After the plain scroll, the layout manager is also asked to place the item at offset 0.
     */
    public void scrollToPosition(int pos) {
        recyclerView.scrollToPosition(pos);
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    protected void showLoading() {
        stateView.showLoading();
    }

    protected void  hideLoading() {
        stateView.setLoadingVisible(false);
    }

    /**
     * The empty state has no action and no container click, so tapping it does not retry.
     */
    protected void showEmpty() {
        stateView.setFailText(getEmptyText());
        stateView.setFailImage(R.drawable.adh);
        stateView.setActionText("");
        stateView.setContainerClickListener(null);
        stateView.showFail();
    }

    abstract protected String getEmptyText();

    /**
     * The offline state makes the whole container a retry target, which calls onRetryClicked.
     */
    protected void showError() {
        stateView.setActionText("");
        stateView.setActionClickListener(null);
        stateView.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        stateView.showOffline();
    }

    protected void hideState() {
        stateView.showContent();
    }

    protected void showErrorMessage(String message) {
        stateView.setActionText("");
        stateView.setActionClickListener(null);
        stateView.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        stateView.setRetryText(message);
        stateView.showRetry();
    }

    /**
     * Retries as a refresh (true), so the list reloads from the start. Nothing happens once
     * onDestroy has cleared listener.
     */
    protected void onRetryClicked() {
        if(listener != null) {
            listener.requestList(true);
        }
    }

    public void onLoadFinished(boolean refresh) {

    }

    public abstract void deselect(SVMineFansFollowListEntity.SVMineFansFollowEntity item);
    public abstract void select(SVMineFansFollowListEntity.SVMineFansFollowEntity item);
}
