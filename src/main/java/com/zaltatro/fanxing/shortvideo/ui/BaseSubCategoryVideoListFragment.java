/*
 * Shows one category's list of short videos, with data, views and playback handled by a
 * CategoryListController. onCreate reads the label from the arguments and builds the controller,
 * which picks its network protocol from the label's kind. The controller's view is kept through a
 * weak reference so it can be reused. The first load starts once, from onViewCreated or onVisible,
 * whichever sees the page visible first. Later reloads come from follow-related events, or are
 * deferred as a flag until the page is visible again. Playback follows visibility and resume, and
 * onDetach releases the controller.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.player.PlayerDelegate;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.protocol.DailyProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.NewsProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.SubCategoryProtocol;
import com.zaltatro.fanxing.shortvideo.ui.controller.CategoryListController;
import com.zaltatro.fanxing.shortvideo.event.ShortVideoEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseSubCategoryVideoListFragment extends BasePagerFragment {
    /**
     * Held weakly so a re-created view can reuse the controller's view while it is still alive;
     * onDetach clears it.
     */
    private WeakReference<View> cachedViewRef;
    private ShortVideoLabel categoryLabel;
    /**
     * onCreate appends the label, so each instance logs under its own suffixed tag.
     */
    private String logTag = "ShortVideoSubCategoryFragment";
    private CategoryListController contentController;
    /**
     * Set to the elapsed-realtime clock each time a refresh started by refreshData finishes
     * loading.
     */
    private long exposureStartTime = 0;
    /**
     * Set when a follow-related event arrives but the page cannot reload at once; onVisible
     * consumes it.
     */
    private boolean pendingFocusRefresh = false;
    /**
     * Guards the first load so that onViewCreated and onVisible together start it only once per
     * instance.
     */
    private boolean dataRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This key matches the one MainSubCategoryContainerFragment's adapter writes for each
            // page.
            this.categoryLabel = (ShortVideoLabel) arguments.getParcelable("KEY_CATEGORY_INFO");
        }
        // A default label lets every later label check run without null checks.
        if (this.categoryLabel == null) {
            this.categoryLabel = new ShortVideoLabel();
        }
        if (this.contentController == null) {
            this.contentController = createController();
        }
        // String concatenation uses the label's toString for the suffix.
        this.logTag += this.categoryLabel;
    }

    private CategoryListController createController() {
        return new CategoryListController(getActivity(), this.categoryLabel) {
            @Override
            public ProtocolCallbacks createProtocol() {
                // Stays null when the fragment has no activity or the label matches none of the
                // four kinds; the checks run news, focus, day, subcategory, so the first match
                // wins.
                ProtocolCallbacks callback = null;
                if (BaseSubCategoryVideoListFragment.this.getActivity() != null) {
                    if (BaseSubCategoryVideoListFragment.this.categoryLabel.isNewsMv()) {
                        callback = new NewsProtocol(BaseSubCategoryVideoListFragment.this.getActivity());
                    } else if (BaseSubCategoryVideoListFragment.this.categoryLabel.isFocusMv()) {
                        callback = new com.zaltatro.shortvideoapp.module.homepage.protocol.FocusProtocol(BaseSubCategoryVideoListFragment.this.getActivity());
                    } else if (BaseSubCategoryVideoListFragment.this.categoryLabel.isDayMv()) {
                        callback = new DailyProtocol(BaseSubCategoryVideoListFragment.this.getActivity(), 30);
                    } else if (BaseSubCategoryVideoListFragment.this.categoryLabel.isSubCategoryMv()) {
                        callback = new SubCategoryProtocol(BaseSubCategoryVideoListFragment.this.getActivity(), BaseSubCategoryVideoListFragment.this.categoryLabel.getId());
                    }
                }
                return callback;
            }

            @Override
            public void onItemClick(ArrayList<OpusInfo> itemEntityList, OpusInfo entity, int page) {
                Bundle bundle = new Bundle();
                if (BaseSubCategoryVideoListFragment.this.categoryLabel.isSubCategoryMv()) {
                    bundle.putInt("key.sub.category.id", BaseSubCategoryVideoListFragment.this.categoryLabel.getId());
                }
                bundle.putInt("key.from", getFromType());
                // indexOf gives -1 if the clicked entity is not in the list; the player receives a
                // new list copied from it.
                bundle.putInt("key.position", itemEntityList.indexOf(entity));
                bundle.putInt("key.page.index", page);
                PageLauncher.launch(BaseSubCategoryVideoListFragment.this.hostActivity, bundle, new ArrayList(itemEntityList));
                // Only subcategory and daily labels send a statistics event; for other labels
                // eventKey stays empty and nothing is sent. For subcategory id 7, extraParam
                // becomes "7".
                String eventKey = "";
                String extraParam = "";
                if (BaseSubCategoryVideoListFragment.this.categoryLabel.isSubCategoryMv()) {
                    eventKey = "dk_class_item_list_video_enter";
                    extraParam = "" + BaseSubCategoryVideoListFragment.this.categoryLabel.getId();
                } else if (BaseSubCategoryVideoListFragment.this.categoryLabel.isDayMv()) {
                    eventKey = "dk_class_dailyEssence_video_enter";
                }
                String id = entity.getId();
                if (!TextUtils.isEmpty(eventKey)) {
                    StatisticsUtil.onEvent(eventKey, id, extraParam);
                }
            }

            private int getFromType() {
                // The first true check wins, so a label that is both city and subcategory yields
                // 102; a label matching none yields 100.
                return BaseSubCategoryVideoListFragment.this.categoryLabel.isCityMv() ? 102 : BaseSubCategoryVideoListFragment.this.categoryLabel.isNewsMv() ? 122 : BaseSubCategoryVideoListFragment.this.categoryLabel.isFocusMv() ? 101 : BaseSubCategoryVideoListFragment.this.categoryLabel.isDayMv() ? 104 : BaseSubCategoryVideoListFragment.this.categoryLabel.isSubCategoryMv() ? 103 : 100;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a controller there is nothing to show, so the base view is used.
        if (this.contentController == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view;
        if (this.cachedViewRef != null) {
            view = this.cachedViewRef.get();
        } else {
            view = null;
        }
        if (view == null) {
            view = this.contentController.createView(inflater, container);
            this.cachedViewRef = new WeakReference(view);
        } else {
            // A reused view may still sit in its old parent; removeAllViews on that parent
            // detaches it, because Android rejects adding a view that already has a parent.
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FxLogger.debug(this.logTag, "onViewCreated");
        // The load starts here only if the page is already visible; otherwise onVisible starts it.
        // The player delegate is enabled before that first load.
        if (getUserVisibleHint() && !this.dataRequested) {
            this.dataRequested = true;
            PlayerDelegate delegate = this.contentController.getDelegate();
            if (delegate != null) {
                delegate.getSettings().setEnabled(true);
            }
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FxLogger.debug(this.logTag, "onResume");
        updatePlayState(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisible() {
        if (!this.dataRequested) {
            this.dataRequested = true;
            // A fresh first load makes any deferred event refresh redundant, so the flag is
            // dropped.
            this.pendingFocusRefresh = false;
            refreshData();
        } else if (this.contentController != null && (this.pendingFocusRefresh || this.contentController.isNeedRefresh())) {
            this.pendingFocusRefresh = false;
            refreshData();
        }
        updatePlayState(true);
    }

    @Override
    public void onInvisible() {
        updatePlayState(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePlayState(false);
    }

    /**
     * Playback is allowed only while the page is both user-visible and resumed, e.g. onResume on a
     * hidden pager page passes false as the first argument.
     */
    private void updatePlayState(boolean isStartPlay) {
        if (this.contentController != null) {
            this.contentController.setPlayState(getUserVisibleHint() && isResumed(), isStartPlay);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.contentController != null) {
            this.contentController.release();
        }
        // Dropping the reference makes a later onCreateView build a fresh view, not one tied to
        // the released controller.
        if (this.cachedViewRef != null) {
            this.cachedViewRef.clear();
            this.cachedViewRef = null;
        }
    }

    @Override
    public void onEventMainThread(ShortVideoEvent event) {
        super.onEventMainThread(event);
        if (!isInvalid()) {
            // Only follow-list pages react. A null event, a missing controller or a hidden page
            // defers the reload to onVisible; otherwise it reloads at once.
            if (this.categoryLabel.isFocusMv()) {
                if (event == null || this.contentController == null || !getUserVisibleHint()) {
                    this.pendingFocusRefresh = true;
                } else {
                    refreshData();
                }
            }
        }
    }

    public void onEventMainThread(LiveRoomEvent event) {
        if (!isInvalid()) {
            // Same rule as for short video events: only follow-list pages react, and the reload
            // waits for onVisible unless the page is visible.
            if (this.categoryLabel.isFocusMv()) {
                if (event == null || this.contentController == null || !getUserVisibleHint()) {
                    this.pendingFocusRefresh = true;
                } else {
                    refreshData();
                }
            }
        }
    }

    private void refreshData() {
        if (this.contentController != null) {
            // The listener records when the loaded data became visible as the exposure start time.
            this.contentController.loadData(true, new CategoryListController.OnDataLoadedListener() {
                @Override
                public void onLoaded() {
                    BaseSubCategoryVideoListFragment.this.exposureStartTime = SystemClock.elapsedRealtime();
                }
            });
        }
    }
}
