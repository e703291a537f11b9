/*
 * Shows a three-column grid of works that use the current audio, loaded in pages of 30 by the
 * inner AudioListLoader. onCreate derives matchType, accompanimentFlag and the statistics type
 * from the shared audioDataProvider, and registers a MessageHandler on the host so host events
 * reach this fragment. sendPageRequest asks AudioCollectionRequest for a page. Its callback
 * updates the audio category and broadcasts the whole result as event 1503 when page 1 returns. It
 * then either replaces or appends list items, and it sends event 1509 once a reply is handled. The
 * handler and the callback share pendingRefresh: event 1508 sets it, so the next reply replaces
 * the list, and each reply clears it.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostChild;
import com.zaltatro.shortvideoapp.module.audiocollection.a.AudioCollectionAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.c.AudioCollectionRequest;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioHotListFragment extends AudioSubListFragment implements AudioCollectionAdapter.OnAudioClickListener {
    private View topView, bottomView;
    /**
     * Set to 1 only when the provider's source type is 9, otherwise 0. It is sent with every page
     * request and in the player bundle.
     */
    private int matchType;
    /**
     * Set to 1 only when the sync mode is 2 and matchType is 1. For example, source type 9 with
     * sync mode 2 gives 1, and source type 9 with sync mode 1 gives 0.
     */
    private int accompanimentFlag; //是否为伴奏模式
    /**
     * Stays "0" when listType is not 1, 2 or 3, or when onCreate returns early.
     */
    private String statType = "0";
    private MessageHandler messageHandler;
    private AudioListLoader loader;
    /**
     * When true, the next successful reply replaces the adapter data instead of appending to it.
     * It is cleared after every reply, whether it succeeds, fails or hits a network error.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a host, setup stops here: no message handler is registered and no show event is
        // logged.
        if (host == null) {
            return;
        }
        audioDataProvider.setDisplayMode(1);
        matchType = audioDataProvider.getSourceType() == 9 ? 1 : 0;

        accompanimentFlag = (audioDataProvider.getSyncMode() == 2 && matchType == 1) ?
                1 : 0;

        messageHandler = new MessageHandler(host);
        host.addChild(messageHandler);

        // Maps listType 2 to "1", 3 to "2" and 1 to "3".
        if (listType == 2) {
            statType = "1";
        } else if (listType == 3) {
            statType = "2";
        } else if (listType == 1) {
            statType = "3";
        }
        // Only pageSource 1 and 2 log a show event, each under its own event name.
        if (pageSource == 1) {
            com.zaltatro.fanxing.core.statistics.EventLogger.logEvent("dk_music_collection_show", "", statType);
        } else if (pageSource == 2) {
            com.zaltatro.fanxing.core.statistics.EventLogger.logEvent("dk_personal_music_collection_show", "", statType);
        }
    }

    @Override
    public AbsPageDelegate getRefreshHelper() {
        return loader;
    }

    /**
     * The order the works are asked for: 0 hottest first.
     */
    protected int getSortType() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qa;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        topView = view.findViewById(R.id.eb);
        bottomView = view.findViewById(R.id.e9);

        loader = new AudioListLoader(getActivity());
        loader.setContentId(R.id.o);
        loader.setAutoLoadEnabled(false);
        loader.setView(view);
        loader.getStateHelper().setEmptyText(getActivity().getString(R.string.ud));
        loader.getStateHelper().setEmptyImage(R.drawable.adh);
        // The retry action reloads from page 1 like loadFirstPage. It does not set pendingRefresh,
        // so a reply there is filtered through excludeList and appended rather than replacing the
        // list.
        loader.getStateHelper().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.refresh(true);
                lastReportedPosition = 0;
            }
        });
        // Three columns, which matches the grid of works.
        layoutManager = new FixedGridLayoutManager(getActivity(), 3);
        recyclerView = (RecyclerView) view.findViewById(R.id.o);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new AudioCollectionAdapter(getActivity(), AudioCollectionAdapter.MODE_DEFAULT);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadFirstPage() {
        loader.refresh(true);
        lastReportedPosition = 0;
    }

    @Override
    public void onItemClick(ArrayList<OpusInfo> opusInfos, int opusIndex) {
        // A click is dropped when the one-second throttle refuses it, so a double tap opens the
        // player only once.
        if (!ActionThrottle.tryAcquire1s()) return;

        AudioEntity entity = audioDataProvider.getAudio();

        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 108);
        bundle.putInt("key.position", opusIndex);
        bundle.putInt("key.matchtype", matchType);
        // Passes the page the loader has reached, together with the clicked index within
        // opusInfos.
        bundle.putInt("key.page.index", loader.getCurrentPage());
        bundle.putString("key.audio.id", "" + entity.audio_id);
        bundle.putString("key.user.audio.id", entity.user_audio_id);
        bundle.putInt("key.audio.sory.type", 0);
        bundle.putInt("key.banzou", accompanimentFlag);
        bundle.putInt("key.audio.collection.sourcetype", audioDataProvider.getSourceType());
        PageNavigator.openPlayer(host.getActivity(), bundle, opusInfos);

        if (pageSource == 1) {
            com.zaltatro.fanxing.core.statistics.EventLogger.logEvent("dk_music_collection_enter_player", "",  statType);
        } else if (pageSource == 2) {
            com.zaltatro.fanxing.core.statistics.EventLogger.logEvent("dk_personal_music_collection_enter_player", "", statType);
        }
    }

    /**
     * Sets both the top and bottom views to the display height minus topHeight. For example, a
     * 1920 px display with topHeight 600 gives 1320 px for each.
     */
    private void updateListHeight(int topHeight) {
        ViewGroup.LayoutParams topParams = topView.getLayoutParams();
        topParams.height = DeviceUtils.getDisplayHeight(activity) - topHeight;
        topView.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
        bottomParams.height = DeviceUtils.getDisplayHeight(activity) - topHeight;
        bottomView.setLayoutParams(bottomParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
        }
    }

    /**
     * Pages hold 30 items, set through the super constructor. Whether more pages exist comes only
     * from hasNext, which the last non-empty reply set.
     */
    private class AudioListLoader extends AbsPageDelegate {
        public LoadingPage requestedPage;
        /**
         * An empty reply leaves this unchanged, but the callback then reports 0 loaded items.
         */
        public boolean hasNext;

        public AudioListLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean getCanLoadMore() {
            return hasNext;
        }

        /** True while nothing is listed, as the page delegates read it (their other loaders do the same). */
        @Override
        protected boolean isEmpty() {
            return isDataEmpty();
        }

        protected boolean isDataEmpty() {
            // A missing adapter counts as empty, so the check is safe before initViews has run.
            return adapter == null || adapter.isEmpty();
        }

        public boolean isHostAlive() {
            if (host == null) return false;
            return !host.isFinishing();
        }

        @Override
        protected void onLoadEmpty(boolean fromCache) {
            // The "no more data" toast shows only for a live reply, not for a cached one, and only
            // while the host is alive.
            if (host != null && !host.isFinishing() && !fromCache) {
                ToastUtils2.show(activity, "没有更多数据了");
            }
        }

        @Override
        protected void sendPageRequest(LoadingPage page) {
            // Only the latest requested page is kept. The callback reads its page number to decide
            // whether this reply is page 1.
            requestedPage = page;
            AudioEntity entity = audioDataProvider.getAudio();
            new AudioCollectionRequest(getOwnerActivity()).requestAudioCollection(matchType, accompanimentFlag,
                    entity.audio_id + "",
                    entity.user_audio_id,
                    getSortType(),
                    page.getPage(),
                    page.getSize(),
                    detailCallback);
        }

        private HttpProtocol.TypedObjectCallback<AudioDetailListEntity> detailCallback =
                new HttpProtocol.TypedObjectCallback<AudioDetailListEntity>() {
                    @Override
                    public void onObjectSuccess(AudioDetailListEntity result) {
                        // Replies that arrive after the host has gone or is finishing are ignored
                        // completely, including the 1509 event.
                        if (host == null || host.isFinishing()) return;

                        // Page 1 alone updates the shared audio. audio_type 1 or 2 gives category
                        // 1, and type 3 gives category 2. Any other type keeps the old category
                        // but still copies the audio in. A missing audio gives category 3. Event
                        // 1503 then carries the whole result, even when it is null.
                        if (requestedPage.getPage() == 1) {
                            if (result != null && result.audio != null) {
                                if (result.audio.audio_type == 1 || result.audio.audio_type == 2) {
                                    audioDataProvider.setAudioCategory(1);
                                } else if (result.audio.audio_type == 3) {
                                    audioDataProvider.setAudioCategory(2);
                                }
                                audioDataProvider.copyFrom(result.audio);
                            } else {
                                audioDataProvider.setAudioCategory(3);
                            }

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_key_object", result);
                            host.onEvent(1503, bundle);
                        }

                        if (result != null && result.videos != null && result.videos.getList() != null
                                && result.videos.getList().size() != 0) {
                            hasNext = result.videos.isHasNext();

                            // Exposure tracking restarts on a replacing refresh or on page 1, and
                            // it reports the new items after 500 ms.
                            if (pendingRefresh || requestedPage.getPage() == 1) {
                                exposureTracker.reset();
                                exposureTracker.postReportDelayed(result.videos.getList(), 500L);
                            }
                            // 处理重复数据
                            applyData(result.videos.getList());

                            handler.sendEmptyMessageDelayed(1, 500);

                            // Reports the page size, 30, while more pages exist and 0 otherwise,
                            // so hasNext alone steers further loading.
                            onLoadSuccess(getCanLoadMore() ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                        } else {
                            // An empty reply clears the list only during a replacing refresh.
                            // Otherwise the existing items stay, and the empty view appears only
                            // when the adapter holds nothing.
                            if (pendingRefresh) {
                                applyData(new ArrayList<OpusInfo>());
                            }
                            onLoadSuccess(0, isFromCache(), getLastUpdateTime());
                            if (adapter.isEmpty()) {
                                showEmptyView();
                            }
                        }

                        // Event 1509 follows every reply that passes the host check: success,
                        // network error and failure alike.
                        host.onEvent(1509, null);
                    }

                    private void applyData(List<OpusInfo> list) {
                        // A replacing refresh swaps in the list as it is. Otherwise only what
                        // excludeList returns for the current data and the new list is appended.
                        if (pendingRefresh) {
                            adapter.setData(list);
                        } else {
                            List<OpusInfo> lastData = adapter.getData();
                            List<OpusInfo> results = DeviceUtils.excludeList(lastData, list);
                            adapter.appendData(results);
                        }
                        pendingRefresh = false;
                    }

                    @Override
                    public void onNetworkError() {
                        if (host == null || host.isFinishing()) return;
                        pendingRefresh = false;
                        // The list is left as it was. Only pendingRefresh and the loader state are
                        // rolled back.
                        restoreState();
                        host.onEvent(1509, null);
                    }

                    @Override
                    public void onFail(Integer errorCode, String error) {
                        if (host == null || host.isFinishing()) return;
                        pendingRefresh = false;
                        // A null code or an empty message falls back to the stock failure string.
                        // Otherwise the server message is shown.
                        if (errorCode == null || TextUtils.isEmpty(error)) {
                            getStateView().setFailText(getOwnerActivity().getString(R.string.bf));
                        } else {
                            getStateView().setFailText(error);
                        }
                        onRequestError(isFromCache(), errorCode, error);

                        host.onEvent(1509, null);
                    }
                };
    }

    /**
     * An empty marker that lets MessageHandler sit in the host as a HostChild.
     */
    interface MessageCallback extends HostChild {

    }

    /**
     * Registered on the host in onCreate, this receives host events on the fragment's behalf and
     * works on the fragment's loader and views.
     */
    class MessageHandler extends BasePresenter implements MessageCallback {

        public MessageHandler(Host host) {
            super(host);
        }

        @Override
        public void onEvent(int eventId, Bundle bundle) {
            switch (eventId) {
                case 1508:
                    // Acts only while the fragment is visible and its loader exists. It sets
                    // pendingRefresh first so that the reply to this refresh replaces the list.
                    if (loader != null && getUserVisibleHint()) {
                        pendingRefresh = true;
                        lastReportedPosition = 0;
                        loader.refresh(true);
                    }
                    break;
                case 1512:
                    // A missing "extra_key_int" reads as 0, which makes both views the full
                    // display height.
                    int clipViewHeight = bundle.getInt("extra_key_int");
                    updateListHeight(clipViewHeight);
                    break;
            }
        }
    }
}
