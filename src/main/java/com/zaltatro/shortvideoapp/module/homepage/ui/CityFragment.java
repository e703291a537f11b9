/*
 * Shows a two-column grid of short videos for a chosen or detected place, with refresh and paging
 * run by the inner CityPageLoader. The place comes first from values cached in SameCityPrefs, then
 * from LocationHelper once the page is visible, or from the LocationSelectDialog; each located or
 * selected place is saved, posted on EventBus as a LocationChangeEvent and followed by a refresh.
 * Each request is built from the current province and city codes and coordinates, and the results
 * go into the shared adapter, where the replaceData and scrollToTop flags decide between replacing
 * and merging and whether to jump to the top. GIF playback, exposure reporting and duration
 * statistics follow whether the fragment is both resumed and visible to the user. A
 * RefreshEventHandler registered with the host's TopicFacade lets the host ask for a scroll-to-top
 * refresh.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.CommonGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.paging.PageRefreshHelper;
import com.zaltatro.fanxing.core.common.ui.ClickGuard;
import com.zaltatro.fanxing.core.common.ui.StateViewHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.location.select.LocationSelectDialog;
import com.zaltatro.fanxing.core.location.select.OnLocationSelectListener;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.modul.category.event.LocationChangeEvent;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifHelper;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.adapter.OpusListAdapter;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.SameCityPrefs;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.event.BaseEventReceiver;
import com.zaltatro.shortvideoapp.common.event.EventReceiver;
import com.zaltatro.shortvideoapp.common.event.TopicFacade;
import com.zaltatro.shortvideoapp.common.event.TopicPageHost;
import com.zaltatro.shortvideoapp.common.stat.DurationStatistics;
import com.zaltatro.shortvideoapp.common.stat.ExposureTracker;
import com.zaltatro.shortvideoapp.module.homepage.adapter.HomeOpusAdapter;
import com.zaltatro.shortvideoapp.module.homepage.protocol.CityRequester;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the close-button click listener, as the play-item source for ListPlayGifHelper and as
 * the item click listener for the opus adapter.
 */
public class CityFragment extends BaseFragment implements View.OnClickListener, ListPlayGifHelper.PlayItemProvider,OpusListAdapter.OnItemClickListener{
    private String logTag = "CityFragment";
    private RecyclerView recyclerView;
    private CityPageLoader refreshHelper;
    private OpusListAdapter adapter;
    private ListPlayGifHelper listPlayGifHelper;
    /**
     * Set by a location selection or a host refresh event and consumed by onListLoaded, which
     * scrolls to position 0 once and clears it.
     */
    private boolean scrollToTop = false;
    /**
     * True only after a location fix succeeded; while false, becoming visible or resuming starts a
     * new location attempt instead of a plain refresh.
     */
    private boolean locationResolved = false;
    private CommonGridLayoutManager layoutManager;
    private TextView locationText;
    private TopicFacade eventFacade;
    /**
     * Highest item position already reported to statistics; reset to 0 on each refresh so depth is
     * counted per list load.
     */
    private int maxBrowseDepth;
    private Context appContext;
    private StateViewHelper stateView;
    private LocationSelectDialog locationDialog;
    private View closeButton;
    private String provinceName;
    private String cityName;
    private String provinceCode;
    private String cityCode;
    private LocationHelper locationHelper;
    /**
     * Set by CityPageLoader.onRefresh so the next page loaded replaces the adapter contents;
     * cleared by onListLoaded or by a failed load.
     */
    private boolean replaceData = false;
    /**
     * 0 when a city was located or selected, 1 when only a province was selected, matching the
     * type saved to SameCityPrefs.
     */
    private int locationType;
    private ExposureTracker exposureTracker;
    /**
     * Keeps the end-of-list toast from repeating while the list stays at its bottom; cleared once
     * the list can scroll down again.
     */
    private boolean endHintShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here rather than in the view setup, so its data survives the view
        // being rebuilt.
        adapter = new HomeOpusAdapter(getActivity());
        adapter.setOnItemClickListener(this);

        appContext = getActivity().getApplicationContext();

        // The event handler is registered only when the host context implements TopicPageHost and
        // returns a facade; otherwise host refresh events never reach this page.
        if (getContext() instanceof TopicPageHost) {
            eventFacade = ((TopicPageHost) getContext()).getTopicFacade();
            if (eventFacade != null) {
                eventFacade.register(new RefreshEventHandler(eventFacade));
            }
        }

        listPlayGifHelper = new ListPlayGifHelper();
        listPlayGifHelper.setPlayItemProvider(this);

        // The tracker reads visible positions and builds per-item records through this provider;
        // it is reset and fed each new first page in onSuccess and reported again when scrolling
        // stops.
        exposureTracker = new ExposureTracker<>(
                "dk_home_city_exposure",
                new ExposureTracker.DataProvider<OpusInfo>() {

                    @Override
                    public int[] getVisibleRange() {
                        // Returns null until initViews has created the layout manager; after that
                        // it holds the two values read from it as a pair.
                        int[] range = null;
                        if (layoutManager != null) {
                            range = new int[] {
                                    layoutManager.k(),
                                    layoutManager.m()
                            };
                        }
                        return range;
                    }

                    @Override
                    public BrowesDepthEntity createEntity(OpusInfo entity, int position) {
                        // A null entity yields a null record; otherwise the video id and the
                        // position, turned into a string, are copied into a new BrowesDepthEntity.
                        BrowesDepthEntity depth = null;
                        if (entity != null) {
                            depth = new BrowesDepthEntity();
                            depth.videoId = entity.id;
                            depth.position = "" + position;
                        }
                        return depth;
                    }

                    @Override
                    public List<BrowesDepthEntity> createEntities(OpusInfo entity, int position, int firstPosition, int lastPosition) {
                        return null;
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jk, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the loader must exist before the cached location is read, because later
        // refreshes depend on both.
        initViews(view);
        loadCachedLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location and the display timer only start when this page is the one shown to the user,
        // since resume alone also fires for hidden pages.
        if (getUserVisibleHint()) {
            if (!locationResolved) {
                startLocation();
            }
            DurationStatistics.start("dk_city_display_duration");
        }
        // Runs in both cases so playback stops whenever the page is resumed but not visible.
        updatePlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePlayState();
        if (getUserVisibleHint()) {
            DurationStatistics.stop("dk_city_display_duration");
        }
    }

    /**
     * The flag goes to setShowRefreshHeader before refresh(true); requestPage sets the header flag
     * to true again for every request it builds.
     */
    private void refreshData(boolean clearAfterLoaded) {
        if (refreshHelper != null) {
            refreshHelper.setShowRefreshHeader(clearAfterLoaded);
            refreshHelper.refresh(true);
        }
    }

    private void updatePlayState() {
        if (listPlayGifHelper != null) {
            // Playback runs only when the fragment is both resumed and visible; any other
            // combination stops it.
            if (isResumed() && getUserVisibleHint()) {
                listPlayGifHelper.startPlay(true);
            }
            else {
                listPlayGifHelper.stopPlay();
            }
        }
    }

    /**
     * Only fills the fields used by requestPage; it neither updates locationText nor marks the
     * location as resolved, so a live fix is still attempted when the page is shown.
     */
    private void loadCachedLocation() {
        locationType = SameCityPrefs.getLocationType(appContext);
        provinceName = SameCityPrefs.getProvinceName(appContext);
        provinceCode = SameCityPrefs.getProvinceCode(appContext);
        cityName = SameCityPrefs.getCityName(appContext);
        cityCode = SameCityPrefs.getCityCode(appContext);
    }

    private void initViews(View view) {
        ViewUtil.fitStatusBar(getActivity(), view.findViewById(R.id.b1n));
        refreshHelper = new CityPageLoader(getActivity());
        refreshHelper.setRefreshViewId(R.id.e4);
        refreshHelper.setContentViewId(R.id.e4);
        // The loader takes over the container view, and its state view is kept so the show methods
        // below can change titles, icons and buttons.
        refreshHelper.attachView(view.findViewById(R.id.aa4));
        stateView = refreshHelper.getStateView();

        locationText = (TextView) view.findViewById(R.id.aa5);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused; every show passes the current province and
                // city names.
                if (locationDialog == null) {
                    locationDialog = new LocationSelectDialog(hostActivity, locationListener, 1);
                }
                locationDialog.show(provinceName, cityName);
            }
        });

        closeButton = view.findViewById(R.id.dl);
        closeButton.setOnClickListener(this);

        // Two columns; the created manager is shared with getPlayItems, the scroll listener and
        // the exposure provider.
        layoutManager = new CommonGridLayoutManager(hostActivity, 2, 1, false);
        layoutManager.setLogTag("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) view.findViewById(R.id.o);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        if (listPlayGifHelper != null) {
            // Attaching after the adapter is set lets the GIF helper follow the list as it
            // scrolls.
            listPlayGifHelper.attach(recyclerView);
        }
    }

    /**
     * Called after every successful page; playback restarts only for a first page, meaning a
     * replacing load or a load into an empty adapter.
     */
    public void onFirstPageLoaded(boolean firstPage) {
        if (firstPage && listPlayGifHelper != null) {
            listPlayGifHelper.restartPlay();
        }
    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        List<PlayGifItem> playlist = null;
        if (null != recyclerView) {
            // The manager read back from the RecyclerView shadows the field of the same name here.
            CommonGridLayoutManager layoutManager = (CommonGridLayoutManager) recyclerView.getLayoutManager();
            if (null == layoutManager || null == adapter) {
                return playlist;
            }

            int firstVisible = layoutManager.k();
            int lastVisible = layoutManager.m();
            // A negative lower bound is clamped to 0; with bounds -1 and 3 the items 0 to 3 are
            // asked for, while bounds -1 and -1 give 0 > -1 and a null list.
            if (firstVisible < 0) {
                firstVisible = 0;
            }

            if (firstVisible <= lastVisible) {
                playlist = adapter.getPlayItems(recyclerView, firstVisible, lastVisible);
            }
            return playlist;
        }
        return playlist;
    }

    private void startLocation() {
        // LocationHelper is a shared instance fetched lazily; each call adds a fresh one-shot
        // callback that removes itself on either outcome.
        if (locationHelper == null)
            locationHelper = LocationHelper.getInstance(getActivity());

        locationHelper.addListener(new LocationTask.LocationCallback() {
            @Override
            public void onLocated(LocationTask.LocationInfo locationInfo, int resultCode) {
                locationHelper.removeListener(this);
                // The callback can arrive after the host is gone, so nothing is touched in that
                // case.
                if (isHostDestroyed()) {
                    return;
                }
                if (locationHelper.getLocationInfo() == null) {
                    onLocateFailed(-1);
                } else {
                    String locateProvinceName = locationHelper.getProvince();
                    String locateProvinceCode = "";
                    String locateCityCode = locationHelper.getCityCode();
                    String locateCityName = locationHelper.getCityName();
                    // locateProvinceCode is always empty here, so the first group is always true
                    // and the fix counts as failed whenever the located city code or city name is
                    // empty.
                    if ((TextUtils.isEmpty(locateProvinceCode) || TextUtils.isEmpty(locateProvinceName)) && (TextUtils.isEmpty(locateCityCode) || TextUtils.isEmpty(locateCityName))) {
                        // -1 is neither 12 nor 13, so this call only removes the listener again
                        // and returns without changing the UI.
                        onLocateFailed(-1);
                    } else {
                        provinceCode = locateProvinceCode;
                        provinceName = locateProvinceName;
                        cityCode = locateCityCode;
                        cityName = locateCityName;
                        locationType = 0;
                        // The located place is saved as type 0 before the event is posted, so
                        // listeners reading SameCityPrefs see the same values as the event.
                        SameCityPrefs.saveSameCitySelection(hostActivity, 0, provinceCode, provinceName, cityCode, cityName);
                        EventBus.getDefault().post(new LocationChangeEvent(0, provinceCode, provinceName, cityCode, cityName));
                        onLocationReady();
                    }
                }
            }

            @Override
            public void onLocateFailed(int resultCode) {
                locationHelper.removeListener(this);
                if (isHostDestroyed()) {
                    return;
                }
                // Only result codes 12 and 13 change the UI; every other failure leaves the page
                // as it was and locationResolved unchanged.
                if ((resultCode != 12) && (resultCode != 13)) {
                    return;
                }
                locationResolved = false;
                // 定位权限弹框只弹一次
                if (!CityLocationFlags.permissionDialogShown) {
                    CityLocationFlags.permissionDialogShown = true;
                    showPermissionDialog();
                } else {
                    showLocationDisabled();
                    // The location label stays hidden until a later successful load makes it
                    // visible again in onListLoaded.
                    locationText.setVisibility(View.INVISIBLE);
                }
            }
        });
        locationHelper.startLocate();
    }

    private void showLocationDisabled() {
        stateView.setTitle(getActivity().getString(R.string.acf));
        stateView.setIcon(R.drawable.ade);
        stateView.setSubTitle(getActivity().getString(R.string.acg));
        // The state view shows the empty layout whose button opens location settings; the retry
        // handler is removed so only that button acts.
        stateView.showEmpty();
        stateView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageLauncher.startLocationSetting(getActivity());
            }
        });
        stateView.setOnRetryClickListener(null);
    }

    private void showNoNetwork() {
        stateView.setTitle(getActivity().getString(R.string.ack));
        stateView.setIcon(R.drawable.adw);
        stateView.setSubTitle("");
        // Retry first checks the network and only shows a toast while it is unavailable; with a
        // network it runs a refresh with the header flag set.
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                    ToastUtils.show(hostActivity, hostActivity.getResources().getString(R.string.a3o));
                    return;
                }
                refreshData(true);
            }
        });
        // Clears any settings button left over from the location-disabled state.
        stateView.setOnButtonClickListener(null);
    }

    /**
     * Keeps the title and icon that were already set and only changes the subtitle and the retry
     * action.
     */
    private void showLoadError() {
        stateView.setSubTitle("");
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                    ToastUtils.show(hostActivity, hostActivity.getResources().getString(R.string.a3o));
                    return;
                }
                refreshData(true);
            }
        });
        stateView.setOnButtonClickListener(null);
    }

    private void showPermissionDialog() {
        FxLogger.log(logTag, "LocationTask getLocationPermissionDialog ");
        DialogUtil.showCustomDialog(
                getActivity(),
                R.layout.jl,
                R.id.aa9,
                R.id.aa7,
                new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The dialog is closed after the settings page is started; a later resume
                        // retries location because locationResolved is still false.
                        PageLauncher.startLocationSetting(getActivity());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        // Declining shows the same disabled state as a repeated failure.
                        showLocationDisabled();
                        locationText.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                    }
                }
        ).setCanceledOnTouchOutside(false);
    }

    private void onLocationReady() {
        // Marked before refreshing so resume and visibility changes from now on refresh instead of
        // locating again.
        locationResolved = true;
        refreshData(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (locationResolved) {
                // With a resolved location, the header flag is true only while the adapter is
                // empty, so an already filled list refreshes without it.
                refreshData(adapter == null || adapter.getData().isEmpty());
            }
            else {
                startLocation();
            }
            // The display timer is also started in onResume; the stop-duration timer is only
            // driven from here.
            DurationStatistics.start("dk_city_display_duration");
            DurationStatistics.start("dk_city_stop_duration");
        }
        else {
            DurationStatistics.stop("dk_city_display_duration");
            DurationStatistics.stop("dk_city_stop_duration");
        }
        updatePlayState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(exposureTracker!=null){
            exposureTracker.release();
        }
        if(eventFacade!=null){
            // Unregisters by class, matching the single handler instance registered in onCreate.
            eventFacade.unregister(RefreshEventHandler.class);
        }
    }

    @Override
    public void onItemViewClick(View itemView, int viewType) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dl:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onOpusClick(OpusInfo entity, int position) {
        // Needs the ClickGuard check, a non-null entity and an adapter; the player gets the whole
        // current list plus the location and paging context.
        if (ClickGuard.canClick() && entity != null && adapter != null) {
            ArrayList<OpusInfo> itemEntityList = adapter.getData();
            locationHelper = LocationHelper.getInstance(getActivity());
            Bundle extraInfo = new Bundle();
            // The helper's getProvince value is stored under the province-code key, next to the
            // helper's city code and coordinates.
            extraInfo.putString("key.province.code", locationHelper.getProvince());
            extraInfo.putString("key.city.code", locationHelper.getCityCode());
            extraInfo.putDouble("key.lon", locationHelper.getLongitude());
            extraInfo.putDouble("key.lat", locationHelper.getLatitude());

            extraInfo.putInt("key.from", 102);
            // indexOf gives -1 when the entity is no longer in the adapter's list.
            extraInfo.putInt("key.position", itemEntityList.indexOf(entity));
            // The loader's current page index is passed along with the list handed to the player.
            extraInfo.putInt("key.page.index", refreshHelper.getPageIndex());
            PageLauncher.startVideoPlayer(hostActivity, extraInfo, itemEntityList);
        }
    }

    @Override
    public void onAuthorClick(OpusInfo entity) {
        PageLauncher.startUserPage(getActivity(), entity.getKugou_id());
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            int itemCount = layoutManager.C();
            layoutManager.k();
            int lastVisibleItemPosition = layoutManager.m();
            // Every scroll-state change asks the strategy whether the position stored as
            // lastVisibleItemPosition, the count stored as itemCount and hasMore allow loading the
            // next page.
            if (refreshHelper != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(
                    lastVisibleItemPosition,
                    itemCount,
                    refreshHelper.hasMore()))
            {
                refreshHelper.loadData(true);
            }

            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false at the bottom of the list, which is the only
                // case where the end hint can appear.
                if (!CityFragment.this.recyclerView.canScrollVertically(1)) {
                    if (refreshHelper != null && !refreshHelper.hasMore() && !endHintShown) {
                        endHintShown = true;
                        ToastUtils.showRes(getContext(), R.string.abv, 0);
                    }
                } else {
                    endHintShown = false;
                }
                // Only a new maximum is reported: stopping at positions 5, then 3, then 9 sends 5
                // and 9.
                if (lastVisibleItemPosition > maxBrowseDepth) {
                    maxBrowseDepth = lastVisibleItemPosition;
                    StatisticsUtil.onEventValue("dk_city_browse_depth", "" + maxBrowseDepth);
                }

                // Each time scrolling stops, the tracker receives the whole current list.
                exposureTracker.report(adapter.getData());

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * 用户在选择框中选中后回调
     * 省份
     * 城市（可为空）
     */
    private OnLocationSelectListener locationListener = new OnLocationSelectListener() {
        @Override
        public void onSelected(ProvinceInfo provinceInfo, CityInfo cityInfo) {
            // The province is always taken from the selection, and the city fields are overwritten
            // on both branches, so stale city values are never kept.
            provinceName = provinceInfo.areaName;
            provinceCode = provinceInfo.areaId;
            if (cityInfo == null) {
                cityName = null;
                cityCode = null;
                // A province-only selection is saved as type 1 with null city fields, and the
                // label shows the province name.
                locationType = 1;
                SameCityPrefs.saveSameCitySelection(getActivity(), 1, provinceInfo.areaId, provinceInfo.areaName, null, null);
                EventBus.getDefault().post(new LocationChangeEvent(1, provinceInfo.areaId, provinceInfo.areaName, null, null));
                locationText.setText(provinceInfo.areaName);
            }
            else {
                cityName = cityInfo.cityName;
                cityCode = cityInfo.gaodeCode;
                // The label changes only when both the located city name and the chosen name are
                // non-empty; choosing the located city shows the fixed string resource instead of
                // its name.
                if (!TextUtils.isEmpty(locationHelper.getCityName()) && !TextUtils.isEmpty(cityName)) {
                    if (!locationHelper.getCityName().equals(cityName)) {
                        locationText.setText(cityName);
                    }
                    else {
                        locationText.setText(hostActivity.getResources().getString(R.string.b3));
                    }
                }
                locationType = 0;
                SameCityPrefs.saveSameCitySelection(getActivity(), 0, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode, cityInfo.cityName);
                EventBus.getDefault().post(new LocationChangeEvent(0, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode, cityInfo.cityName));
            }
            // Any selection jumps back to the top and reloads the list with the header flag set.
            scrollToTop = true;
            refreshData(true);
            StatisticsUtil.onEvent("dk_city_select_success");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Inner PageRefreshHelper subclass that builds each request from the fragment's location
     * fields and writes results into the fragment's adapter and flags.
     */
    private class CityPageLoader extends PageRefreshHelper {

        private boolean hasNextPage;

        public CityPageLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Emptiness is judged from the adapter, so a missing adapter counts as empty.
            return adapter == null || adapter.getData().isEmpty();
        }

        @Override
        protected void onNoNetwork() {
            // The no-network state view is set up before the base class handles the case.
            showNoNetwork();
            super.onNoNetwork();
        }

        @Override
        protected void onRefreshFinish() {
            super.onRefreshFinish();
        }

        @Override
        protected void onRefresh() {
            // Set before canRefresh is checked, so it stays true even when the refresh is not run.
            replaceData = true;
            if (canRefresh()) {
                resetPage();
                // setLoadState(0) runs only when the last successful page reported no next page.
                if (!hasNextPage) {
                    setLoadState(0);
                }

                loadData(true);

                maxBrowseDepth = 0;
                StatisticsUtil.onEvent("dk_city_refresh");
            }
        }

        @Override
        protected void requestPage(final PageRefreshHelper.Page page) {
            // A new requester is built for each page, so it always carries the current codes and
            // coordinates.
            CityRequester lbsProtocol = new CityRequester(getContext());
            setShowRefreshHeader(true);

            locationHelper = LocationHelper.getInstance(getContext());
            double lon = locationHelper.getLongitude();
            double lat = locationHelper.getLatitude();
            // Coordinates are sent only when neither equals -99999 and neither is NaN; otherwise
            // the request goes without them.
            if (lat != -99999 && !Double.isNaN(lat) && lon != -99999 && !Double.isNaN(lon)) {
                lbsProtocol.setLongitude(lon);
                lbsProtocol.setLatitude(lat);
            }
            // If either saved code is non-empty, both are sent as they are, even if one is null or
            // empty; only when both are empty does the helper's city code stand in.
            if(!TextUtils.isEmpty(provinceCode) || !TextUtils.isEmpty(cityCode)){
                lbsProtocol.setCityCode(cityCode);
                lbsProtocol.setProvinceCode(provinceCode);
            }else {
                lbsProtocol.setCityCode(locationHelper.getCityCode());
            }
            lbsProtocol.request(page.getSize(), page.getIndex(), page.getExtra(), new ProtocolCallbacks.ListProtocolCallback<OpusInfo>("hasNext", "list") {

                @Override
                public void onNetworkError() {
                    onNetworkFailure();
                }

                @Override
                public void onFail(Integer errCode, String errMsg) {
                    onLoadFailed(errCode, errMsg, this.isFromCache(), page);
                }

                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                    if (!CityPageLoader.this.isDestroyed()) {
                        // Worked out before onListLoaded runs, because that call clears
                        // replaceData and fills the adapter, which would turn every page into a
                        // non-first page.
                        boolean isFirstPage = replaceData || CityPageLoader.this.isDataEmpty();

                        // The tracker is cleared and given the new list after a 500 ms delay only
                        // for page 1 or a replacing load; appended pages are reported later by the
                        // scroll listener.
                        if (page.getIndex() == 1 || replaceData) {
                            exposureTracker.reset();
                            // 除了刷新不更新
                            exposureTracker.reportDelayed(list, 500L);
                        }

                        onListLoaded(list);

                        CityPageLoader.this.hasNextPage = hasNext;
                        // A next page is reported as a full page size and its absence as 0, which
                        // the base class receives together with the cache flag and update time.
                        CityPageLoader.this.onLoadSuccess(hasNext ? CityPageLoader.this.getPageSize() : 0, this.isFromCache(), this.getLastUpdateTime());
                        onFirstPageLoaded(isFirstPage);
                    }
                }
            });
        }

        public void onListLoaded(List<OpusInfo> list) {
            // scrollToTop is consumed before the data changes, so the jump happens once per
            // request that set it.
            if (scrollToTop) {
                scrollToTop = false;
                recyclerView.scrollToPosition(0);
            }
            if (replaceData) {
                replaceData = false;
                adapter.resetData(list);
            }
            else {
                // An appended page is combined with the current list by DisplayUtil.mergeList and
                // the result replaces the adapter data.
                List<OpusInfo> datas = DisplayUtil.mergeList(adapter.getData(), list);
                adapter.setData(datas);
            }
            // Any successful load shows the location label again after a location failure had
            // hidden it.
            locationText.setVisibility(View.VISIBLE);
        }

        private void onNetworkFailure() {
            if (!isDestroyed()) {
                // A failed load clears replaceData, so the next successful page is merged unless a
                // new refresh sets it again.
                replaceData = false;
                showLoadError();
                onLoadNetworkError();
            }
        }

        private void onLoadFailed(Integer errCode, String errMsg, boolean fromCache, PageRefreshHelper.Page page) {
            if (!isDestroyed()) {
                replaceData = false;
                // Error code 1100037 with a non-empty message shows the server's message; every
                // other failure shows the generic string resource.
                if (errCode != null && errCode == 1100037 && !TextUtils.isEmpty(errMsg)) {
                    getStateView().setErrorText(errMsg);
                } else {
                    getStateView().setErrorText(getContext().getString(R.string.bf));
                }
                stateView.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
                            ToastUtils.show(activity, activity.getResources().getString(R.string.a3o));
                            return;
                        }
                        refreshData(true);
                    }
                });
                showLoadError();
                onLoadFail(fromCache, errCode, errMsg);
            }
        }

    }

   public class RefreshEventHandler extends BaseEventReceiver implements CityEventListener{

        public RefreshEventHandler(TopicFacade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int what, Bundle data) {
            switch (what) {
                case 502:
                    if (null != data) {
                        // Only events whose extra string is this class's name act here, so one
                        // host can address several pages with event 502.
                        if (TextUtils.equals(data.getString("extra_key_string"), CityFragment.class.getName())) {
                            scrollToTop = true;
                            refreshData(true);
                            // Browse depth is reset just as a refresh through the loader would
                            // reset it.
                            maxBrowseDepth = 0;
                            StatisticsUtil.onEvent("dk_city_refresh");
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Marker interface with no members of its own, implemented only by RefreshEventHandler.
     */
    public interface CityEventListener extends EventReceiver{

    }

}
