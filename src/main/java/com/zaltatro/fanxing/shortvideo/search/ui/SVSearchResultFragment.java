/*
 * Shows one tab of search results in a RecyclerView, and the type passed to newInstance fixes what
 * kind of results it holds. Type 3 lists videos in a grid and type 4 lists users, while types 1
 * and 2 build audio and topic adapters. A PageLoader subclass of AbsPageDelegate drives paging.
 * search() stores the keyword, resets the adapter and asks the loader to refresh; the loader calls
 * sendPageRequest, and a SearchCallback fills the adapter and reports back through onLoadSuccess
 * or onRequestError, with the refreshing flag carrying state across that round trip. Type, mode
 * and list type must be set before the view is created, because initViews and setupAdapter read
 * them.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.adapter.OpusListAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.adapter.AudioSearchAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.KeywordSettable;
import com.zaltatro.fanxing.shortvideo.search.adapter.TopicSearchAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.UserSearchAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FollowListAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SVSearchResultFragment extends BaseFragment {
    private LoadMoreAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PageLoader loader;
    /**
     * Result kind from newInstance. Types 1 to 4 each get an adapter, and any other value leaves
     * the fragment with no adapter.
     */
    private int type;
    private String keyword;
    /**
     * When this is 1, a user tab becomes a selection list backed by FollowListAdapter instead of
     * UserSearchAdapter, and the select and deselect methods act only in that mode.
     */
    private int mode;
    /**
     * Passed to FollowListAdapter in selection mode. It is read once in setupAdapter, so changing
     * it later does not affect an adapter that is already built.
     */
    private int listType;
    /**
     * True while the request in flight is a refresh. sendPageRequest sets it from the loading
     * page, and both the success and the error path clear it.
     */
    private boolean refreshing = false;
    private boolean showFooter = true;
    private boolean autoLoad = false;

    public static SVSearchResultFragment newInstance(int type) {
        SVSearchResultFragment instance = new SVSearchResultFragment();
        instance.setType(type);
        return instance;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Tab label for types 1 to 4, which the pager uses as the page title. Any other type gives
     * null.
     */
    public String getTitle() {
        switch (this.type) {
            case 1:
                return "音乐";
            case 2:
                return "话题";
            case 3:
                return "视频";
            case 4:
                return "用户";
            default:
                return null;
        }
    }

    /**
     * Drops the keyword and empties the list without loading anything. The adapter does not exist
     * until the view is created, so a call before that only clears the keyword.
     */
    public void clearKeyword() {
        this.keyword = null;
        if (this.adapter != null) {
            this.adapter.clear();
        }
    }

    /**
     * Before the view exists this only records the keyword. Once the adapter is built, it empties
     * the list, passes the keyword to adapters implementing KeywordSettable, and forces a refresh,
     * whose sendPageRequest reads the stored keyword.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (this.adapter != null) {
            this.adapter.clear();
            if (this.adapter instanceof KeywordSettable) {
                ((KeywordSettable) this.adapter).setKeyword(keyword);
            }
            this.loader.refresh(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.cb, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The loader drops its activity here and is released in onDetach, which comes after onDestroy.
     * Both calls are null-guarded because the loader exists only after onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.loader != null) {
            this.loader.clearActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.loader != null) {
            this.loader.release();
        }
    }

    /**
     * Builds the loader before the adapter. Audio tabs (type 1) ask for 45 rows a page and all
     * other tabs ask for 30. The content view and the pull layout share one view id.
     */
    private void initViews(View view) {
        this.loader = new PageLoader(getActivity(), this.type == 1 ? 45 : 30);
        this.loader.setContentId(R.id.e4);
        this.loader.setPullLayoutId(R.id.e4);
        this.loader.setView(view);
        // Only the video tab uses FixedGridLayoutManager. It is stored in a LinearLayoutManager
        // field, so it must extend that class.
        if (this.type == 3) {
            this.layoutManager = new FixedGridLayoutManager(this.activity, 2, 1, false);
            ((FixedGridLayoutManager) this.layoutManager).setLogTag("SVSearchResultFragment##RecyclerView");
        } else {
            this.layoutManager = new HorizontalLayoutManager(getActivity());
        }
        this.recyclerView = (RecyclerView) view.findViewById(R.id.o);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.loader.getStateHelper().hideLoading();
        // The adapter must exist before setAdapter. refreshPage then only shows the content area,
        // so no request is sent here and the first load comes from search().
        setupAdapter();
        this.recyclerView.setAdapter(this.adapter);
        refreshPage();
    }

    /**
     * Chooses the adapter and its click handling by type. Each item listener looks up the clicked
     * row in the adapter by position and casts it to that tab's row type.
     */
    private void setupAdapter() {
        switch (this.type) {
            case 1:
                this.adapter = new AudioSearchAdapter(getContext());
                ((AudioSearchAdapter) this.adapter).setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        AudioEntity entity = (AudioEntity) SVSearchResultFragment.this.adapter.getItem(position);
                        PageNavigator.openAudioCollection(SVSearchResultFragment.this.getContext(), entity, 9);
                    }
                });
                return;
            case 2:
                this.adapter = new TopicSearchAdapter(getContext());
                ((TopicSearchAdapter) this.adapter).setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TopicEntity entity = (TopicEntity) SVSearchResultFragment.this.adapter.getItem(position);
                        PageNavigator.openTopic(SVSearchResultFragment.this.getContext(), entity.getId());
                    }
                });
                return;
            case 3:
                this.adapter = new OpusListAdapter(getActivity());
                ((OpusListAdapter) this.adapter).setItemClickListener(new OpusListAdapter.OnOpusClickListener() {
                    @Override
                    public void onOpusClick(OpusInfo info, int position) {
                        // A tap is accepted only when the throttle grants it, the item is non-null
                        // and the adapter still exists.
                        if (ActionThrottle.tryAcquire1s() && info != null && SVSearchResultFragment.this.adapter != null) {
                            // The player receives the whole loaded list along with the tapped
                            // index, the current page and the keyword. indexOf gives -1 if the
                            // item is not in the list.
                            ArrayList<OpusInfo> infos = SVSearchResultFragment.this.adapter.getItems();
                            Bundle from = new Bundle();
                            from.putInt("key.from", 124);
                            from.putInt("key.position", infos.indexOf(info));
                            from.putInt("key.page.index", SVSearchResultFragment.this.loader.getCurrentPage());
                            from.putString("key.keyword", SVSearchResultFragment.this.keyword);
                            PageNavigator.openPlayer(SVSearchResultFragment.this.activity, from, infos);
                        }
                    }

                    @Override
                    public void onAuthorClick(OpusInfo info) {
                        PageNavigator.openMineHome(SVSearchResultFragment.this.getActivity(), info.getKugou_id());
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                    }
                });
                return;
            case 4:
                // In selection mode the adapter needs the activity as its select listener. If the
                // activity is not one, the adapter stays null, isEmpty reports true and the
                // selection methods do nothing.
                if (this.mode == 1) {
                    if (this.activity instanceof FollowListAdapter.OnSelectListener) {
                        this.adapter = new FollowListAdapter(2, this.listType, (FollowListAdapter.OnSelectListener) this.activity);
                        return;
                    }
                    return;
                }
                this.adapter = new UserSearchAdapter(getContext());
                ((UserSearchAdapter) this.adapter).setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        LoginUserInfo entity = (LoginUserInfo) SVSearchResultFragment.this.adapter.getItem(position);
                        PageNavigator.openMineHome(SVSearchResultFragment.this.getActivity(), entity.kugou_id);
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Turns the state helper's failure view into an empty-result view: the loading indicator is
     * hidden, a fixed text and image are shown, and the action text and handler are cleared.
     * PageLoader.showError applies this before the base behavior runs.
     */
    private void showEmptyState() {
        this.loader.getStateHelper().hideLoading();
        this.loader.getStateHelper().setFailText(getActivity().getString(R.string.l1));
        this.loader.getStateHelper().setFailImage(R.drawable.adg);
        this.loader.getStateHelper().setActionText("");
        this.loader.getStateHelper().setActionClickListener(null);
    }

    /**
     * Used when a request fails. Its action retries with a forced refresh when the network is
     * available and shows a no-network toast otherwise. It does nothing once the fragment has lost
     * its activity.
     */
    private void showNetworkErrorState() {
        this.loader.getStateHelper().setActionText("");
        this.loader.getStateHelper().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SVSearchResultFragment.this.activity == null) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(SVSearchResultFragment.this.activity.getApplicationContext())) {
                    NetworkUtil.showNoNetworkToast();
                } else {
                    SVSearchResultFragment.this.loader.refresh(true);
                }
            }
        });
        this.loader.getStateHelper().setContainerClickListener(null);
    }

    /**
     * This method and the selection methods below forward to FollowListAdapter. Each does nothing
     * unless mode is 1 and that adapter was actually built.
     */
    public void refreshUsers(boolean requestFollow) {
        if (this.mode == 1 && (this.adapter instanceof FollowListAdapter)) {
            ((FollowListAdapter) this.adapter).refresh(requestFollow);
        }
    }

    public void setSelectedUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> entities) {
        if (this.mode == 1 && (this.adapter instanceof FollowListAdapter)) {
            ((FollowListAdapter) this.adapter).setSelectedUsers(entities);
        }
    }

    public void deselectUser(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
        if (this.mode == 1 && (this.adapter instanceof FollowListAdapter)) {
            ((FollowListAdapter) this.adapter).deselect(entity);
        }
    }

    public void selectUser(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
        if (this.mode == 1 && (this.adapter instanceof FollowListAdapter)) {
            ((FollowListAdapter) this.adapter).select(entity);
        }
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Only switches the state helper to the content view; it does not reload anything.
     */
    public void refreshPage() {
        this.loader.getStateHelper().showContent();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Success and error handling shared by the search requests. Each subclass states where the row
     * list and the has-next flag sit in the response.
     */
    private abstract class SearchCallback extends ResponseCallback<BaseResponse<SearchResult>> {
        abstract List extractList(BaseResponse<SearchResult> baseResponse);

        abstract boolean hasNext(BaseResponse<SearchResult> baseResponse);

        private SearchCallback() {
        }

        @Override
        public void onSuccess(BaseResponse<SearchResult> data) {
            // Responses that arrive after the activity is gone are dropped. In that case
            // refreshing keeps its value until the next request sets it again.
            if (SVSearchResultFragment.this.isActivityGone()) {
                return;
            }
            // A refresh replaces the whole list. A later page is appended with the rows already
            // shown filtered out by DeviceUtils.excludeList.
            if (SVSearchResultFragment.this.refreshing) {
                SVSearchResultFragment.this.adapter.setData(extractList(data));
            } else {
                SVSearchResultFragment.this.adapter.addData(DeviceUtils.excludeList(SVSearchResultFragment.this.adapter.getItems(), extractList(data)));
            }
            SVSearchResultFragment.this.refreshing = false;
            SVSearchResultFragment.this.loader.getStateHelper().setActionText("");
            // The loader is given the full page size when more pages exist and 0 otherwise, not
            // the number of rows received. With a page size of 30, a page of 12 rows with hasNext
            // true reports 30, and the same page with hasNext false reports 0.
            SVSearchResultFragment.this.loader.onLoadSuccess(hasNext(data) ? SVSearchResultFragment.this.loader.getPageSize() : 0, false, System.currentTimeMillis());
        }

        @Override
        public void showError(int code, String msg) {
            if (SVSearchResultFragment.this.isActivityGone()) {
                return;
            }
            // The error path clears refreshing and installs the retry action before passing the
            // code and message to the loader.
            SVSearchResultFragment.this.refreshing = false;
            SVSearchResultFragment.this.showNetworkErrorState();
            SVSearchResultFragment.this.loader.getStateHelper().setActionText("");
            SVSearchResultFragment.this.loader.onRequestError(false, Integer.valueOf(code), msg);
        }
    }

    /**
     * Paging delegate bound to this fragment. It reads the fragment's adapter, type and keyword
     * fields directly, so those must be in place before a request starts.
     */
    private class PageLoader extends AbsPageDelegate {
        public PageLoader(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        public boolean isEmpty() {
            // Returns true when there is no adapter or the list is empty. The loader's empty and
            // error handling depends on this value.
            return SVSearchResultFragment.this.adapter == null || SVSearchResultFragment.this.adapter.getItems().isEmpty();
        }

        /**
         * Gives the failure view the empty-result look, then lets the base class show it.
         */
        @Override
        protected void showError() {
            SVSearchResultFragment.this.showEmptyState();
            super.showError();
        }

        @Override
        protected void sendPageRequest(AbsPageDelegate.LoadingPage loadingPage) {
            // Records whether this load replaces or extends the list, for SearchCallback.onSuccess
            // to read. Only types 3 and 4 go on to send a request, each carrying the keyword plus
            // the page and size from the loading page.
            SVSearchResultFragment.this.refreshing = loadingPage.getRefresh();
            if (SVSearchResultFragment.this.type == 1 || SVSearchResultFragment.this.type == 2) {
                return;
            }
            if (SVSearchResultFragment.this.type == 4) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("keyword", SVSearchResultFragment.this.keyword);
                params.put("page", Integer.valueOf(loadingPage.getPage()));
                params.put("size", Integer.valueOf(loadingPage.getSize()));
                ServiceLocator.getSearchApi().searchUser(params).enqueue(new SearchCallback() {
                    @Override
                    List extractList(BaseResponse<SearchResult> data) {
                        // Outside selection mode, the returned user list goes to the adapter
                        // unchanged.
                        if (!(SVSearchResultFragment.this.adapter instanceof FollowListAdapter)) {
                            return data.data.user_data.list;
                        }
                        // The picker's list holds follow rows, one around each user found.
                        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> rows = new ArrayList<>();
                        for (LoginUserInfo user : data.data.user_data.list) {
                            SVMineFansFollowListEntity.SVMineFansFollowEntity row = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
                            row.user = user;
                            rows.add(row);
                        }
                        return rows;
                    }

                    @Override
                    boolean hasNext(BaseResponse<SearchResult> data) {
                        return data.data.user_data.hasNext;
                    }
                });
            } else if (SVSearchResultFragment.this.type == 3) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("keyword", SVSearchResultFragment.this.keyword);
                params.put("page", Integer.valueOf(loadingPage.getPage()));
                params.put("size", Integer.valueOf(loadingPage.getSize()));
                ServiceLocator.getSearchApi().searchVideo(params).enqueue(new SearchCallback() {
                    @Override
                    List extractList(BaseResponse<SearchResult> data) {
                        return data.data.video_data.list;
                    }

                    @Override
                    boolean hasNext(BaseResponse<SearchResult> data) {
                        return data.data.video_data.hasNext;
                    }
                });
            }
        }
    }
}
