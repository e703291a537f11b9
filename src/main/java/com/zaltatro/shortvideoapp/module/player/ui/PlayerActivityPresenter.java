/*
 * Hosts the player screen's presenters and turns launch extras, bus events and numeric action
 * codes into PlaylistStore updates, statistics and dispatches. The constructor registers the store
 * and child presenters. onHostCreate copies the launch Intent into the store and only then reports
 * entry events from what it stored, so setFromIntent must be called before creation for the Intent
 * to be read. Bus handlers and handleAction turn events into codes sent through onEvent, which
 * consumes 113 and 125 and passes other codes to the parent dispatcher. A successful delete either
 * drops the item and dispatches 108 or finishes the activity.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.mainframe.entity.ToggleEntity;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideoapp.common.event.VideoDeletedEvent;
import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.IndexValue;
import com.zaltatro.shortvideoapp.module.player.event.IntValue;
import com.zaltatro.shortvideoapp.module.player.event.Stub;
import com.zaltatro.shortvideoapp.module.player.helper.OpusListCache;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStoreImpl;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerActivityPresenter extends NetworkPresenter {
    /**
     * Set only once the toast has actually been shown, so the network check stops running on later
     * resumes.
     */
    private boolean mobileWarned = false;
    /**
     * Chooses, in loadIntentParams and reportEnterStatistics, between reading the launch Intent
     * and applying fixed defaults; it stays false unless setFromIntent is called.
     */
    private boolean fromIntent;

    public PlayerActivityPresenter(Activity activity) {
        super(activity);
        // The store is registered ahead of PlayerExtraPresenter, whose constructor asks this host
        // for PlaylistStore.
        addPresenter(new PlaylistStoreImpl());
        addPresenter(new PlayerPresenter(this));
        addPresenter(new ExitHintPresenter(this));
        addPresenter(new PlayerRefreshPresenter(this));
        addPresenter(new PlayerExtraPresenter(this));
        if (activity != null) {
            // Posts the activity's hashCode on the default EventBus; nothing is posted when
            // activity is null.
            EventBus.getDefault().post(new IntValue(activity.hashCode()));
        }
    }

    @Override
    public void onEventMainThread(EventMessage em) {
        super.onEventMainThread(em);
    }

    @Override
    public void onHostCreate() {
        super.onHostCreate();
        // Order matters: the store must be filled from the Intent before the entry statistics read
        // its index, position and count.
        loadIntentParams();
        reportEnterStatistics();
    }

    @Override
    public void onHostResume() {
        super.onHostResume();
        if (!mobileWarned) {
            warnMobileNetwork();
        }
    }

    @Override
    public void onHostPause() {
        super.onHostPause();
    }

    public void onEventMainThread(FollowStateEvent event) {
        Bundle b = new Bundle();
        // A followState of 1 becomes true under extra_key_boolean and any other value becomes
        // false; both go out as code 6.
        b.putBoolean("extra_key_boolean", event.followState == 1);
        onEvent(6, b);

        PlaylistStore playerModel = getService(PlaylistStore.class);
        List<OpusInfo> opusInfos = playerModel.getOpusList();
        // A null or empty list also sends code 2000, which carries a null bundle.
        if (opusInfos == null || opusInfos.size() == 0) {
            onEvent(2000, null);
        }
    }

    public void onEventMainThread(ToggleEntity event) {
        // Forwards the toggle's enabled flag to the PlayerA presenter, allowing or blocking
        // paging.
        getPresenter(PlayerContract.PlayerA.class).setPagingEnabled(event.enabled);
    }

    public void onEventMainThread(IndexValue event) {
        // Only index 3 or 4 becomes code 123; other indexes and a null event are ignored.
        if (event != null && (event.index == 3 || event.index == 4)) {
            onEvent(123, null);
        }
    }

    public void onEventMainThread(Stub event) {
        if (event != null)
            onEvent(124, null);
    }

    private void reportEnterStatistics() {
        PlaylistStore store = getService(PlaylistStore.class);
        // sourceId takes getTotalCount, which loadIntentParams fills from
        // key.audio.collection.sourcetype; from takes getPosition, the value produced by
        // toPlayerSource.
        int sourceId = store.getTotalCount();
        int index = store.getCurrentIndex();
        int from = store.getPosition();

        List<OpusInfo> opusInfos = store.getOpusList();
        OpusInfo opusInfo = null;
        String opusId = "";
        // An index outside the list leaves opusId empty and passes a null OpusInfo to the report
        // builder.
        if (index >= 0 && index < opusInfos.size()) {
            opusInfo = opusInfos.get(index);
            opusId = opusInfo.getId();
        }

        // The generic enter event is logged only for Intent launches, while the list events below
        // depend on sourceId alone; for example, sourceId 3 logs the nosong event whether
        // fromIntent is set or not.
        if (fromIntent) {
            EventLogger.logEvent("dk_video_play_enter",
                    opusId,
                    "" + from,
                    OpusReportParams.buildFromOpus(opusInfo));
        }
        if (sourceId == 2) {
            EventLogger.logEvent("dk_video_play_song_cd_list_enter_play",
                    opusId,
                    "",
                    OpusReportParams.buildFromOpus(opusInfo));
        } else if (sourceId == 3) {
            EventLogger.logEvent("dk_video_play_nosong_cd_list_enter_play",
                    opusId,
                    "",
                    OpusReportParams.buildFromOpus(opusInfo));
        }
    }

    private void warnMobileNetwork() {
        // Types 0 and -1 return without setting mobileWarned, so the check repeats on each resume
        // until any other type produces the single toast.
        int type = NetworkUtils.getNetworkType(activity);
        // Warn once when playing over a mobile network
        if (type == 0 ||
                type == -1) {
            return;
        }
        mobileWarned = true;
        ToastUtils2.show(activity, "当前正使用移动网络播放,请注意流量使用情况");
    }

    private void loadIntentParams() {
        Intent intent = activity.getIntent();

        // Without an Intent launch the store gets fixed defaults: selected index 100 and position
        // 1, the same pair toPlayerSource yields for a key.from of 100.
        if (!fromIntent) {
            PlaylistStore store = getService(PlaylistStore.class);
            store.setSelectedIndex(100);
            store.setPosition(1);
            return;
        }

        // The list comes from the shared OpusListCache, not from the Intent.
        List<OpusInfo> opusInfos = OpusListCache.getOpusList();

        int from = intent.getIntExtra("key.from", -1);
        // For example, key.from 103 or 130 maps to 4, and an absent key.from gives -1, which maps
        // to 0.
        int position = toPlayerSource(from);
        int currentIdx = intent.getIntExtra("key.position", 0);
        int playMode = intent.getIntExtra("key.page.index", 1);
        // Local names do not follow the extra keys; each value goes to the setter it is passed to
        // below, e.g. key.province.code reaches setTitle and key.user.id reaches setRetryCount.
        String title = intent.getStringExtra("key.province.code");
        String subtitle = intent.getStringExtra("key.city.code");
        int retryCount = intent.getIntExtra("key.user.id", 0);
        String name = intent.getStringExtra("key.topic.code");
        double longitude = intent.getDoubleExtra("key.lon", 0d);
        double latitude = intent.getDoubleExtra("key.lat", 0d);
        String content = intent.getStringExtra("key.audio.id");
        String description = intent.getStringExtra("key.user.audio.id");
        int status = intent.getIntExtra("key.audio.sory.type", 0);
        int level = intent.getIntExtra("key.category.id", 0);
        int sortOrder = intent.getIntExtra("key.sub.category.id", 0);
        String keyword = intent.getStringExtra("key.video.comment.id");
        boolean isMuted = intent.getBooleanExtra("KEY_VIDEO_CAN_UNLIKE", false);
        int count = intent.getIntExtra("key.matchtype", 0);
        String label = intent.getStringExtra("key.keyword");
        int sortType = intent.getIntExtra("key.banzou", 0);
        int totalCount = intent.getIntExtra("key.audio.collection.sourcetype", 0);
        String avatarUrl = intent.getStringExtra("key.comment.target.id");
        String coverUrl = intent.getStringExtra("key.comment.target.video");
        // Unchecked cast: the extra must be a Map or absent, or a ClassCastException is thrown
        // here.
        Map<String, String> extras = (Map<String, String>) intent.getSerializableExtra("key.params");
        String sourceName = intent.getStringExtra("key.url");
        String sourceTag = intent.getStringExtra("key.request.type");
        boolean shuffle = intent.getBooleanExtra("key.load.hotlist", false);

        PlaylistStore store = getService(PlaylistStore.class);
        // A missing store drops every value read above.
        if (store == null) {
            return;
        }

        store.updateOpusList(opusInfos, false);
        store.setSelectedIndex(from);
        store.setPosition(position);
        store.setCurrentIndex(currentIdx);
        store.setBrowseStartIndex(currentIdx);
        store.setPlayMode(playMode);
        store.setTitle(title);
        store.setSubtitle(subtitle);
        store.setRetryCount(retryCount);
        store.setName(name);
        store.setLongitude(longitude);
        store.setLatitude(latitude);
        store.setContent(content);
        store.setLoading(true);
        store.setLevel(level);
        store.setSortOrder(sortOrder);
        store.setKeyword(keyword);
        store.setMuted(isMuted);
        store.setDescription(description);
        store.setStatus(status);

        // Only key.from 100 marks the list as having more items.
        if (from == 100) {
            store.setHasMore(true);
        }

        // A list of zero or one item overrides the play mode and current index set above with 0,
        // while browseStartIndex keeps the Intent value.
        if (opusInfos.size() <= 1) {
            store.setPlayMode(0);
            store.setCurrentIndex(0);
        }

        store.setSortType(sortType);
        store.setTotalCount(totalCount);
        store.setCount(count);
        store.setLabel(label);
        // Stores the current wall-clock time in milliseconds through setDuration.
        store.setDuration(System.currentTimeMillis());
        store.setAvatarUrl(avatarUrl);
        store.setCoverUrl(coverUrl);
        store.setExtras(extras);
        store.setSourceName(sourceName);
        store.setSourceTag(sourceTag);
        store.setShuffle(shuffle);
    }

    @Override
    public void onHostDestroy() {
        super.onHostDestroy();
    }

    public void setFromIntent(boolean fromIntent) {
        this.fromIntent = fromIntent;
    }

    @Override
    public void onEvent(int what, Bundle bundle) {
        // handleAction returns false for every code except 113 and 125, and those codes reach the
        // parent dispatcher; the 108 sent after a removal, for example, goes to super.onEvent.
        if (!handleAction(what, bundle)) {
            super.onEvent(what, bundle);
        }
    }

    private boolean handleAction(int action, Bundle b) {
        switch (action) {
            case 113:
                // Code 113 needs a non-null bundle; deleteVideo stops when the first string is
                // null and sends the second as video_id.
                deleteVideo(b.getString("extra_key_string"), b.getString("extra_key_string2"));
                break;
            case 125:
                ToastUtils2.show(activity, "已为你减少此类视频的推荐");
                // Code 125 also reads the bundle, so it must be non-null.
                PlaylistStore store = getService(PlaylistStore.class);

                String opusId = b.getString("extra_key_string");

                EventLogger.logEvent("dk_video_play_share_uninterested",
                        opusId,
                        "" + store.getPosition(),
                        "" + OpusReportParams.buildFromOpus(store.getCurrentOpus()));
                // store is dereferenced by the log call above, so this null check comes too late to
                // stop a null store from reaching here.
                if (store == null || store.getOpusList().size() <= 1) {
                    break;
                }
                // Removal happens only when more than one item remains, so the last item stays;
                // afterwards code 108 carries the store's current index after removal.
                store.removeOpus(opusId);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", store.getCurrentIndex());
                onEvent(108, bundle);
                break;
            default:
                return false;
        }
        return true;
    }

    private void deleteVideo(final String randomId, final String opusId) {
        // A null first id ends the call with no request sent.
        if (randomId == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("video_id", opusId);
        ServiceLocator.getShortVideoApi().deleteVideo(params)
                .enqueue(new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        // VideoDeletedEvent is posted on the bus before the store is touched.
                        EventBus.getDefault().post(new VideoDeletedEvent());
                        ToastUtils2.show(activity, "删除成功啦~");

                        PlaylistStore store = getService(PlaylistStore.class);
                        // A list size other than 1, including 0, removes the item and dispatches
                        // 108 with the new current index; a single-item list or a missing store
                        // finishes the activity instead.
                        if (store != null && store.getOpusList().size() != 1) {
                            store.removeOpus(opusId);
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_key_int", store.getCurrentIndex());
                            onEvent(108, bundle);
                            return;
                        }
                        activity.finish();
                    }
                });
    }

    @Override
    public void handleEventCode(int what) {
        switch (what) {
            // Only code 257 is handled, and it clears the paused flag; every other code is
            // ignored.
            case 257:
                PlaylistStore store = getService(PlaylistStore.class);
                store.setPaused(false);
        }
    }

    // Maps the "key.from" value to the source stored in the playlist
    private int toPlayerSource(int type) {
        int position;
        // Codes with no case, such as 112 or 122, give 0; several codes share a result (115 and
        // 116 both give 17), and results 9 and 14 are never produced.
        switch (type) {
            case 100:
                position = 1;
                break;
            case 101:
                position = 2;
                break;
            case 102:
                position = 3;
                break;
            case 103:
            case 130:
                position = 4;
                break;
            case 104:
                position = 5;
                break;
            case 105:
                position = 6;
                break;
            case 106:
                position = 7;
                break;
            case 107:
                position = 8;
                break;
            case 108:
                position = 10;
                break;
            case 109:
                position = 11;
                break;
            case 110:
                position = 12;
                break;
            case 111:
                position = 13;
                break;
            case 113:
                position = 15;
                break;
            case 114:
                position = 16;
                break;
            case 115:
            case 116:
                position = 17;
                break;
            case 117:
            case 118:
                position = 18;
                break;
            case 119:
            case 120:
            case 121:
                position = 19;
                break;
            default:
                position = 0;
                break;
        }

        return position;
    }
}
