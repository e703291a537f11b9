/*
 * Shows a paged vertical list of topics, each holding a horizontal strip of videos, below an
 * optional banner row and a create-topic entry. The inner TopicPageList drives loading: a refresh
 * or a scroll leads to requestPage, and its callback feeds bindData. bindData either replaces
 * everything after the adapter's header rows or appends deduplicated topics, depending on the
 * shared needRefresh flag. The first request after a refresh (firstLoad) also fetches banners and
 * the create permission. Reloads are started on view creation, on facade event 502, and on the
 * next resume or visibility after a ForceRefreshTopic event. When scrolling stops, the code runs a
 * load-more check, shows an end-of-list toast, and records browse depth and exposure.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.category.TopicBannerAdapter;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixedLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.click.ClickGuard;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.pagelist.AbsPageListDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.protocol.TopicBannerProtocol;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicListAdapter;
import com.zaltatro.fanxing.shortvideo.topic.protocol.TopicCreatePermissionProtocol;
import com.zaltatro.fanxing.shortvideo.topic.protocol.TopicListProtocol;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.fanxing.shortvideo.topic.ui.UserTopicFragment;
import com.zaltatro.shortvideo.common.base.adapter.AdapterItem;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.event.ForceRefreshTopic;
import com.zaltatro.shortvideoapp.common.facade.FacadeEventAdapter;
import com.zaltatro.shortvideoapp.common.facade.FacadeEvents;
import com.zaltatro.shortvideoapp.common.facade.FacadeProvider;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.common.statistics.DurationStatistics;
import com.zaltatro.shortvideoapp.common.statistics.ExposureTracker;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicListWrapper;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题列表的Fragment
 */
public class TopicListFragment extends BaseFragment implements TopicListAdapter.OnTopicItemListener {

    private FixedLinearLayoutManager layoutManager;
    private TopicListAdapter topicAdapter;
    private TopicBannerAdapter bannerAdapter;
    private RecyclerView recyclerView;
    private TopicPageList pageList;
    private ExposureTracker exposureTracker;
    /**
     * Prevents overlapping banner requests. It is set before the request is sent and cleared in
     * each of the three callbacks.
     */
    private boolean loadingBanner = false;
    /**
     * Works like loadingBanner for the create-permission request.
     */
    private boolean loadingCreate = false;
    /**
     * When true, the next bindData replaces the topics after the header rows instead of appending
     * them. bindData clears it, and so do both load-failure paths.
     */
    private boolean needRefresh = false;
    /**
     * When true, the next requestPage also requests banners and the create permission. Each
     * refresh sets it, and it is cleared once those requests are sent or a load fails.
     */
    private boolean firstLoad = false;
    /**
     * 底部没有更多数据的提示Toast是否已经显示
     */
    private boolean toastShown = false;
    /**
     * Set by ForceRefreshTopic and cleared when the list is reloaded, so the next resume or
     * becoming visible reloads the list once.
     */
    private boolean forceRefresh;

    /**
     * The largest last-visible position reported to the browse-depth statistic so far. It only
     * grows, until a refresh or facade event 502 resets it to 0.
     */
    private int browseDepth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册Facade事件回调
        if(getContext()instanceof FacadeProvider){
            TopicFacade facade = ((FacadeProvider) getContext()).getFacade();
            if (facade != null){
                // Once this handler is registered, facade event 502 from this class triggers a
                // reload with the header shown.
                facade.addEventHandler(new FacadeEventHandler(facade));
            }
        }
        // The fragment itself is the item listener, so it receives topic, video, create-topic and
        // my-topics clicks.
        topicAdapter = new TopicListAdapter(getActivity(), this);

        // Exposure is reported under this event name. The callback gives the outer visible range
        // and, for each topic row, depth entries for the videos in its inner list.
        exposureTracker = new ExposureTracker<>("dk_home_topic_exposure", new ExposureTracker.Callback<TopicListWrapper>() {

            @Override
            public int[] getVisibleRange() {
                // Returns null until initViews has created the layout manager.
                int[] range = null;
                if(layoutManager!=null) {
                    range = new int[]{layoutManager.k(), layoutManager.m()};
                }
                return range;
            }

            @Override
            public BrowesDepthEntity getDepthEntity(TopicListWrapper listEntity, int position) {
                // Single-entity depth is not used here; depth entries come only from
                // getDepthEntities.
                return null;
            }

            @Override
            public List<BrowesDepthEntity> getDepthEntities(TopicListWrapper wrapper, int position, int firstPos, int lastPos) {
                List<BrowesDepthEntity> result = null;
                if (wrapper != null) {
                    // On-screen children are indexed from the first position in the range, so
                    // position - firstPos turns an adapter position into a child index.
                    View child = recyclerView.getChildAt(position - firstPos);
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (child != null && holder != null && holder instanceof TopicListAdapter.TopicViewHolder) {
                        TopicListAdapter.TopicViewHolder viewHolder = (TopicListAdapter.TopicViewHolder) holder;
                        if (viewHolder.videoList != null) {
                            TopicListEntity listEntity = (TopicListEntity) wrapper.getEntity();
                            List<TopicEntity> datas = listEntity.getVideos();
                            FixedLinearLayoutManager manager = (FixedLinearLayoutManager) viewHolder.videoList.getLayoutManager();
                            int firstPosition = manager.k();
                            int lastPosition = manager.m();
                            // Both bounds are clamped to the video count, and the upper bound is
                            // exclusive. For example, with 3 videos and bounds 1 and 5,
                            // lastPosition becomes 3, so indexes 1 and 2 are read.
                            firstPosition = Math.min(firstPosition, datas.size());
                            lastPosition = Math.min(lastPosition, datas.size());
                            result = new ArrayList<>();
                            for (int i = firstPosition; i < lastPosition; i++) {
                                TopicEntity videoEntity = datas.get(i);
                                BrowesDepthEntity depthEntity = new BrowesDepthEntity();
                                depthEntity.videoId = videoEntity.id;
                                // The position is the video's index within its own topic, stored
                                // as text.
                                depthEntity.position = "" + i;
                                result.add(depthEntity);
                            }
                        }
                    }
                }
                return result;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // These flags are set before the first load so that bindData replaces the list and
        // requestPage also fetches banners and the permission.
        needRefresh = true;
        firstLoad = true;
        loadTopics(false);
    }

    private void initViews(View view) {
        View rootview=view.findViewById(R.id.jd);
        ViewUtil.adaptRootView(getActivity(),rootview);
        // pageList is attached to the root view before its state view and list view are read
        // below.
        pageList = new TopicPageList(getActivity());
        pageList.setRefreshLayoutId(R.id.e4);
        pageList.setListViewId(R.id.e4);
        pageList.attachView(view.findViewById(R.id.jd));
        pageList.getStateView().setEmptyText(getString(R.string.ue));
        // An empty-view tap simply refreshes. After a load failure, bindRetryListener replaces
        // this listener with one that checks the network first.
        pageList.getStateView().setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageList.refresh(true);
            }
        });
        layoutManager = new FixedLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setOwnerName("TopicListFragment");
        recyclerView = (RecyclerView) pageList.getListView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.getItemAnimator().a(0L);
        // This listener runs the load-more check, the end-of-list toast, browse depth and exposure
        // checks.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(topicAdapter);

        //话题的banner
        bannerAdapter = new TopicBannerAdapter(getActivity());
        bannerAdapter.setOnBannerListener(bannerListener);
        // The topic adapter holds the banner adapter; banner data arrives later through
        // setBannerData in requestBanners.
        topicAdapter.setBannerAdapter(bannerAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Duration timing runs only while this page is the visible one; setUserVisibleHint starts
        // and stops it when pages switch.
        if(getUserVisibleHint()) {
            DurationStatistics.start("dk_focus_display_duration");
        }
        // Applies a ForceRefreshTopic that arrived in the background, reloading without the
        // refresh header.
        if(forceRefresh){
            loadTopics(false);
        }
    }

    /**
     * This only sets flags. The reload happens on the next onResume or when the page becomes
     * visible, and because needRefresh is set, it replaces the list.
     */
    public void onEventMainThread(ForceRefreshTopic event){
        forceRefresh = true;
        needRefresh = true;
    }


    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // After each login change the create permission is checked again: a logged-in user
        // triggers a request, and a logged-out user has the create entry removed.
        checkCreatePermission();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        checkCreatePermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()) {
            DurationStatistics.stop("dk_focus_display_duration");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(exposureTracker!=null){
            exposureTracker.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(forceRefresh){
                // The refresh header is shown only when the adapter is missing or has no data.
                loadTopics(topicAdapter==null || topicAdapter.getData().isEmpty());
            }
            DurationStatistics.start("dk_focus_display_duration");
            DurationStatistics.start("dk_focus_stop_duration");
        }else{
            DurationStatistics.stop("dk_focus_display_duration");
            DurationStatistics.stop("dk_focus_stop_duration");
        }
    }

    /**
     * Generic item clicks are ignored; the topic-specific callbacks below handle navigation.
     */
    @Override
    public void onItemClick(View itemView, AdapterItem data, int position, int viewType) {

    }

    @Override
    public void onTopicClick(TopicListEntity entity, int position) {
        // ClickGuard must allow the click, so repeated taps do not open the topic several times.
        if(entity!=null&&ClickGuard.isClickAllowed()) {
            PageNavigator.openTopic(getActivity(), entity.getId());
            StatisticsUtil.onEvent("dk_topic_list_enter_topic");
        }
    }

    @Override
    public void onCreateTopicClick() {
        CreateTopicActivity.launch(getActivity(),1,1);
    }

    @Override
    public void onMyTopicsClick() {
        SVFragContainerActivity.start(getActivity(), UserTopicFragment.class,"我的话题",null);
    }

    @Override
    public void onTopicVideoClick(TopicEntity entity, int position, String topId) {
        if(!ClickGuard.isClickAllowed())
            return;
        if(entity!=null&&topicAdapter!=null&&topicAdapter.getData()!=null) {
            TopicListEntity topicListEntity = null;
            // Finds the topic row whose id matches topId, to hand that topic's full video list to
            // the player.
            for (TopicListWrapper wrapper : topicAdapter.getData()) {
                if (TextUtils.equals(wrapper.getTopicId(), topId)) {
                    topicListEntity = (TopicListEntity) wrapper.getEntity();
                    break;
                }
            }
            if (topicListEntity != null) {
                ArrayList<OpusInfo> videoItems = new ArrayList<OpusInfo>();
                // The player receives a new list holding the topic's videos, not the adapter's
                // list object.
                videoItems.addAll(topicListEntity.getVideos());
                int pos = 0;
                // Finds the index of the tapped video. If no id matches, or the tapped id is null,
                // playback starts at index 0.
                for (int i = 0; i < videoItems.size(); i++) {
                    OpusInfo vi = videoItems.get(i);
                    if (entity.getId() != null && entity.getId().equals(vi.id)) {
                        pos = i;
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 109);//来源：话题列表页
                bundle.putInt("key.position", pos);
                bundle.putInt("key.page.index", 0);
                bundle.putString("key.topic.code", topId);
                PageNavigator.openPlayer(getContext(), bundle, videoItems);
                StatisticsUtil.onEvent("dk_topic_list_enter_player");
            }
        }

    }

    /**
     * Clears forceRefresh and refreshes, with showHeader deciding whether the refresh header is
     * visible. Before initViews there is no pageList, so nothing happens and a pending force
     * refresh stays pending.
     */
    private void loadTopics(boolean showHeader){
        if(pageList!=null){
            forceRefresh = false;
            pageList.setShowRefreshHeader(showHeader);
            pageList.refresh(true);
        }
    }

    private void bindRetryListener() {
        // This runs after a load failure. It installs an empty-view listener that toasts when
        // offline and otherwise reloads with the header, and it removes the error-view click
        // listener.
        pageList.getStateView().setErrorHint("");
        //点击重试的回调
        pageList.getStateView().setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    if (!NetworkUtil.isNetworkAvailable(hostActivity.getApplicationContext())){
                        ToastUtils.show(hostActivity, hostActivity.getResources().getString(R.string.a3o));
                    }else {
                        loadTopics(true);
                    }
                }
            }
        });
        pageList.getStateView().setOnErrorClickListener(null);
    }

    private void requestBanners(){
        // A second call while a request is in flight is dropped, not queued.
        if(!loadingBanner) {
            loadingBanner = true;
            TopicBannerProtocol protocol = new TopicBannerProtocol(getContext());
            protocol.request(true, new ProtocolCallbacks.BannerListCallback<TopicBannerEntity>() {

                @Override
                public void onSuccess(List<TopicBannerEntity> list) {
                    loadingBanner = false;
                    //2：banner
                    TopicListWrapper wrapper = new TopicListWrapper(list, 2);
                    topicAdapter.setBannerData(wrapper);
                }

                @Override
                public void onFail(Integer code, String msg) {
                    loadingBanner = false;
                }

                @Override
                public void onNetworkError() {
                    loadingBanner = false;
                }
            });
        }
    }

    private void checkCreatePermission() {
        // When logged out, no request is made and the create entry is removed straight away.
        if (LoginManager.isLoggedIn()) {
            if (!loadingCreate) {
                loadingCreate = true;
                TopicCreatePermissionProtocol protocol = new TopicCreatePermissionProtocol(getContext());
                protocol.request(LoginManager.getUserId(), new ProtocolCallbacks.ProtocolCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        loadingCreate = false;
                        if (isFragmentInvalid())
                            return;
                        // If allow_create is missing, optBoolean reads it as false, so no create
                        // entry is added.
                        boolean isAllow = jsonObject.optBoolean("allow_create");
                        if (isAllow) {
                            //3：创建话题入口
                            TopicListWrapper wrapper = new TopicListWrapper(null, 3);
                            topicAdapter.addCreateEntry(wrapper);
                        }
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        loadingCreate = false;
                        // When the request fails, nothing is added and the list stays unchanged.
                        if (isFragmentInvalid())
                            return;
                    }

                    @Override
                    public void onNetworkError() {
                        loadingCreate = false;
                    }
                });
            }
        } else {
            topicAdapter.removeCreateEntry();
        }
    }


    private TopicBannerAdapter.OnBannerListener bannerListener = new TopicBannerAdapter.OnBannerListener() {

        // Holds the banner ids already reported, each followed by a comma, so each banner's
        // display is reported once for the life of this listener.
        StringBuffer displayedIds=new StringBuffer();

        @Override
        public void onBannerClick(View view, int position, TopicBannerEntity entity) {
            if(entity!=null) {
                // H5 banners open a web page, and topic banners open the topic and log a click. A
                // banner of neither type does nothing.
                if(entity.isH5Type()) {
                    PageNavigator.openWebPage(getContext(), entity.getH5Url());
                }else if(entity.isTopicType()){
                    PageNavigator.openTopic(getActivity(), entity.getId());
                    StatisticsUtil.onItemEvent("dk_class_topic_banner_click_success", entity.getId(), position + "");
                }
            }
        }

        @Override
        public void onBannerDisplay(int position, TopicBannerEntity entity) {
            //按“,”分隔整体比较，避免某个id是另一个id的一部分时被当成已展示
            if (entity!=null&&!("," + displayedIds.toString()).contains("," + entity.getId() + ",")) {
                // For example, after ids 12 and 3 the buffer holds "12,3,". Id 2 is then checked
                // as ",2," against ",12,3,", finds no match and is reported.
                displayedIds.append(entity.getId());
                displayedIds.append(",");
                StatisticsUtil.onItemEvent("dk_class_topic_banner_display", entity.getId(), position + "");
            }

        }




    };

    /**
     * 列表滚动监听器，用于自动加载分页
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The load-more check runs on every scroll state change, not only when scrolling goes
            // idle.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (pageList != null) {
                // Passes the last visible position, the item count and whether another page
                // exists. A next page is requested only when the strategy approves.
                if (TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, totalItemCount, pageList.hasNextPage())) {
                    pageList.loadNextPage(true);
                }
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动时
                // When scrolling stops at a bottom that cannot scroll further and there is no next
                // page, the no-more toast shows once. Scrolling away from the bottom allows it to
                // show again.
                if(!recyclerView.canScrollVertically(1)) {
                    if(pageList!=null&&!pageList.hasNextPage()&&!toastShown) {
                        toastShown=true;
                        ToastUtils.showWithDuration(getContext(), R.string.abv, 0);
                    }
                }else{
                    toastShown=false;
                }

                // Depth is reported only when the user reaches a position deeper than any before,
                // so returning upward sends nothing.
                if(lastVisibleItem>browseDepth){
                    browseDepth  = lastVisibleItem;
                    StatisticsUtil.onValueEvent("dk_focus_browse_depth",browseDepth+"");
                }

                // Exposure is checked only when scrolling goes idle, using the adapter's current
                // rows.
                exposureTracker.checkExposure(topicAdapter.getData());
            }
        }


    };


    /**
     * Handles only event 502 whose extra_key_string names this class. Other events and other
     * senders are ignored.
     */
    public   class FacadeEventHandler extends FacadeEventAdapter implements FacadeListener {

        public FacadeEventHandler(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void onFacadeEvent(int eventId, Bundle args) {
            switch (eventId) {
                case 502:
                    //事件来自本页面时刷新列表
                    if(args!=null&&TextUtils.equals(args.getString("extra_key_string"),TopicListFragment.class.getName())){
                        needRefresh = true;
                        loadTopics(true);
                        // Depth is reset after the reload is started, so the new list starts
                        // counting from 0.
                        browseDepth=0;
                    }
                    break;
            }
        }

    }


    /**
     * A marker interface that adds no members to FacadeEvents.
     */
    public interface FacadeListener extends FacadeEvents {

    }

    /**
     * A page-list delegate bound to this fragment's adapter and flags. It sends page requests and
     * routes each result to bindData or to the failure handlers.
     */
    public class TopicPageList extends AbsPageListDelegate {

        public TopicPageList(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean isListEmpty() {
            // The list counts as empty when there is no adapter or the adapter reports no data.
            return topicAdapter == null || topicAdapter.isDataEmpty();
        }

        @Override
        public boolean isLoadMoreEnabled() {//loadmore
            // Load-more is enabled only while the host is valid.
            if(!isHostInvalid()){
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onNoMoreData(boolean isFirstPage) {
            boolean hostInvalid = isHostInvalid();
            // No toast is shown for the first page or when the host is invalid.
            if (!hostInvalid && !isFirstPage) {
                TopicListFragment.this.toast = ToastUtils.show(activity, "没有更多数据了");
            }
        }

        @Override
        protected void onRefresh() {
            // Each refresh resets the flags, so the next bind replaces the list, the next request
            // fetches banners and permission again, and depth counting restarts.
            needRefresh = true;
            firstLoad = true;
            browseDepth = 0;
            super.onRefresh();
        }

        @Override
        protected void requestPage(final AbsPageListDelegate.Page page) {
            if (!isHostInvalid()) {
                TopicListProtocol protocol = new TopicListProtocol(getContext());
                protocol.request(page.getPageIndex(), page.getPageSize(), new ProtocolCallbacks.ListProtocolCallback<TopicListEntity>("hasNext", "list") {

                    @Override
                    public void onSuccess(boolean hasNextPage, List<TopicListEntity> topicListEntities) {
                        // If the host became invalid during loading, the data is not bound, but
                        // the delegate still receives a success with the requested page size.
                        if (TopicPageList.this.isHostInvalid()) {
                            TopicPageList.this.onLoadSuccess(page.getPageSize(), isFromCache(), getLastUpdateTime());
                        } else {
                            TopicPageList.this.bindData(topicListEntities);
                            // The next-page flag is reported as a count: the page size when
                            // another page exists, and 0 when none does.
                            TopicPageList.this.onLoadSuccess(hasNextPage ? TopicPageList.this.getPageSize() : 0, isFromCache(), getLastUpdateTime());
                        }

                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        TopicPageList.this.handleLoadFail(errorCode, errorMessage, isFromCache(), page);
                    }

                    @Override
                    public void onNetworkError() {
                        TopicPageList.this.showNetworkError();
                    }
                });

                // firstLoad is cleared right away, so later pages do not request banners and
                // permission again.
                if (firstLoad) {
                    firstLoad = false;
                    //第一页再请求banners和入口
                    requestBanners();
                    checkCreatePermission();
                }
            }


        }

        public void bindData(List<TopicListEntity> list) {//设置数据到view
            //第一页的情况
            if (needRefresh) {
                needRefresh = false;
                List<TopicListWrapper> wrappers = wrapTopics(list);
                // Header rows before getHeaderCount are kept, and everything from there on is
                // replaced. For example, with 2 header rows, old topics from index 2 onward are
                // removed and the new topics are inserted at 2. After that the list scrolls to the
                // top and exposure is checked again after 500 ms.
                int startPosition = topicAdapter.getHeaderCount();
                topicAdapter.removeFrom(startPosition);
                topicAdapter.insertData(startPosition, wrappers);
                recyclerView.scrollToPosition(0);
                exposureTracker.reset();
                exposureTracker.checkExposureDelayed(wrappers, 500L);
            } else {
                // When appending pages, topics already in the adapter are filtered out through
                // DisplayUtil.removeDuplicates before they are wrapped.
                List<TopicListEntity> datas = DisplayUtil.removeDuplicates(topicAdapter.getData(), list);
                List<TopicListWrapper> wrappers = wrapTopics(datas);
                topicAdapter.addData(wrappers);
            }

        }

        private void showNetworkError() {
            if (!isHostInvalid()) {
                // Both flags are cleared here, so a later page appends unless a refresh sets them
                // again. The retry listener then reloads with the header.
                needRefresh = false;
                firstLoad = false;
                bindRetryListener();
                onLoadNetworkError();
            }
        }

        private void handleLoadFail(Integer errorCode, String errorMessage, boolean isFromCache, AbsPageListDelegate.Page page) {

            if (!isHostInvalid()) {
                needRefresh = false;
                firstLoad = false;
                // The server message is shown only when there is an error code and non-empty text;
                // otherwise a generic string is used.
                if (errorCode != null && !TextUtils.isEmpty(errorMessage)) {
                    getStateView().setErrorText(errorMessage);
                } else {
                    getStateView().setErrorText(getContext().getString(R.string.bf));
                }
                bindRetryListener();
                onLoadFail(isFromCache, errorCode, errorMessage);
            }
        }

        /**
         * Produces one wrapper per topic, in order, each carrying the topic id used by
         * onTopicVideoClick to find the topic row.
         */
        private List<TopicListWrapper> wrapTopics(List<TopicListEntity> list) {
            List<TopicListWrapper> topicListWrapper = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TopicListEntity topicListEntity = list.get(i);
                //1：话题
                TopicListWrapper wrapper = new TopicListWrapper(topicListEntity, topicListEntity.getId(), 1);
                topicListWrapper.add(wrapper);
            }
            return topicListWrapper;
        }
    }

}
