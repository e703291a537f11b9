/*
 * Builds a category home tab: a status-bar spacer, a search entry and a three-column grid. The
 * grid's CategoryAdapter combines categories, a banner header, daily picks, music MVs, a same-city
 * list and a paged recommendation feed. When the tab is visible and its view exists,
 * updateRefreshState starts RecommendPagedLoader; each refresh request also calls loadData, which
 * fires the other section requests, each guarded by its own loading flag. The location chain runs
 * requestLocation, then LocationHelper, then requestLbs, and fills the city section. Shared state
 * ties these together: isRefreshing chooses between replacing and appending the feed, loadStage
 * tracks the first load, and GIF playback and exposure reporting follow visibility and scrolling.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.category.CategoryAdapter;
import com.zaltatro.fanxing.category.CategoryHeaderAdapter;
import com.zaltatro.fanxing.category.entity.CategoryItem;
import com.zaltatro.fanxing.category.entity.CategoryMvItem;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.click.ClickGuard;
import com.zaltatro.fanxing.core.common.paging.PagedListLoader;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.NetworkUtil;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifHelper;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.cache.SVCategoryCache;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMvProtocol;
import com.zaltatro.fanxing.shortvideo.musicmv.ui.MainMusicMVActivity;
import com.zaltatro.fanxing.shortvideo.protocol.SVLoadingUtil;
import com.zaltatro.fanxing.shortvideo.protocol.SVRecommendProtocol;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.ui.SVMainSubCategoryActivity;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoUtil;
import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.SameCityPrefs;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.event.TopicEventListener;
import com.zaltatro.shortvideoapp.common.event.TopicEventReceiver;
import com.zaltatro.shortvideoapp.common.event.TopicFacade;
import com.zaltatro.shortvideoapp.common.event.TopicPageHost;
import com.zaltatro.shortvideoapp.common.exposure.ExposureTracker;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.protocol.LbsProtocol;
import com.zaltatro.shortvideoapp.module.homepage.ui.CityFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomeState;
import com.zaltatro.shortvideoapp.module.homepage.ui.TopicListFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.RecommendListDataBean;

import java.util.List;

import retrofit2.Call;

/**
 * Implements LazyPage for use in a lazy pager, and PlayGifSource so that ListPlayGifHelper can ask
 * which visible grid items may play.
 */
public class MainCategoryFragment extends CommonTabFragment implements LazyFragmentPagerAdapter.LazyPage, ListPlayGifHelper.PlayGifSource {
    private CategoryAdapter categoryAdapter;
    private CategoryHeaderAdapter headerAdapter;
    private RecommendPagedLoader recommendLoader;
    private RecyclerView recyclerView;
    private FixedGridLayoutManager layoutManager;
    private TopicFacade topicFacade;
    private ListPlayGifHelper listPlayGifHelper;
    private ExposureTracker exposureTracker;
    /**
     * Set true only after a located city has been saved. While it is true, loadData skips the
     * permission flow and goes straight to requestLbs.
     */
    private boolean locationResolved = false;
    private LocationHelper locationHelper;

    /**
     * 0 until the first visible load starts. updateRefreshState sets it to 1 when it starts that
     * load, and handleResult sets it to 2 when a refresh result arrives. Only the check for 0
     * changes behaviour.
     */
    private int loadStage = 0;
    /**
     * Shared with RecommendPagedLoader. It is true for refreshes started through refreshList or
     * onRefresh, and false for the scroll-triggered next page. It decides whether handleResult
     * replaces or appends the feed, and whether requestPage also calls loadData.
     */
    private boolean isRefreshing = false;
    /**
     * categoryLoading, recommendLoading, musicMvLoading and lbsLoading are each set before their
     * request starts and cleared when its callback runs. A second loadData while one is pending
     * therefore skips that section instead of sending a duplicate request.
     */
    private boolean categoryLoading = false, recommendLoading = false, musicMvLoading = false, reserved = false,lbsLoading = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The facade exists only when the hosting context is a TopicPageHost. Otherwise
        // topicFacade stays null, no refresh events arrive, and onDestroy skips the unregister.
        if(getContext() instanceof TopicPageHost) {
            TopicPageHost facadeHost = (TopicPageHost) getContext();

            topicFacade = facadeHost.getEventFacade();

            // The receiver lets a topic event with type 502 force a full refresh through
            // refreshList(true). onDestroy removes it by class.
            facadeHost.getEventFacade().register(new RefreshEventReceiver(topicFacade));
        }
        listPlayGifHelper = new ListPlayGifHelper();
        // The helper calls back into getPlayGifItems to find which visible items may play.
        listPlayGifHelper.setSource(this);

        // The tracker reports recommended videos seen by the user. report is called on idle scroll
        // and after each refresh, and release runs in onDestroy.
        exposureTracker = new ExposureTracker<OpusInfo>("dk_category_video_recommend", new ExposureTracker.Callback<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                int[] indexRange = null;
                if(layoutManager != null) {
                    List<CategoryItem> dataList = categoryAdapter.getItems();
                    // Example: visible positions 4 to 12, first normal MV at position 6 with
                    // dataIndex 0, and position 12 with dataIndex 6 gives {0, 6}. If no MV appears
                    // before the last visible position, the result stays null.
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // range of recommend list indexes from the first visible recommend item to the last visible item
                    for(int i = first ; i < last ; i++) {
                        if(TextUtils.equals(dataList.get(i).getData_type(), "DATA_TYPE_NORMAL_MV")) {
                            CategoryMvItem firstItem = (CategoryMvItem) dataList.get(i);
                            CategoryMvItem lastItem = (CategoryMvItem) dataList.get(last);
                            indexRange = new int[]{firstItem.dataIndex, lastItem.dataIndex};
                            break;
                        }
                    }
                }
                return indexRange;
            }

            @Override
            public BrowesDepthEntity createEntity(OpusInfo item, int pos) {
                BrowesDepthEntity instance = null;
                if(item != null) {
                    // A null item yields null. Otherwise the entity carries the video id and the
                    // position as a string.
                    instance = new BrowesDepthEntity();
                    instance.videoId = item.id;
                    instance.position = "" + pos;
                }
                return instance;
            }

            @Override
            public List<BrowesDepthEntity> createEntities(OpusInfo entity, int pos, int firstPosition, int lastPosition) {
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This may start GIF playback again. updatePlayback still stops it if the tab is not
        // visible.
        updatePlayback(true);

        // showLocationPermissionDialog sends the user to settings. Coming back with permission
        // granted, and the tab visible, therefore retries location here.
        if(getUserVisibleHint() && HomeState.locationPermissionAsked && ShortVideoUtil.hasLocationPermission()) {
            requestLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing false is irrelevant here, because isResumed is already false after onPause and
        // the helper is stopped.
        updatePlayback(false);
    }

    @Override
    public void onDestroy() {
        // Unregistering by class removes the receiver that onCreate registered, so no later event
        // refreshes a destroyed fragment.
        if(topicFacade != null) {
            topicFacade.unregister(RefreshEventReceiver.class);
        }
        if(exposureTracker != null) exposureTracker.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
        // The spacer view takes the status bar's height so content starts below it. A reported
        // height of 0 leaves the layout's own height.
        if (statusBarHeight > 0) {
            View statusBar = findView(view, R.id.aae);
            ViewGroup.LayoutParams stubLp = statusBar.getLayoutParams();
            stubLp.height = statusBarHeight;
            statusBar.setLayoutParams(stubLp);
        }

        findView(view, R.id.aq4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SVSearchNewActivity.class);
                startActivity(intent);
                StatisticsUtil.onEvent("dk_home_search_click_success");
            }
        });

        // initRecycler must run first: it creates recyclerView and categoryAdapter, which attach
        // and refreshAdapter use.
        initRecycler(view);

        if(listPlayGifHelper != null){
            listPlayGifHelper.attach(recyclerView);
        }

        refreshAdapter();

        // This starts the first load only if the tab is already visible. Otherwise
        // setUserVisibleHint triggers it later.
        updateRefreshState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateRefreshState();

        updatePlayback(true);
    }

    private void updatePlayback(boolean isStartPlay){
        if(listPlayGifHelper != null) {
            // Playback runs only while the fragment is both resumed and visible. In every other
            // case the helper is stopped, whatever isStartPlay says.
            if(isResumed() && getUserVisibleHint()) {
                listPlayGifHelper.startPlay(isStartPlay);
            }else {
                listPlayGifHelper.stopPlay();
            }
        }
    }

    /**
     * handleResult passes isRefreshing, so the GIF helper re-scans only after a list replacement,
     * not after an appended page.
     */
    public void onPageLoaded(boolean isAllData) {
        if(isAllData) {
            if(listPlayGifHelper != null) listPlayGifHelper.refresh();
        }
    }

    private void refreshAdapter() {
        if (categoryAdapter != null) {
            categoryAdapter.refresh();
        }
    }

    private void updateRefreshState(){
        // There are three cases. First visible load: loadStage goes from 0 to 1, a refresh starts
        // without the header, and loading is shown. Later visits: the loading view follows whether
        // any response came back, and an empty list is refreshed again. Hidden tab: loading is
        // hidden.
        if(getUserVisibleHint() && viewCreated) {
            if(loadStage == 0) {
                loadStage = 1;
                refreshList(false);
                if(recommendLoader != null) recommendLoader.getStateView().showLoading();
            }else {
                if(recommendLoader != null) {
                    if(recommendLoader.responded) {
                        recommendLoader.getStateView().hideLoading();
                    }else {
                        recommendLoader.getStateView().showLoading();
                    }
                    if(recommendLoader.isDataEmpty()) {
                        refreshList(false);
                    }
                }
            }
        }else {
            if(recommendLoader != null) recommendLoader.getStateView().hideLoading();
        }
    }

    private void refreshList(boolean fullRefresh) {
        if(recommendLoader != null){
            // The flag is set before refresh, so requestPage also reloads the other sections and
            // handleResult replaces the feed instead of appending.
            isRefreshing = true;
            // fullRefresh is true only for the topic refresh event. First loads and retries
            // refresh without showing the pull header.
            recommendLoader.setShowRefreshHeader(fullRefresh);
            recommendLoader.refresh(true);
        }
    }

    private void initRecycler(View view) {
        // The loader owns the refresh layout, the state view and the RecyclerView. recyclerView
        // and the retry path both come from it.
        recommendLoader = new RecommendPagedLoader(getActivity());

        recommendLoader.attachView(view);
        recommendLoader.setRefreshLayoutId(R.id.e4);
        recommendLoader.setRecyclerViewId(R.id.e4);

        recommendLoader.getStateView().setEmptyText(getString(R.string.ue));
        recommendLoader.getStateView().setEmptyImage(R.drawable.adg);
        // Retry starts a quiet refresh, which also reloads every other section through loadData.
        recommendLoader.getStateView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList(false);
            }
        });

        recyclerView = (RecyclerView) recommendLoader.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        // Only the bottom padding is replaced, by a dimension resource. The other three sides keep
        // their current values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),recyclerView.getPaddingTop(),recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.j1));

        // A 3-span grid. CategoryAdapter is given the fragment and decides how items fill the
        // spans.
        layoutManager = new FixedGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        categoryAdapter = new CategoryAdapter(this);
        categoryAdapter.setOnItemClickListener(itemListener);
        headerAdapter = new CategoryHeaderAdapter(getActivity());
        headerAdapter.setListener(bannerListener);
        // The banner header is nested inside CategoryAdapter, not set on the RecyclerView
        // directly.
        categoryAdapter.setHeaderAdapter(headerAdapter);
        recyclerView.setAdapter(categoryAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = lm.getItemCount();
                int lastPos = lm.findLastVisibleItemPosition();

                // load the next page when close to the end of the list
                if (NetworkUtil.isNetworkAvailable(getActivity()) && recommendLoader != null) {
                    // Loading starts when the last visible position is within 7 of the end.
                    // Example: with 60 items, last position 53 gives 53 + 7 = 60 ≥ 60, so the next
                    // page loads; at 52, 59 < 60 and nothing happens. isRefreshing is cleared
                    // first so the page is appended and loadData is not repeated.
                    if (lastPos + 7 >= totalCount) {
                        if(recommendLoader.canLoadMore()) {
                            isRefreshing = false;
                            recommendLoader.loadPage(true);
                        }
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                	// Exposure is reported only when scrolling stops, for the currently held
                	// recommendation list.
                	exposureTracker.report(categoryAdapter.getData().recommendOpusList);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    CategoryAdapter.ItemClickListener itemListener = new CategoryAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, ListBeanBase item, int pos, int dataType) {
            switch (dataType) {
                case 0:
                    if (ClickGuard.isClickAllowed()) {
                        Intent intent = new Intent(getActivity(), SVMainSubCategoryActivity.class);
                        // The sub-category item must be a Parcelable SVCategorySubEntity, because
                        // it is both put in the intent and cast for the event arguments.
                        intent.putExtra("KEY_SUB_CATEGORY_DATA", (Parcelable) item);
                        startActivity(intent);
                        StatisticsUtil.onEventWithArgs("dk_class_item_click_success",""+pos,""+((SVCategorySubEntity)item).id);
                    }
                    break;
                case 1:
                    // The player needs a non-empty daily list. The page index is 0 because this
                    // list comes from a single request.
                    if (ClickGuard.isClickAllowed() && categoryAdapter.getData() != null && !categoryAdapter.getData().dayMvList.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key.from", 104);
                        bundle.putInt("key.position", pos);
                        bundle.putInt("key.page.index", 0);
                        PageLauncher.startPlayer(hostActivity, bundle, categoryAdapter.getData().dayMvList);
                        StatisticsUtil.onEventWithArgs("dk_class_dailyEssence_click_success",((OpusInfo)item).id,""+pos);
                    }
                    break;
                case 2:
                    if (ClickGuard.isClickAllowed()) {
                        SVMusicMVInfoEntity entity = (SVMusicMVInfoEntity) item;
                        // Only the fields copied from the MV entity are set on the AudioEntity
                        // before the audio page opens.
                        AudioEntity data = new AudioEntity();
                        data.audio_id = entity.audio_id;
                        data.cover = entity.cover;
                        data.hash = entity.hash;
                        data.song_name = entity.song_name;
                        PageLauncher.startAudio(getContext(), data, 10);
                        StatisticsUtil.onEventWithArgs("dk_class_musicHot_click_success",""+entity.audio_id,""+pos);
                    }
                    break;

                case 3:
                    if (ClickGuard.isClickAllowed() && categoryAdapter.getData() != null && !categoryAdapter.getData().cityList.isEmpty()) {
                        Bundle cityBundle = new Bundle();
                        cityBundle.putInt("key.from", 102);
                        cityBundle.putInt("key.position", pos);
                        cityBundle.putInt("key.page.index", 0);
                        PageLauncher.startPlayer(hostActivity, cityBundle, categoryAdapter.getData().cityList);
                    }
                    break;
                case 4:
                    handleTitleClick(view, item);
                    break;
                case 5:
                    // Unlike the daily and city lists, the recommend list is paged, so the player
                    // receives the loader's current page index together with the list.
                    if (ClickGuard.isClickAllowed() && categoryAdapter.getData() != null && !categoryAdapter.getData().recommendOpusList.isEmpty()) {
                        Bundle recommendBundle = new Bundle();
                        recommendBundle.putInt("key.from", 107);
                        recommendBundle.putInt("key.position", pos);
                        recommendBundle.putInt("key.page.index", recommendLoader.getPageIndex());
                        PageLauncher.startPlayer(hostActivity, recommendBundle, categoryAdapter.getData().recommendOpusList);
                    }
                    break;
                default:
                    break;
            }
        }

        // Non-title items and title types without a case are ignored.
        private void handleTitleClick(View view, ListBeanBase item) {
            if (item instanceof SVCategoryTitleEntity && ClickGuard.isClickAllowed()) {
                SVCategoryTitleEntity entity = (SVCategoryTitleEntity) item;
                switch (entity.type) {
                    case DayMv:
                        PageLauncher.startLabel(getActivity(), new ShortVideoLabel(5, "每日精选"));
                        break;
                    case MusicMv:
                        startActivity(MainMusicMVActivity.createIntent(getContext()));
                        break;
                    case Topic:
                        SVFragContainerActivity.start(getActivity(), TopicListFragment.class, "话题", null);
                        StatisticsUtil.onEvent("dk_class_topic_more_click_success");
                        break;
                    case city:
                        SVFragContainerActivity.start(getActivity(), CityFragment.class, null, null);
                        break;
                }
            }
        }
    };

    CategoryHeaderAdapter.Listener bannerListener = new CategoryHeaderAdapter.Listener() {
        // Ids of banners already reported, comma-separated. The buffer lives as long as this
        // listener, so re-showing a banner later in the same fragment is not counted again.
        StringBuffer shownIds = new StringBuffer();

        @Override
        public void onBannerClick(View v, int position, TopicBannerEntity entity) {
            PageLauncher.startTopic(getActivity(), entity.getId());
            StatisticsUtil.onEventWithArgs("dk_class_topic_banner_click_success",entity.getId(),""+position);
        }

        @Override
        public void onBannerShow(int position, TopicBannerEntity entity) {
            // report each banner only once
            if(entity != null && !shownIds.toString().contains(entity.getId())){
                shownIds.append(entity.getId()).append(",");
                StatisticsUtil.onEventWithArgs("dk_class_topic_banner_display",entity.getId(),""+position);
            }
        }
    };

    private void loadData() {
        // Four independent requests fill the category, daily, music MV and city sections. None
        // waits for another, so they can finish in any order.
        if (!categoryLoading) {
            categoryLoading = true;
            SVCategoryCache.getInstance().load(getContext(), new SVCategoryCache.Callback() {
                @Override
                public void onLoaded() {
                    categoryLoading = false;
                    // Categories are read back from the shared cache singleton after it has
                    // loaded, not passed through the callback.
                    List<SVCategorySubEntity> dataList = SVCategoryCache.getInstance().getCategories();
                    categoryAdapter.setCategories(dataList);
                }
            });
        }

        if (!recommendLoading) {
            recommendLoading = true;
            SVRecommendProtocol protocol = new SVRecommendProtocol(getContext(), 30);
            protocol.request(true, new ProtocolCallbacks.ListCallback<OpusInfo>() {
                @Override
                public void onSuccess(List<OpusInfo> dataList) {
                    recommendLoading = false;
                    // At most the first 10 items are shown. Example: 30 items returned gives
                    // positions 0 to 9, and 7 items are passed through whole. A null list is also
                    // passed through.
                    if(dataList != null && dataList.size() >= 10){
                        categoryAdapter.setDayMvList(dataList.subList(0,10));
                    }else {
                        categoryAdapter.setDayMvList(dataList);
                    }
                }

                @Override
                public void onNetworkError() {
                    recommendLoading = false;
                    // On any failure the section is given null, which clears it.
                    categoryAdapter.setDayMvList((List) null);
                }

                @Override
                public void onFail(Integer statusCode, String message) {
                    recommendLoading = false;
                    categoryAdapter.setDayMvList((List) null);
                }
            });
        }

        if(!musicMvLoading) {
            musicMvLoading = true;
            MusicMvProtocol musicMvProtocol = new MusicMvProtocol(getContext());
            // Requests page 1 with 30 items, then trims the result to 10 the same way as the daily
            // list.
            musicMvProtocol.request(true, 1, 30, new ProtocolCallbacks.CountedListCallback<SVMusicMVInfoEntity>() {
                @Override
                public void onSuccess(int count, boolean hasNext, List<SVMusicMVInfoEntity> dataList) {
                    musicMvLoading = false;
                    if (dataList != null && dataList.size() >= 10) {
                        categoryAdapter.setMusicMvList(dataList.subList(0, 10));
                    } else {
                        categoryAdapter.setMusicMvList(dataList);
                    }
                }

                @Override
                public void onNetworkError() {
                    musicMvLoading = false;
                    categoryAdapter.setMusicMvList((List) null);
                }

                @Override
                public void onFail(Integer statusCode, String message) {
                    musicMvLoading = false;
                    categoryAdapter.setMusicMvList((List) null);
                }
            });
        }

        // If a city is already resolved, the same-city list loads at once. Otherwise the
        // permission is asked only if it has never been asked: a grant starts requestLocation, and
        // a refusal shows the settings dialog once and leaves the city section empty. When the
        // permission was already asked, nothing happens here, and onResume retries location.
        if(locationResolved) {
            requestLbs();
        }else {
            if(!HomeState.locationPermissionAsked) {
                ShortVideoUtil.requestLocationPermission(getContext(),
                        new Runnable() {
                            @Override
                            public void run() {
                                requestLocation();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!HomeState.locationPermissionAsked) {
                                    HomeState.locationPermissionAsked = true;
                                    showLocationPermissionDialog();
                                }
                                categoryAdapter.setCityList(null, false);
                            }
                        });
            }
        }
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // Only a gain of focus is passed to the adapter.
        if(isFocused() && categoryAdapter != null) {
            categoryAdapter.onPageFocused();
        }
    }

    @Override
    public List<PlayGifItem> getPlayGifItems() {
        List<PlayGifItem> itemList = null;
        if(recyclerView != null) {
            FixedGridLayoutManager lm = (FixedGridLayoutManager) recyclerView.getLayoutManager();
            if(lm != null && categoryAdapter != null) {
                int first = lm.findFirstVisibleItemPosition();
                int last = lm.findLastVisibleItemPosition();
                // findFirstVisibleItemPosition returns -1 when nothing is laid out, so first is
                // clamped to 0. If last is still below first, the result is null.
                if(first < 0) first = 0;
                if(first <= last) {
                    itemList = categoryAdapter.getPlayGifItems(recyclerView, first, last);
                }
            }
        }
        return itemList;
    }

    private void requestLocation() {
        if (locationHelper == null) {
            // The helper is fetched lazily from its singleton and kept for later calls.
            locationHelper = LocationHelper.getInstance(getActivity());
        }

        locationHelper.addLocationCallback(new LocationTask.LocationCallback() {
            @Override
            public void onLocated(LocationTask.LocationInfo info, int errType) {
                // The callback removes itself first, so each requestLocation gets at most one
                // result. The host-finishing check keeps work off a closing screen.
                locationHelper.removeLocationCallback(this);
                if(isHostFinishing()) {
                    return;
                }
                if(locationHelper.getLocation() == null) {
                    // A missing location is handled like a failure with type -1. Since that is not
                    // 12 or 13, the failure path falls through to requestLbs.
                    onLocationFailed(-1);
                }else {
                    String provinceCode = "", provinceName = "";
                    provinceName = locationHelper.getProvinceName();

                    String cityCode = "", cityName = "";
                    cityCode = locationHelper.getCityCode();
                    cityName = locationHelper.getCityName();


                    // With provinceCode left empty, this test passes only when both the city code
                    // and the city name are non-empty.
                    if ((!TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(provinceName)) || (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName))) {
                        // Saves the located city, then marks the location resolved so later
                        // loadData calls go straight to requestLbs.
                        SameCityPrefs.saveSameCitySelection(hostActivity, 0, provinceCode, provinceName, cityCode, cityName);
                        locationResolved = true;

                        requestLbs();
                    } else {
                        onLocationFailed(-1);
                    }
                }
            }

            @Override
            public void onLocationFailed(int errType) {
                locationHelper.removeLocationCallback(this);
                if(isHostFinishing()) {
                    return;
                }
                // The resolved flag is cleared, so the next loadData goes through the permission
                // path again.
                locationResolved = false;
                // 12 and 13 mean the location permission was refused
                if (errType == 12 || errType == 13) {
                    if (!HomeState.locationPermissionAsked) {
                        HomeState.locationPermissionAsked = true;
                        showLocationPermissionDialog();
                    }
                    categoryAdapter.setCityList(null, false);
                }else {
                    requestLbs();
                }
            }
        });
        // startLocation is called after the callback is registered, so the result reaches it.
        locationHelper.startLocation();
    }

    private void requestLbs() {
        if (!lbsLoading) {
            // Only one same-city request runs at a time. Calls while one is pending are dropped.
            lbsLoading = true;
            LbsProtocol lbsProtocol = new LbsProtocol(getActivity());

            // The singleton is fetched here as well, so this method can run without relying on
            // requestLocation having set the field.
            locationHelper = LocationHelper.getInstance(getActivity());
            double longitude = locationHelper.getLongitude();
            double latitude = locationHelper.getLatitude();
            // -99999 marks an unknown coordinate
            if (latitude != -99999 && !Double.isNaN(latitude) && longitude != -99999 && !Double.isNaN(longitude)) {
                // Coordinates are sent only when both are known and not NaN, but the city code is
                // always set.
                lbsProtocol.setLongitude(longitude);
                lbsProtocol.setLatitude(latitude);
            }
            String cityCode = locationHelper.getCityCode();
            lbsProtocol.setCityCode(cityCode);


            // Requests page 1 with 10 items. The callback reads its fields through the "hasNext"
            // and "list" keys.
            lbsProtocol.request(true, 1, 10, new ProtocolCallbacks.ListProtocolCallback<OpusInfo>("hasNext", "list") {
                @Override
                public void onNetworkError() {
                    // Failures only clear the flag and leave whatever city list is already shown.
                    lbsLoading = false;
                }

                @Override
                public void onFail(Integer statusCode, String message) {
                    lbsLoading = false;
                }

                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> dataList) {
                    lbsLoading = false;
                    if(isHostFinishing()) {
                        return;
                    }
                    if (dataList != null && dataList.size() >= 10) {
                        // The list is trimmed to 10 like the other sections, and true is passed
                        // along with it.
                        categoryAdapter.setCityList(dataList.subList(0, 10), true);
                    } else {
                        categoryAdapter.setCityList(dataList, true);
                    }
                }
            });
        }
    }

    private void showLocationPermissionDialog() {
        LogUtil.log("MainCategoryFragment", "LocationTask getLocationPermissionDialog ");
        // Confirm opens system settings and dismisses the dialog. Touching outside does not cancel
        // it. Callers show it only after setting HomeState.locationPermissionAsked.
        DialogUtil.showConfirmDialog(getActivity(), R.layout.jl, R.id.aa9, R.id.aa7, new DialogUtil.ButtonListener() {
            @Override
            public void onConfirm(DialogInterface backgroundView) {
                PageLauncher.openSettings((Context) getActivity());
                backgroundView.dismiss();
            }

            @Override
            public void onCancel(DialogInterface backgroundView) {
                backgroundView.dismiss();
            }
        }).setCanceledOnTouchOutside(false);
    }

    /**
     * Pages through the recommendation feed 30 items at a time. hasNext and currentPage record the
     * last loaded page, and responded tells updateRefreshState whether any callback has arrived.
     */
    private class RecommendPagedLoader extends PagedListLoader{
        private boolean hasNext;
        private boolean responded;
        private int currentPage = getFirstPage();

        public RecommendPagedLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Emptiness is judged by the adapter's data count. It is also true before the adapter
            // exists, which makes updateRefreshState refresh again.
            return categoryAdapter == null || categoryAdapter.getDataCount() == 0;
        }

        @Override
        protected void onDataLoaded(boolean isError) {
            super.onDataLoaded(isError);
        }

        @Override
        protected void onPreLoad() {
            super.onPreLoad();
        }

        @Override
        protected void onRefresh() {
            isRefreshing = true;

            // When more pages remain, a refresh reloads from currentPage, the index of the last
            // page loaded, instead of the base class's reset. isRefreshing is set so that page
            // replaces the list.
            if(hasNext) {
                setPage(currentPage);

                loadPage(true);
            }else {
                super.onRefresh();
            }
        }

        @Override
        protected void requestPage(final PageRequest info) {
            // Every outcome hides the loading view, passes the result to the loader's handling,
            // and then marks responded.
            SVLoadingUtil.requestRecommendList(info.getRequestType(), info.getPageIndex(), info.getPageSize(), new ResponseCallback<BaseResponse<RecommendListDataBean>>() {
                @Override
                public void onSuccess(BaseResponse<RecommendListDataBean> data) {
                    if(recommendLoader != null) {
                        recommendLoader.getStateView().hideLoading();
                    }
                    handleResult(data.data.hasNext, data.data.list, false, 0, info);
                    responded = true;
                }

                @Override
                public void onFailure(Call<BaseResponse<RecommendListDataBean>> call, Throwable error) {
                    if(recommendLoader != null) {
                        recommendLoader.getStateView().hideLoading();
                    }
                    onRequestError();
                    responded = true;
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    if(recommendLoader != null) {
                        recommendLoader.getStateView().hideLoading();
                    }
                    handleError(errorCode, errorMessage, false, info);
                    responded = true;
                }
            });

            // a refresh also reloads the other sections of the page
            if(isRefreshing) {
                // loadData runs right after the recommendation request is sent, so the other
                // sections load in parallel with it.
                MainCategoryFragment.this.loadData();
            }
        }

        public void handleResult(boolean hasNext, List<OpusInfo> dataList, boolean fromCache, long updateTime, PageRequest info) {

            // A released loader ignores late responses.
            if (isReleased()) {
                return;
            }
            // Storing the page index and hasNext lets onRefresh resume from this page.
            this.currentPage = info.getPageIndex();
            this.hasNext = hasNext;


            if(isRefreshing) {
                // A refresh replaces the list and resets the exposure tracker, so items are
                // counted afresh. loadStage becomes 2.
                categoryAdapter.setRecommendList(dataList);

                exposureTracker.reset();
                exposureTracker.report(categoryAdapter.getData().recommendOpusList, 500);
                loadStage = 2;
            }else {
                categoryAdapter.appendRecommendList(dataList);
            }

            // hasNext false passes 0 instead of the next page number to onLoadSuccess.
            onLoadSuccess(hasNext ? getNextPage() : 0, fromCache, updateTime);
            MainCategoryFragment.this.onPageLoaded(isRefreshing);
        }

        private void onRequestError() {
            if (isReleased()) {
                return;
            }

            // Only a failed refresh clears the feed. A failed next page keeps the pages already
            // shown.
            if(isRefreshing) {
                categoryAdapter.setRecommendList((List) null);
            }

            onLoadNetworkError();
        }

        private void handleError(final Integer errorCode, final String errorMessage, boolean fromCache, PageRequest info) {
            if (isReleased()) {
                return;
            }

            if(isRefreshing) {
                categoryAdapter.setRecommendList((List) null);
            }

            // Before onLoadFail runs, the state view's error text is set from a string resource.
            getStateView().setErrorText(getHostActivity().getString(R.string.bf));
            onLoadFail(fromCache, errorCode, errorMessage);
        }
    }

    /**
     * Marker type that the topic event system can use to tell this receiver apart.
     */
    interface RefreshListener extends TopicEventListener {
    }

    class RefreshEventReceiver extends TopicEventReceiver implements RefreshListener {
        public RefreshEventReceiver(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventType, Bundle data) {
            switch(eventType) {
                case 502: {
                    // Only events whose bundle names this fragment's class refresh it, so the same
                    // event type aimed at other pages is ignored.
                    if(data != null && TextUtils.equals(data.getString("ICommonConstants.EXTRA_KEY_STRING")
                            , MainCategoryFragment.class.getName())){
                        LogUtil.log("MainCatgoryPresenter", "refresh");
                        refreshList(true);
                    }
                    break;
                }
            }
        }
    }
}
