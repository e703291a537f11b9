/*
 * Lets the user pick audio for a short video from three tabs: server recommendations, a paged song
 * list, and audio scanned from local media. onCreate reads the intent extras, builds a
 * RecordMaterialDownloadManager, and then has initViews wire a pull-to-refresh SwipeListView whose
 * header holds a catalog grid and the tab bar. loadCatalogs fetches the grid and the current tab's
 * next page. Per-tab callbacks share page, hasMore, the loading flags and currentTab, and they
 * drop results once the tab has changed. A song passed in as an extra is resolved, confirmed by
 * dialog and downloaded, and recordListener then starts recording; the network receiver lives only
 * between onResume and onPause.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.helper.DrawableSpanHelper;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.ui.StateView;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrRefreshHandler;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloader;
import com.zaltatro.fanxing.shortvideo.download.AudioListener;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.protocol.AudioPlayRequest;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.helper.TopicInfoManager;
import com.zaltatro.fanxing.shortvideo.song.protocol.HotAudioProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.RankListProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongListPageProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.UploadPrivilegeProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.UserAudioProtocol;
import com.zaltatro.fanxing.shortvideo.topic.audio.TopicAudioRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideo.common.util.ClickFilter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.ListCallback;
import com.zaltatro.shortvideoapp.module.ugc.SongGridAdapter;
import com.zaltatro.shortvideoapp.module.ugc.SvUgcClipFragment;
import com.zaltatro.shortvideoapp.module.ugc.player.AudioSourceDelegate;
import com.zaltatro.shortvideoapp.module.ugc.scan.SvUgcMediaScannerPresenter;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so that the search box, the back button and the
 * direct-record entry all go through onClick, which tells them apart by view id.
 */
public class AudioChoiceActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Last connectivity state the receiver saw. A broadcast acts only when the state differs from
     * this, and only a change to connected triggers a reload.
     */
    private boolean networkConnected;
    private BroadcastReceiver networkReceiver;
    /**
     * Guards both directions, because registration happens in every onResume and unregistration in
     * every onPause. Android's unregisterReceiver throws for a receiver that is not registered, so
     * this flag must stay in step with the real registration.
     */
    private boolean receiverRegistered;
    private TabBarHolder tabHolder;
    private PtrClassicFrameLayout refreshLayout;
    private SwipeListView listView;
    private StateView emptyLayout;
    private AudioAdapter audioAdapter;
    private SongGridAdapter localAdapter;
    /**
     * Created lazily on the first local-tab load together with ugcLoader, so ugcLoader is non-null
     * whenever ugcAdapter is.
     */
    private AudioSourceDelegate ugcAdapter;
    private SvUgcMediaScannerPresenter ugcLoader;
    private GridView gridView;
    private AudioCatalogAdapter catalogAdapter;
    private View backButton;
    private View emptyView;
    private RecordMaterialDownloadManager downloadManager;
    private int comeFrom;
    private String videoId;
    /**
     * Pixel width of the swipe-revealed area, read from a dimension resource. It is added to a
     * row's right padding when the row opens and subtracted when it closes.
     */
    private int rightViewWidth;
    /**
     * Comes from the "audio_mode" extra and defaults to 0. Mode 0 re-adds the upload entry on
     * reconnect and shows an icon on closed rows. Mode 1 checks local audio duration, and together
     * with audioFilter 1 it filters the lists and hides the local tab.
     */
    private int audioMode;
    private int audioFilter;
    /**
     * Defaults to -1 when the extra is absent. Local audio shorter than this is rejected only when
     * the value is positive.
     */
    private int recordDuration;
    private VideoTopicExtraInfoEntity topicExtra;
    /**
     * Last header height applied to the overlays, so the layout listener redoes its work only when
     * the height really changes.
     */
    private int headHeight;
    /**
     * The tab indices 0, 1 and 2 are also compared as bare literals throughout the callbacks and
     * TabBarHolder, so any renumbering must touch all of those places.
     */
    private final int TAB_RECOMMEND = 0;
    private final int TAB_PLAYLIST = 1;
    private final int TAB_LOCAL = 2;
    private int currentTab = 0;
    /**
     * Each flag keeps a second request for its tab from starting while one is pending. Every
     * branch of the matching callback clears it, including branches for results that arrive after
     * the tab changed.
     */
    private boolean recommendLoading = false;
    private boolean playlistLoading = false;
    /**
     * Next page to request, starting at 1. handleListResult advances it only when a page adds at
     * least one item to the list.
     */
    private int page = 1;
    private boolean hasMore = true;
    private Dialog loadingDialog;
    /**
     * Handed to every downloadAudioFile call from the confirm dialogs, so a finished download
     * leads straight into recording or the manager's error dialog.
     */
    private AudioListener recordListener = new AudioListener() {
        @Override
        public void onAudioChanged(AudioEntity data, int code, int error) {
            // A code of 1 means the audio is ready and recording starts. Any other code, with its
            // error, goes to the manager's error dialog.
            if (code == 1) {
                if (AudioChoiceActivity.this.downloadManager != null) {
                    AudioChoiceActivity.this.downloadManager.startRecord(AudioChoiceActivity.this, data);
                }
            } else if (AudioChoiceActivity.this.downloadManager != null) {
                AudioChoiceActivity.this.downloadManager.showErrorDialog(AudioChoiceActivity.this, code, error, null);
            }
        }

        @Override
        public void onClear() {
        }

        @Override
        public void onProgress(int progress) {
        }
    };
    /**
     * Fills the header grid. It is used both for the first rank-list fetch and for the follow-up
     * fetch it starts itself.
     */
    HttpProtocol.ArrayListCallback<AudioCatalog> catalogCallback = new HttpProtocol.ArrayListCallback<AudioCatalog>() {
        @Override
        public void onFail(Integer code, String message) {
            // When a failure came from the cache, the request is repeated with true instead of the
            // false that loadCatalogs passes, and the same callback is reused.
            if (isFromCache()) {
                new RankListProtocol(AudioChoiceActivity.this.getApplicationContext())
                        .fetchRankList(true, AudioChoiceActivity.this.catalogCallback);
            }
        }

        @Override
        public void onListSuccess(List<AudioCatalog> list) {
            // A cached success is shown at once and still followed by the same repeated request,
            // so the grid can be filled twice.
            if (isFromCache()) {
                new RankListProtocol(AudioChoiceActivity.this.getApplicationContext())
                        .fetchRankList(true, AudioChoiceActivity.this.catalogCallback);
            }
            if (list != null && list.size() > 0) {
                // the header grid shows at most six catalogs
                if (list.size() > 6) {
                    // subList gives a view of the first six; for example, a list of 10 catalogs
                    // shows entries 0 to 5.
                    AudioChoiceActivity.this.catalogAdapter.setData(list.subList(0, 6));
                } else {
                    AudioChoiceActivity.this.catalogAdapter.setData(list);
                }
            }
        }

        @Override
        public void onNetworkError() {
        }
    };
    /**
     * Handles recommend-tab pages.
     */
    HttpProtocol.TypedObjectCallback<AudioListEntity> recommendCallback = new HttpProtocol.TypedObjectCallback<AudioListEntity>() {
        @Override
        public void onObjectSuccess(AudioListEntity audioListEntity) {
            // The spinner is stopped and the loading flag cleared before the tab check, so a reply
            // that comes back after the user left the tab still ends the refresh and unlocks later
            // loads.
            AudioChoiceActivity.this.stopRefresh();
            AudioChoiceActivity.this.recommendLoading = false;
            if (AudioChoiceActivity.this.currentTab != 0) {
                return;
            }
            AudioChoiceActivity.this.handleListResult(audioListEntity);
        }

        @Override
        public void onNetworkError() {
            AudioChoiceActivity.this.stopRefresh();
            AudioChoiceActivity.this.recommendLoading = false;
            if (AudioChoiceActivity.this.currentTab != 0) {
                return;
            }
            // Only a first-page failure replaces the list with the offline state. A failure on a
            // later page leaves the items already loaded on screen.
            if (AudioChoiceActivity.this.page == 1) {
                AudioChoiceActivity.this.emptyLayout.showOffline();
            }
        }

        @Override
        public void onFail(Integer code, String message) {
            AudioChoiceActivity.this.stopRefresh();
            AudioChoiceActivity.this.recommendLoading = false;
            if (AudioChoiceActivity.this.currentTab != 0) {
                return;
            }
            if (AudioChoiceActivity.this.page == 1) {
                AudioChoiceActivity.this.emptyLayout.showFail();
            }
        }
    };
    /**
     * Same flow as recommendCallback, but for tab 1, with playlistLoading as its flag.
     */
    HttpProtocol.TypedObjectCallback<AudioListEntity> playlistCallback = new HttpProtocol.TypedObjectCallback<AudioListEntity>() {
        @Override
        public void onObjectSuccess(AudioListEntity audioListEntity) {
            AudioChoiceActivity.this.stopRefresh();
            AudioChoiceActivity.this.playlistLoading = false;
            if (AudioChoiceActivity.this.currentTab != 1) {
                return;
            }
            AudioChoiceActivity.this.handleListResult(audioListEntity);
        }

        @Override
        public void onNetworkError() {
            AudioChoiceActivity.this.stopRefresh();
            AudioChoiceActivity.this.playlistLoading = false;
            if (AudioChoiceActivity.this.currentTab != 1) {
                return;
            }
            if (AudioChoiceActivity.this.page == 1) {
                AudioChoiceActivity.this.emptyLayout.showOffline();
            }
        }

        @Override
        public void onFail(Integer code, String message) {
            AudioChoiceActivity.this.stopRefresh();
            AudioChoiceActivity.this.playlistLoading = false;
            if (AudioChoiceActivity.this.currentTab != 1) {
                return;
            }
            if (AudioChoiceActivity.this.page == 1) {
                AudioChoiceActivity.this.emptyLayout.showFail();
            }
        }
    };

    @Override
    protected void onSlideReady() {
        // Sets the activity's enter and exit animations once the slide container reports it is
        // ready.
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    private void unregisterNetworkReceiver() {
        BroadcastReceiver broadcastReceiver = this.networkReceiver;
        if (broadcastReceiver != null && this.receiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * The receiver object is built once and then reused across every resume.
     */
    private void registerNetworkReceiver() {
        if (this.networkReceiver == null) {
            this.networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Availability is read again from NetworkUtils instead of from the intent, and
                    // nothing happens when the state has not changed. Repeated broadcasts in the
                    // same state therefore never reload anything.
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(AudioChoiceActivity.this.getApplicationContext());
                    if (AudioChoiceActivity.this.networkConnected != isNetworkAvailable) {
                        AudioChoiceActivity.this.networkConnected = isNetworkAvailable;
                        if (AudioChoiceActivity.this.networkConnected) {
                            if (AudioChoiceActivity.this.audioMode == 0) {
                                // Each call to showUploadEntry inflates a new entry view and adds
                                // it to the top center.
                                AudioChoiceActivity.this.showUploadEntry();
                            }
                            AudioChoiceActivity.this.loadCatalogs();
                        }
                    }
                }
            };
        }
        if (!this.receiverRegistered) {
            // This action string is the platform's connectivity-change broadcast.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(this.networkReceiver, intentFilter);
            this.receiverRegistered = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordMaterialDownloadManager recordMaterialDownloadManager = this.downloadManager;
        if (recordMaterialDownloadManager != null) {
            // Playback is resumed here and restored again in onPause, so the preview follows the
            // activity's foreground state.
            recordMaterialDownloadManager.playCurrentAudio();
        }
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordMaterialDownloadManager recordMaterialDownloadManager = this.downloadManager;
        if (recordMaterialDownloadManager != null) {
            recordMaterialDownloadManager.restoreCurrentAudio();
        }
        unregisterNetworkReceiver();
    }

    /**
     * The order matters. downloadManager has to exist before initViews, because the TabBarHolder
     * constructor cancels its download and AudioAdapter receives it. The views have to exist
     * before loadCatalogs, because its callbacks use emptyLayout and the adapters.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without storage permission the activity finishes before any view or manager is created.
        // onDestroy still runs afterwards, which is why it null-checks both the dialog and the
        // manager.
        if (!PermissionHelper.hasExternalStoragePermissions(this)) {
            finish();
            return;
        }
        setHomeAsUpVisible(true);
        setContentView(R.layout.ov);
        this.networkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        this.rightViewWidth = (int) getResources().getDimension(R.dimen.jo);
        this.audioMode = getIntent().getIntExtra("audio_mode", 0);
        this.audioFilter = getIntent().getIntExtra("audio_filter", 0);
        this.comeFrom = getIntent().getIntExtra("AudioChoiceActivity:KEY_COME_FROM", 0);
        // A value of -1 marks "no recorded duration". AudioCatalogAdapter and the local-audio
        // duration check both receive it.
        this.recordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        if (getIntent().hasExtra("KEY_EXTRA_VIDEOID")) {
            this.videoId = getIntent().getStringExtra("KEY_EXTRA_VIDEOID");
        }
        // When the song extra is present, the topic extra is not read at all. A topic can then
        // arrive only later and asynchronously, through loadTopicInfo.
        if (getIntent().hasExtra("KEY_EXTRA_SONG")) {
            parseSongExtra(getIntent().getStringExtra("KEY_EXTRA_SONG"));
        } else if (getIntent().hasExtra("KEY_EXTRA_TOPIC")) {
            this.topicExtra = (VideoTopicExtraInfoEntity) getIntent().getParcelableExtra("KEY_EXTRA_TOPIC");
            TopicInfoManager.getInstance().setTopicInfo(this.topicExtra);
        }
        this.downloadManager = new RecordMaterialDownloadManager(this.audioMode);
        this.downloadManager.setVideoDuration(this.recordDuration);
        // Only the topic known at this point goes to the manager. loadTopicInfo later updates the
        // field and TopicInfoManager.
        this.downloadManager.setTopicExtra(this.topicExtra);
        initViews();
        addRecordEntry();
        setHomeAsUpVisible(false);
        // The custom back button becomes visible once initViews has found it; the home-as-up
        // indicator is switched off just before.
        this.backButton.setVisibility(View.VISIBLE);
        showUploadEntry();
        loadCatalogs();
        showTipDialog();
    }

    /**
     * Requests camera and audio permission with an explanatory string. Both callbacks are empty,
     * so neither outcome changes this screen.
     */
    private void showTipDialog() {
        PermissionHelper.requestCameraAudioPermission(this, getString(R.string.afk), new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The first call builds the media-source delegate, registers it with the activity's delegate,
     * and creates the scanner from the intent extras. Every call then starts a new scan, and
     * refresh is passed through to it.
     */
    private void loadLocalAudios(boolean refresh) {
        if (this.ugcAdapter == null) {
            this.ugcAdapter = new AudioSourceDelegate(this);
            getDelegate().addDelegate(this.ugcAdapter);
            this.ugcLoader = new SvUgcMediaScannerPresenter(this.ugcAdapter, getIntent().getExtras());
            this.ugcAdapter.setLoader(new ListCallback<AudioEntity>() {
                @Override
                public void onItemsLoaded(List<AudioEntity> list, boolean needUpdate) {
                    AudioChoiceActivity.this.stopRefresh();
                    if (AudioChoiceActivity.this.emptyLayout != null) {
                        AudioChoiceActivity.this.emptyLayout.showContent();
                    }
                    if (AudioChoiceActivity.this.currentTab != 2) {
                        AudioChoiceActivity.this.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    // addData appends. switchTab clears the adapter before each scan, so one
                    // scan's items do not pile onto the previous scan's items.
                    AudioChoiceActivity.this.audioAdapter.addData(list);
                    AudioChoiceActivity.this.audioAdapter.updateHeader(list.isEmpty(), needUpdate);
                    AudioChoiceActivity.this.emptyView.setVisibility(!list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
        this.ugcLoader.scan(refresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog field may be null if loading never started or the activity finished early in
        // onCreate.
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        RecordMaterialDownloadManager recordMaterialDownloadManager = this.downloadManager;
        if (recordMaterialDownloadManager != null) {
            recordMaterialDownloadManager.release();
        }
        this.loadingDialog = null;
        // Clears the shared topic so that screens opened later do not inherit this one's topic.
        TopicInfoManager.getInstance().setTopicInfo(null);
    }

    /**
     * Reads a JSON song description in one of two layouts. It starts a topic lookup when a topic
     * id is present, and it resolves the song only when it has a hash, an audio id or a user audio
     * id.
     */
    private void parseSongExtra(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        String songName = null;
        String hash = null;
        String audioId = null;
        String userAudioId = null;
        String topicId = null;
        String topicName = null;
        String albumAudioId;
        try {
            JSONObject json = new JSONObject(extra);
            // The first layout is used when "fromH5" is missing or false and there is no "type"
            // key. For example, {"songHash":"h","songId":"7"} takes the first branch, while
            // {"fromH5":true,"fileHash":"h","audioId":"7"} takes the second.
            if ((json.has("fromH5") ? !json.getBoolean("fromH5") : true) && !json.has("type")) {
                // org.json's optString returns an empty string for a missing key, so the
                // TextUtils.isEmpty checks below treat missing keys and empty values the same way.
                songName = json.optString("songName");
                hash = json.optString("songHash");
                audioId = json.optString("songId");
                userAudioId = json.optString("userAudioId");
                topicName = json.optString("topicName");
                topicId = json.optString("topicId");
                albumAudioId = json.optString("albumAudioId");
            } else {
                songName = json.optString("songName");
                audioId = json.optString("audioId");
                hash = json.optString("fileHash");
                topicId = json.optString("topicId");
                topicName = json.optString("title");
                userAudioId = json.optString("userAudioId");
                albumAudioId = json.optString("albumAudioId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            albumAudioId = "";
        }
        // The topic lookup does not depend on the song fields and runs even when no song is
        // resolved.
        if (!TextUtils.isEmpty(topicId)) {
            loadTopicInfo(topicId, topicName);
        }
        if (TextUtils.isEmpty(hash) && TextUtils.isEmpty(audioId) && TextUtils.isEmpty(userAudioId)) {
            return;
        }
        loadSongInfo(hash, audioId, albumAudioId, userAudioId, songName);
    }

    /**
     * The topic is kept only when the server lists no audios for it; when audios exist, topicExtra
     * is cleared. Failures leave the state unchanged. The lookup completes asynchronously, so
     * recommend requests sent before it finishes use the previous topicExtra.
     */
    private void loadTopicInfo(final String topicId, final String topicName) {
        new TopicAudioRequest(this).requestAudios(topicId, new HttpProtocol.ArrayListCallback<TopicEntity.AudioInfo>() {
            @Override
            public void onListSuccess(List<TopicEntity.AudioInfo> list) {
                if (list == null || list.isEmpty()) {
                    AudioChoiceActivity.this.topicExtra = new VideoTopicExtraInfoEntity(topicId, topicName, "", 0, null);
                } else {
                    AudioChoiceActivity.this.topicExtra = null;
                }
                TopicInfoManager.getInstance().setTopicInfo(AudioChoiceActivity.this.topicExtra);
            }

            @Override
            public void onFail(Integer code, String message) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * A user audio id takes priority and is resolved through UserAudioProtocol. Otherwise hash,
     * album id and audio id go to AudioPlayRequest. Failures and network errors in both paths are
     * ignored and no dialog is shown.
     */
    private void loadSongInfo(String hash, String audioId, String albumAudioId, final String userAudioId, final String songName) {
        if (!TextUtils.isEmpty(userAudioId)) {
            new UserAudioProtocol(this).fetchUserAudio(userAudioId, new HttpProtocol.TypedObjectCallback<AudioEntity>() {
                @Override
                public void onObjectSuccess(AudioEntity audioEntity) {
                    if (audioEntity != null) {
                        // The returned entity is marked as user audio so that showRecordConfirm
                        // picks song_name for the title and can work out audio_type. Its filename
                        // is used as the download source.
                        audioEntity.user_audio_id = userAudioId;
                        audioEntity.is_user_audio = 1;
                        AudioChoiceActivity.this.showRecordConfirm(audioEntity, audioEntity.filename);
                    }
                }

                @Override
                public void onFail(Integer code, String message) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        } else {
            new AudioPlayRequest(AppManager.getApplication()).requestAudioPlay(hash, albumAudioId, audioId, new HttpProtocol.TypedObjectCallback<RecordAudioEntity>() {
                @Override
                public void onObjectSuccess(RecordAudioEntity recordAudioEntity) {
                    // A reply without info is ignored.
                    if (!(recordAudioEntity == null || recordAudioEntity.info == null)) {
                        if (recordAudioEntity.is_part || recordAudioEntity.is_replace) {
                            EventLogger.onEvent("dk_record_click_paid_music");
                        }
                        AudioEntity audioEntity = recordAudioEntity.info;
                        audioEntity.is_part = recordAudioEntity.is_part;
                        audioEntity.is_replace = recordAudioEntity.is_replace;
                        // For a partial track, the playable window comes from play.hash_offset in
                        // milliseconds. If that offset is missing, the start and end values from
                        // info are kept.
                        if (recordAudioEntity.is_part) {
                            if (!(recordAudioEntity.play == null || recordAudioEntity.play.hash_offset == null)) {
                                int startMs = recordAudioEntity.play.hash_offset.start_ms;
                                int endMs = recordAudioEntity.play.hash_offset.end_ms;
                                audioEntity.start = startMs;
                                audioEntity.end = endMs;
                            }
                        } else {
                            audioEntity.start = recordAudioEntity.info.start;
                            audioEntity.end = recordAudioEntity.info.end;
                            audioEntity.duration = recordAudioEntity.info.duration;
                        }
                        // The play URL is taken from the whole reply, not from info, and it is
                        // what either dialog passes to the download.
                        String playUrl = AudioDownloader.getPlayUrl(recordAudioEntity);
                        // Replacement audio gets a dialog that names the requested song, because
                        // the audio that will be downloaded is different.
                        if (recordAudioEntity.is_replace) {
                            AudioChoiceActivity.this.showReplaceConfirm(audioEntity, playUrl, songName);
                        } else {
                            AudioChoiceActivity.this.showRecordConfirm(audioEntity, playUrl);
                        }
                    }
                }

                @Override
                public void onFail(Integer code, String message) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }

    /**
     * The message string is formatted with songName. On confirm, the dialog stays open when there
     * is no network so the user can try again. Otherwise it closes and starts the download, and
     * recordListener takes over from there.
     */
    private void showReplaceConfirm(final AudioEntity audioEntity, final String playUrl, String songName) {
        DialogUtils.showOkDialog(this, getResources().getString(R.string.m4, songName), getResources().getString(R.string.aa8), getResources().getString(R.string.a9c), new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialogInterface) {
                if (!NetworkUtils.isNetworkAvailable(AudioChoiceActivity.this.getActivity())) {
                    ToastUtils2.showToastRes(AudioChoiceActivity.this.getActivity(), R.string.lw, 17);
                    return;
                }
                dialogInterface.dismiss();
                AudioChoiceActivity.this.downloadManager.downloadAudioFile(AudioChoiceActivity.this, audioEntity, playUrl, AudioChoiceActivity.this.recordListener);
            }

            @Override
            public void onNegative(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * The title is song_name for user audio and audio_name otherwise, with "" when that name is
     * empty. audio_type is set before the dialog appears, so the download sees it. For example,
     * user_audio_id "55" with audio_id 9 gives 2; "55" with 0 gives 3; "0" or empty with any id
     * gives 1.
     */
    private void showRecordConfirm(final AudioEntity audioEntity, final String fileName) {
        if (audioEntity != null) {
            String title = audioEntity.is_user_audio == 1 ? !TextUtils.isEmpty(audioEntity.song_name) ? audioEntity.song_name : "" : !TextUtils.isEmpty(audioEntity.audio_name) ? audioEntity.audio_name : "";
            if (!TextUtils.isEmpty(audioEntity.user_audio_id) && !"0".equals(audioEntity.user_audio_id) && audioEntity.audio_id > 0) {
                audioEntity.audio_type = 2;
            } else if (TextUtils.isEmpty(audioEntity.user_audio_id) || "0".equals(audioEntity.user_audio_id) || audioEntity.audio_id != 0) {
                audioEntity.audio_type = 1;
            } else {
                audioEntity.audio_type = 3;
            }
            DialogUtils.showOkDialogFlag(this, "用《" + title + "》拍短视频？", "开始拍摄", "取消", false, new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    // Same network gate as the replace dialog: when offline, a toast appears and
                    // the dialog stays open.
                    if (!NetworkUtils.isNetworkAvailable(AudioChoiceActivity.this.getActivity())) {
                        ToastUtils2.showToastText(AudioChoiceActivity.this.getActivity(), "请检查网络连接~", 17);
                        return;
                    }
                    dialogInterface.dismiss();
                    AudioChoiceActivity.this.downloadManager.downloadAudioFile(AudioChoiceActivity.this, audioEntity, fileName, AudioChoiceActivity.this.recordListener);
                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    /**
     * The header must be built before the tab holder and addHeaderView must come before
     * setAdapter, because older Android list views reject header views added after the adapter is
     * set.
     */
    private void initViews() {
        findViewById(R.id.atn).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.ato);
        this.backButton = findViewById(R.id.atq);
        this.backButton.setOnClickListener(this);
        this.backButton.setVisibility(View.GONE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The search hint is a drawable span of size 14 followed by the hint text.
        spannableStringBuilder.append(DrawableSpanHelper.createDrawableSpanFromResource(this, R.drawable.aan, 14));
        spannableStringBuilder.append(new SpannableString(" 搜索歌手 / 歌曲"));
        textView.setText(spannableStringBuilder);
        View headerView = createHeaderView();
        this.tabHolder = new TabBarHolder(this, headerView, this.audioMode);
        this.refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.e4);
        this.refreshLayout.setResistance(1.7f);
        this.refreshLayout.setKeepHeaderWhenRefresh(true);
        // Horizontal drags are not taken as pulls, which leaves them to the swipe rows of
        // SwipeListView.
        this.refreshLayout.disableWhenHorizontalMove(true);
        this.refreshLayout.setPtrHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshStart() {
                super.onRefreshStart();
            }

            // A pull resets the page to 1 and reloads both the catalog grid and the current tab.
            // On the local tab that means a rescan through loadNextPage.
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                AudioChoiceActivity.this.page = 1;
                AudioChoiceActivity.this.loadCatalogs();
            }
        });
        this.listView = (SwipeListView) findViewById(R.id.atp);
        this.listView.addHeaderView(headerView);
        this.listView.setRightViewWidth(this.rightViewWidth);
        // Opening a row widens its right padding by rightViewWidth and closing narrows it by the
        // same amount, so opens and closes must alternate. For example, padding 16 with a width of
        // 80 becomes 96 while open and 16 again after closing.
        this.listView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpen(View view, int position) {
                if (view != null && position >= 0) {
                    View rowView = view.findViewById(R.id.anz);
                    if (rowView != null) {
                        rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(), rowView.getPaddingRight() + AudioChoiceActivity.this.rightViewWidth, rowView.getPaddingBottom());
                    }
                    ImageView imageView = (ImageView) view.findViewById(R.id.ao5);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.r7);
                    }
                }
            }

            @Override
            public void onSwipeClose(View view) {
                if (view != null) {
                    View rowView = view.findViewById(R.id.anz);
                    rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(), rowView.getPaddingRight() - AudioChoiceActivity.this.rightViewWidth, rowView.getPaddingBottom());
                    ImageView imageView = (ImageView) view.findViewById(R.id.ao5);
                    if (imageView != null) {
                        // Resource 0 leaves the ImageView without a drawable, so only mode 0 shows
                        // an icon on a closed row.
                        imageView.setImageResource(AudioChoiceActivity.this.audioMode == 0 ? R.drawable.af6 : 0);
                    }
                }
            }
        });
        this.audioAdapter = new AudioAdapter(getActivity(), this.audioMode, this.downloadManager);
        this.audioAdapter.setListView(this.listView);
        // Tapping an adapter item switches to the local tab without a pull refresh, so the loading
        // state is shown while it scans.
        this.audioAdapter.setItemClickListener(new AudioAdapter.ItemClickListener() {
            @Override
            public void onClick(View view) {
                AudioChoiceActivity.this.audioAdapter.updateHeader(false, true);
                AudioChoiceActivity.this.switchTab(false);
            }
        });
        // The list shows localAdapter, which presents the items held by audioAdapter. That is why
        // a click looks up realPosition in audioAdapter.
        this.localAdapter = new SongGridAdapter(this, this.audioAdapter);
        this.localAdapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int realPosition) {
                EventLogger.onEvent("dk_local_video_select");
                FxLogger.log("AudioChoiceActivity", "onItemClick: pos=" + position + ",realPos=" + realPosition);
                // Fast repeated taps are filtered out before any lookup or navigation happens.
                if (!ClickFilter.isFastClick()) {
                    AudioEntity audioEntity = (AudioEntity) AudioChoiceActivity.this.audioAdapter.getItem(realPosition);
                    if (audioEntity != null && audioEntity.mUgcMediaEntity != null) {
                        // The file is checked again because it may have been deleted since the
                        // scan.
                        if (!FileUtils2.isFileExists(audioEntity.mUgcMediaEntity.mPath)) {
                            ToastUtils2.showToastTextDuration(AudioChoiceActivity.this.getActivity(), "文件不存在", 0);
                        } else if (AudioChoiceActivity.this.audioMode == 1) {
                            // The duration check runs only when the caller passed a positive
                            // recording duration. For example, with 15000 expected, a clip of 8000
                            // is rejected; with -1 (extra absent), every clip is allowed.
                            if (audioEntity.mUgcMediaEntity.mDuration < AudioChoiceActivity.this.recordDuration && AudioChoiceActivity.this.recordDuration > 0) {
                                ToastUtils2.showToastText(AudioChoiceActivity.this, "不支持上传音频时长小于视频时长");
                            } else {
                                Bundle arguments = SvUgcClipFragment.createArguments(audioEntity.mUgcMediaEntity, 1, AudioChoiceActivity.this.recordDuration);
                                arguments.putInt("cur_record_max_duration", AudioChoiceActivity.this.getIntent().getIntExtra("cur_record_max_duration", 0));
                                // Request code 1001 makes onActivityResult forward the chosen clip
                                // to this activity's caller and then finish.
                                SvUgcClipFragment.startForResult(AudioChoiceActivity.this.getActivity(), null, arguments, 1001);
                            }
                        } else {
                            // Outside mode 1 the clip screen is opened without waiting for a
                            // result, with a mode of 0 and no duration limit.
                            SvUgcClipFragment.start(AudioChoiceActivity.this.getActivity(), null, SvUgcClipFragment.createArguments(audioEntity.mUgcMediaEntity, 0, 0L));
                        }
                    }
                }
            }
        });
        this.listView.setAdapter(this.localAdapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // The arguments are the first visible index, the visible count and the total count.
            // For example, 10 + 5 == 15 means the last item is visible. The next page loads only
            // when that item's bottom touches the list's bottom edge.
            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                if (i == 0) {
                    View firstChild = AudioChoiceActivity.this.listView.getChildAt(0);
                    if (firstChild != null && firstChild.getTop() == 0) {
                        FxLogger.log("ListView", "##### 滚动到顶部 #####");
                    }
                } else if (i + i2 == i3) {
                    View lastChild = AudioChoiceActivity.this.listView.getChildAt(AudioChoiceActivity.this.listView.getChildCount() - 1);
                    if (lastChild != null && lastChild.getBottom() == AudioChoiceActivity.this.listView.getHeight()) {
                        FxLogger.log("ListView", "##### 滚动到底部 ######");
                        // The local tab has no paging. The loading flags stop the repeated scroll
                        // events at the bottom from sending duplicate requests.
                        if (AudioChoiceActivity.this.hasMore && AudioChoiceActivity.this.currentTab != 2) {
                            AudioChoiceActivity.this.loadNextPage();
                        }
                    }
                }
            }
        });
        this.emptyLayout = new StateView(this);
        this.emptyLayout.bind(getContentContainer(), null);
        // Tapping the state view, for example after a failure, restarts the current tab from page
        // 1 on an empty list. Unlike a pull refresh, it does not reload the catalog grid.
        this.emptyLayout.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioChoiceActivity.this.page = 1;
                AudioChoiceActivity.this.hasMore = true;
                AudioChoiceActivity.this.audioAdapter.clear();
                AudioChoiceActivity.this.loadNextPage();
            }
        });
    }

    /**
     * Builds the header with the catalog grid and the tab row. The layout listener reads listView
     * only while a layout pass runs, and by then initViews has assigned it.
     */
    private View createHeaderView() {
        final View headerView = getLayoutInflater().inflate(R.layout.ow, null);
        this.gridView = (GridView) headerView.findViewById(R.id.atr);
        this.catalogAdapter = new AudioCatalogAdapter(getActivity(), this.audioMode, this.recordDuration, this.audioFilter);
        this.gridView.setAdapter(this.catalogAdapter);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both overlays are sized to fill the list area below the header. For example, a
                // list of 1600 with a header of 600 places each overlay 1000 tall at top margin
                // 600. The same 1000 becomes the adapter's minimum item height.
                int height = headerView.getHeight();
                int listHeight = AudioChoiceActivity.this.listView.getHeight();
                if (height != AudioChoiceActivity.this.headHeight) {
                    View firstOverlay = AudioChoiceActivity.this.findViewById(R.id.e9);
                    View secondOverlay = AudioChoiceActivity.this.findViewById(R.id.eb);
                    if (firstOverlay != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) firstOverlay.getLayoutParams();
                        marginLayoutParams.height = listHeight - height;
                        marginLayoutParams.topMargin = height;
                    }
                    if (secondOverlay != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) secondOverlay.getLayoutParams();
                        marginLayoutParams.height = listHeight - height;
                        marginLayoutParams.topMargin = height;
                    }
                    AudioChoiceActivity.this.headHeight = height;
                    int restHeight = listHeight - AudioChoiceActivity.this.headHeight;
                    FxLogger.log("AudioChoiceActivity", "onGlobalLayout: mHeadViewHeight=" + AudioChoiceActivity.this.headHeight + ",restHeight=" + restHeight);
                    AudioChoiceActivity.this.audioAdapter.setMinItemHeight(restHeight);
                }
            }
        });
        // emptyView lives in the header. It must be found here, before TabBarHolder's constructor,
        // because switchTab sets its visibility.
        this.emptyView = headerView.findViewById(R.id.a5f);
        return headerView;
    }

    /**
     * Inflates a top-center bar with an upload button and a title, both colored the same. The
     * button starts the upload privilege check.
     */
    private void addUploadEntry() {
        View entryView = LayoutInflater.from(this).inflate(R.layout.oz, null);
        TextView uploadView = (TextView) entryView.findViewById(R.id.atz);
        TextView titleView = (TextView) entryView.findViewById(R.id.au0);
        uploadView.setTextColor(getResources().getColor(R.color.u4));
        uploadView.setText("上传视频");
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioChoiceActivity.this.openUploadPage();
            }
        });
        titleView.setText("选择音乐");
        titleView.setTextColor(getResources().getColor(R.color.u4));
        addTopCenterView(entryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only logged-in users reach the privilege check; for everyone else, the click only logs the
     * event. Any earlier loading dialog is dismissed and replaced, so the field always points to
     * the dialog that is currently showing.
     */
    private void openUploadPage() {
        if (LoginSession.isLoggedIn()) {
            Dialog dialog = this.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
                this.loadingDialog = null;
            }
            this.loadingDialog = DialogUtils.showEmptyDialog(this, false);
            new UploadPrivilegeProtocol(this).fetchUploadPrivilege("" + LoginSession.getUserId(), new HttpProtocol.TypedObjectCallback<LocalUploadEntity>() {
                @Override
                public void onObjectSuccess(LocalUploadEntity localUploadEntity) {
                    if (AudioChoiceActivity.this.loadingDialog != null) {
                        AudioChoiceActivity.this.loadingDialog.dismiss();
                    }
                    // A null reply just closes the loading dialog. A banned user sees either an
                    // appeal-pending notice or a dialog whose link opens feedback type 3. A warned
                    // user confirms before recording. Everyone else records right away.
                    if (localUploadEntity != null) {
                        if (localUploadEntity.forbidUpload == 1) {
                            if (localUploadEntity.appealing == 1) {
                                DialogUtils.showThreeTextDialog(AudioChoiceActivity.this, "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", (DialogUtils.ButtonListener) null);
                            } else {
                                SpannableString spannableString = new SpannableString("如有疑问点击这里申诉>");
                                // The span colors the last 3 characters. In this 11-character
                                // string, that covers indexes 8 to 10, the part that marks the
                                // tappable appeal link.
                                spannableString.setSpan(new ForegroundColorSpan(AudioChoiceActivity.this.getResources().getColor(R.color.g_)), spannableString.length() - 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                AudioChoiceActivity audioChoiceActivity = AudioChoiceActivity.this;
                                DialogUtils.showStyledDialog(audioChoiceActivity, null, "你的上传视频的权限暂时被取消", spannableString, audioChoiceActivity.getResources().getColor(R.color.gc), null, "确定", true, AudioChoiceActivity.this.getResources().getColor(R.color.gh), AudioChoiceActivity.this.getResources().getColor(R.color.u4), null, new DialogUtils.DismissListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface) {
                                        Intent intent = new Intent(AudioChoiceActivity.this, DKFeedBackActivity.class);
                                        intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                                        AudioChoiceActivity.this.startActivity(intent);
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                        } else if (localUploadEntity.needWarn == 1) {
                            DialogUtils.showThreeTextDialog((Context) AudioChoiceActivity.this, (CharSequence) null, "继续上传带有其他平台标记或非原创视频，上传权限将会被取消", "确定", (DialogUtils.ButtonListener) new DialogUtils.ButtonListener() {
                                @Override
                                public void onPositive(DialogInterface dialogInterface) {
                                    // After a warning, goRecord is called with false. The call in
                                    // the ordinary path passes true.
                                    AudioChoiceActivity.this.goRecord(false);
                                    dialogInterface.dismiss();
                                }

                                @Override
                                public void onNegative(DialogInterface dialogInterface) {
                                }
                            });
                        } else {
                            AudioChoiceActivity.this.goRecord(true);
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    if (AudioChoiceActivity.this.loadingDialog != null) {
                        AudioChoiceActivity.this.loadingDialog.dismiss();
                    }
                    ToastUtils2.showToastRes(AudioChoiceActivity.this.getActivity(), R.string.t2);
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (AudioChoiceActivity.this.loadingDialog != null) {
                        AudioChoiceActivity.this.loadingDialog.dismiss();
                    }
                    // A server failure still lets the user go on to record, while a network error
                    // only shows a toast.
                    AudioChoiceActivity.this.goRecord(true);
                }
            });
        }
        EventLogger.onEvent("dk_upload_tab_enter");
    }

    /**
     * The local video list opens only when the SDK support check passes, and openTab is passed to
     * it unchanged.
     */
    private void goRecord(boolean openTab) {
        // When the ban manager's settings have not loaded yet, loadSettings is called instead and the
        // local video list is not opened on this call.
        if (PermissionHelper.ensureSdkSupported(this)) {
            if (ShootBanManager.getInstance().isSettingsLoaded()) {
                PageNavigator.openLocalVideoList(this, openTab);
            } else {
                ShootBanManager.getInstance().loadSettings(this, new ShootBanManager.InitCallback() {
                });
            }
        }
    }

    /**
     * Adds the direct-record text to the top right. Its id (aty) sends clicks to onClick.
     */
    private void addRecordEntry() {
        View entryView = LayoutInflater.from(this).inflate(R.layout.oy, null);
        TextView textView = (TextView) entryView.findViewById(R.id.aty);
        textView.setTextColor(getResources().getColor(R.color.u4));
        textView.setText("直接开拍");
        addTopRightView(entryView, entryView.getLayoutParams());
        textView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super finishes the activity, so the caller sees a
        // cancelled result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        EventLogger.onEvent("dk_audio_tab_back");
    }

    public void showUploadEntry() {
        addUploadEntry();
    }

    /**
     * Enters the local tab. The tab holder cancels the download and releases the player; then the
     * list is cleared and paging reset. Only a non-refresh entry shows the loading state. The pull
     * header closes right away, before the scan returns.
     */
    private void switchTab(boolean refresh) {
        TabBarHolder tabBarHolder = this.tabHolder;
        if (tabBarHolder != null) {
            tabBarHolder.switchTab(2);
        }
        this.audioAdapter.clear();
        this.page = 1;
        this.hasMore = true;
        if (!refresh) {
            StateView stateView = this.emptyLayout;
            if (stateView != null) {
                stateView.showLoading();
            }
        }
        loadLocalAudios(refresh);
        stopRefresh();
    }

    /**
     * The catalog grid always asks with false here; the callback itself decides on the follow-up
     * request.
     */
    private void loadCatalogs() {
        new RankListProtocol(getApplicationContext()).fetchRankList(false, this.catalogCallback);
        loadNextPage();
    }

    /**
     * Dispatches on the current tab. Tabs 0 and 1 fetch the current page unless a request is
     * pending. Tab 2 has no pages and rescans instead, which happens from a pull refresh or a
     * state-view tap.
     */
    private void loadNextPage() {
        int i = this.currentTab;
        if (i == 0) {
            if (!this.recommendLoading) {
                this.recommendLoading = true;
                // The topic id is sent only when a topic is set, so recommendations follow the
                // current topicExtra.
                new HotAudioProtocol(getApplicationContext()).fetchHotAudios(true, this.page, this.videoId, this.topicExtra == null ? null : this.topicExtra.getId(), this.recommendCallback);
            }
        } else if (i == 1) {
            if (!this.playlistLoading) {
                this.playlistLoading = true;
                new SongListPageProtocol(getApplicationContext()).fetchSongList(true, this.page, this.playlistCallback);
            }
        } else if (i == 2) {
            switchTab(true);
        }
    }

    private void stopRefresh() {
        PtrClassicFrameLayout ptrClassicFrameLayout = this.refreshLayout;
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    /**
     * An empty or missing list on page 1 ends paging and shows the empty state. On later pages it
     * changes nothing, so hasMore keeps its earlier value.
     */
    private void handleListResult(AudioListEntity audioListEntity) {
        if (audioListEntity == null || audioListEntity.list == null || audioListEntity.list.size() <= 0) {
            if (this.page == 1) {
                this.hasMore = false;
                this.emptyLayout.showEmpty();
            }
            return;
        }
        // In mode 1 with filter 1, only isSingHigh entries are kept. hasMore still comes from the
        // server, so a page that is filtered down to nothing on page 1 is still set as data and
        // page still advances.
        if (this.audioMode == 1 && this.audioFilter == 1) {
            Iterator<AudioEntity> it = audioListEntity.list.iterator();
            while (it.hasNext()) {
                if (!it.next().isSingHigh()) {
                    it.remove();
                }
            }
        }
        this.hasMore = audioListEntity.hasNext;
        this.emptyLayout.showContent();
        // The first page replaces the adapter data, and page moves from 1 to 2.
        if (this.page == 1) {
            this.page++;
            this.audioAdapter.setData(audioListEntity.list);
            return;
        }
        // drop entries that are already shown
        List items = this.audioAdapter.getItems();
        Iterator<AudioEntity> it = audioListEntity.list.iterator();
        while (it.hasNext()) {
            AudioEntity next = it.next();
            // Matching is by audio_id. For example, with ids 1, 2 and 3 on screen, a page holding
            // 3 and 4 adds only 4. A page made entirely of duplicates does not advance page, so
            // the next load asks for the same page again.
            for (AudioEntity existing : (List<AudioEntity>) items) {
                if (existing.audio_id == next.audio_id) {
                    it.remove();
                    break;
                }
            }
        }
        if (audioListEntity.list.size() > 0) {
            this.page++;
            this.audioAdapter.addData(audioListEntity.list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1001 is used both by the search screen and by the clip screen. A successful result
        // from either is passed back to this activity's caller with its intent, and the activity
        // closes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.atq) {
            onBackPressed();
        } else if (id == R.id.atn) {
            // The preview player is released before leaving. The search screen gets the same mode,
            // duration and filter, so its results follow the same rules.
            AudioPlayer.getInstance().release();
            Intent intent = new Intent();
            intent.setClass(getActivity(), SVSearchActivity.class);
            intent.putExtra("audio_mode", this.audioMode);
            intent.putExtra("cur_record_duration", this.recordDuration);
            intent.putExtra("audio_filter", this.audioFilter);
            startActivityForResult(intent, 1001);
            EventLogger.onEvent("dk_audio_tab_search");
        } else if (id == R.id.aty) {
            // Taps are throttled to one per second, and they also need loaded resources and a
            // supported SDK before the player is released.
            if (!ActionThrottle.tryAcquire1s()) {
                return;
            }
            if (!PermissionHelper.ensureResourcesLoaded(getActivity()) || !PermissionHelper.ensureSdkSupported(getActivity())) {
                return;
            }
            AudioPlayer.getInstance().release();
            EventLogger.onEvent("dk_audio_tab_record_direct");
        }
    }

    @Override
    protected boolean onKeyEvent(int i, KeyEvent keyEvent) {
        // "audio" is the platform's audio service name. If the service is unavailable, key
        // handling falls back to the base class.
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        if (audioManager == null) {
            return super.onKeyEvent(i, keyEvent);
        }
        // 24 and 25 are the platform's volume-up and volume-down key codes. Each press moves the
        // music stream (3) by one step with the volume UI shown (flag 1), and the event is
        // consumed.
        if (i == 24) {
            audioManager.adjustStreamVolume(3, 1, 1);
            FxLogger.log("AudioChoiceActivity", "KEYCODE_VOLUME_UP");
            return true;
        } else if (i != 25) {
            return super.onKeyEvent(i, keyEvent);
        } else {
            FxLogger.log("AudioChoiceActivity", "KEYCODE_VOLUME_DOWN");
            audioManager.adjustStreamVolume(3, -1, 1);
            return true;
        }
    }

    /**
     * Holds the tab views found in the header. Clicking recommend or playlist switches the
     * highlight, resets paging and sends the first page request directly, setting the loading flag
     * itself instead of going through loadNextPage.
     */
    private class TabBarHolder {
        private View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ats:
                        // Tapping the tab that is already selected does nothing, so the list and
                        // its paging are kept.
                        if (AudioChoiceActivity.this.currentTab == 0) {
                            return;
                        }
                        if (AudioChoiceActivity.this.downloadManager != null) {
                            AudioChoiceActivity.this.downloadManager.cancelDownload();
                        }
                        TabBarHolder.this.switchTab(0);
                        AudioChoiceActivity.this.audioAdapter.clear();
                        AudioChoiceActivity.this.page = 1;
                        AudioChoiceActivity.this.hasMore = true;
                        AudioChoiceActivity.this.recommendLoading = true;
                        new HotAudioProtocol(AudioChoiceActivity.this.getApplicationContext()).fetchHotAudios(true, AudioChoiceActivity.this.page, AudioChoiceActivity.this.videoId, AudioChoiceActivity.this.topicExtra == null ? null : AudioChoiceActivity.this.topicExtra.getId(), AudioChoiceActivity.this.recommendCallback);
                        break;
                    case R.id.atv:
                        if (AudioChoiceActivity.this.currentTab == 1) {
                            return;
                        }
                        if (AudioChoiceActivity.this.downloadManager != null) {
                            AudioChoiceActivity.this.downloadManager.cancelDownload();
                        }
                        TabBarHolder.this.switchTab(1);
                        AudioChoiceActivity.this.audioAdapter.clear();
                        AudioChoiceActivity.this.page = 1;
                        AudioChoiceActivity.this.hasMore = true;
                        AudioChoiceActivity.this.playlistLoading = true;
                        new SongListPageProtocol(AudioChoiceActivity.this.getApplicationContext()).fetchSongList(true, AudioChoiceActivity.this.page, AudioChoiceActivity.this.playlistCallback);
                        break;
                    // The local tab has no such early return, so every tap on it clears the list
                    // and rescans.
                    case R.id.mr:
                        if (AudioChoiceActivity.this.downloadManager != null) {
                            AudioChoiceActivity.this.downloadManager.cancelDownload();
                        }
                        EventLogger.onEvent("dk_local_video_click");
                        AudioChoiceActivity.this.switchTab(false);
                        break;
                    default:
                        break;
                }
            }
        };
        private Context context;
        private FrameLayout recommendTab;
        private TextView recommendTabText;
        private View recommendIndicator;
        private FrameLayout playlistTab;
        private TextView playlistTabText;
        private View playlistIndicator;
        private FrameLayout localTab;
        private TextView localTabText;
        private View localIndicator;

        public TabBarHolder(Context context, View view, int audioMode) {
            this.context = context;
            this.recommendTab = (FrameLayout) view.findViewById(R.id.ats);
            this.recommendTabText = (TextView) view.findViewById(R.id.att);
            this.recommendIndicator = view.findViewById(R.id.atu);
            this.playlistTab = (FrameLayout) view.findViewById(R.id.atv);
            this.playlistTabText = (TextView) view.findViewById(R.id.atw);
            this.playlistIndicator = view.findViewById(R.id.atx);
            this.localTab = (FrameLayout) view.findViewById(R.id.mr);
            this.localTabText = (TextView) view.findViewById(R.id.oc);
            this.localIndicator = view.findViewById(R.id.ms);
            this.recommendTab.setOnClickListener(this.tabClickListener);
            this.playlistTab.setOnClickListener(this.tabClickListener);
            this.localTab.setOnClickListener(this.tabClickListener);
            // In mode 1 with filter 1 the local tab is hidden, matching the isSingHigh filtering
            // in handleListResult.
            if (audioMode == 1 && AudioChoiceActivity.this.audioFilter == 1) {
                this.localTab.setVisibility(View.GONE);
            }
            // Always starts on the recommend tab. This needs downloadManager already set, since
            // switchTab cancels its download.
            switchTab(0);
        }

        /**
         * Switching always cancels the download and releases the player. It then highlights the
         * chosen tab's text and indicator, dims the other two, and sets the adapter's view mode to
         * 3, 4 or 6. A value outside 0 to 2 only cancels, releases and hides emptyView.
         */
        private void switchTab(int tab) {
            AudioChoiceActivity.this.downloadManager.cancelDownload();
            AudioPlayer.getInstance().release();
            if (tab == 0) {
                AudioChoiceActivity.this.currentTab = 0;
                this.recommendTabText.setTextColor(this.context.getResources().getColor(R.color.u4));
                this.recommendIndicator.setBackgroundResource(R.color.sa);
                this.playlistTabText.setTextColor(this.context.getResources().getColor(R.color.c_));
                this.playlistIndicator.setBackgroundResource(R.color.dv);
                this.localTabText.setTextColor(this.context.getResources().getColor(R.color.c_));
                this.localIndicator.setBackgroundResource(R.color.dv);
                // The null check is needed because the constructor's switchTab(0) runs before
                // initViews creates audioAdapter.
                if (AudioChoiceActivity.this.audioAdapter != null) {
                    AudioChoiceActivity.this.audioAdapter.setViewMode(3);
                }
            } else if (tab == 1) {
                AudioChoiceActivity.this.currentTab = 1;
                this.recommendTabText.setTextColor(this.context.getResources().getColor(R.color.c_));
                this.recommendIndicator.setBackgroundResource(R.color.dv);
                this.localTabText.setTextColor(this.context.getResources().getColor(R.color.c_));
                this.localIndicator.setBackgroundResource(R.color.dv);
                this.playlistTabText.setTextColor(this.context.getResources().getColor(R.color.u4));
                this.playlistIndicator.setBackgroundResource(R.color.sa);
                if (AudioChoiceActivity.this.audioAdapter != null) {
                    AudioChoiceActivity.this.audioAdapter.setViewMode(4);
                }
            } else if (tab == 2) {
                AudioChoiceActivity.this.currentTab = 2;
                this.recommendTabText.setTextColor(this.context.getResources().getColor(R.color.c_));
                this.recommendIndicator.setBackgroundResource(R.color.dv);
                this.playlistTabText.setTextColor(this.context.getResources().getColor(R.color.c_));
                this.playlistIndicator.setBackgroundResource(R.color.dv);
                this.localTabText.setTextColor(this.context.getResources().getColor(R.color.u4));
                this.localIndicator.setBackgroundResource(R.color.sa);
                if (AudioChoiceActivity.this.audioAdapter != null) {
                    AudioChoiceActivity.this.audioAdapter.setViewMode(6);
                }
            }
            // The header's emptyView is shown only on the local tab. On that tab, onItemsLoaded
            // then sets it again from the scan result.
            AudioChoiceActivity.this.emptyView.setVisibility(tab != 2 ? View.GONE : View.VISIBLE);
        }
    }
}
