/*
 * Shows a paged, swipeable list of audio tracks for either one catalog or one singer, chosen by
 * the type extra. Intent extras fix the source id, audio mode, filter switch and current record
 * duration before the views are built. The inner AudioListLoader turns each page request into a
 * CatalogSongProtocol or SingerSongProtocol call. Its callback filters, de-duplicates and appends
 * the results into audioList, which it hands to AudioAdapter. The adapter and the lifecycle
 * methods share one RecordMaterialDownloadManager, which is played, restored and released.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.LogUtil;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.CatalogSongProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SingerSongProtocol;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AudioCatalogDetailActivity extends BaseUIActivity {

    /**
     * Grows page by page: the first page replaces its contents, and later pages append only ids
     * not already present.
     */
    protected List<AudioEntity> audioList = new ArrayList<>();
    /**
     * Copied from each response's hasNext but set back to true after the first page;
     * getCanLoadMore and isFullPage read it.
     */
    private boolean hasMore = true;
    private boolean isRefreshing = false;

    private AudioAdapter adapter;
    private SwipeListView listView;
    /**
     * Pixel width of the swipe-revealed buttons, used both as the list's reveal width and as the
     * padding added to and removed from a row.
     */
    private int rightViewWidth;

    // 音频场景
    private int audioMode;

    // 音频过滤，是否过滤掉没有高潮的音频，0无 1有
    private int audioFilter;

    private int contentType;//1:目录  2：歌手
    private int catalogId = 1;//目录id
    private int singerId = 1;//歌手id
    private String title = "";

    /**
     * Read only for catalogs (type 1) and handed to the adapter.
     */
    private int flag;

    private RecordMaterialDownloadManager downloadManager;//音频下载控制器

    private AudioListLoader listHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.n9);
        rightViewWidth = (int) getResources().getDimension(R.dimen.jo);
        contentType = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        // finish() does not end onCreate: for an unknown type the code below still runs and the
        // views are built, while requestList sends nothing because its switch has no matching
        // case.
        switch (contentType) {
            case 1:
                catalogId = getIntent().getIntExtra("catalog_id", 1);
                flag = getIntent().getIntExtra("flag", 0);
                break;
            case 2:
                singerId = getIntent().getIntExtra("singer_id", 1);
                break;
            default:
                finish();
                break;
        }

        audioMode = getIntent().getIntExtra("audio_mode", 0);
        // Falls back to -1 when the caller passes no duration; the value goes to the download
        // manager.
        int curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        downloadManager = new RecordMaterialDownloadManager(audioMode);
        downloadManager.setVideoDuration(curRecordDuration);

        audioFilter = getIntent().getIntExtra("audio_filter", 0);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an empty adapter triggers a reload, so returning to a screen that already shows
        // tracks keeps the loaded pages.
        if (listHelper.isEmpty()) {
            listHelper.refresh(true);
        }
        if (downloadManager != null) {
            // Playback resumes here and is restored in onPause; both calls go through the manager
            // the adapter also uses.
            downloadManager.playCurrentAudio();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (downloadManager != null) {
            downloadManager.restoreCurrentAudio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) {
            downloadManager.release();
        }
    }

    private void initViews() {
        setTitle(title);
        listHelper = new AudioListLoader(this);
        // The same view serves as the pull layout and as the content, which is then cast to
        // SwipeListView.
        listHelper.setPullLayoutId(R.id.e4);
        listHelper.setContentId(R.id.e4);

        listHelper.getStateHelper().setFailText(getResources().getString(R.string.ue));
        listHelper.getStateHelper().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listHelper.refresh(true);
            }
        });

        listHelper.refresh(true);

        View headerView = findViewById(R.id.anh);
        listHelper.setView(headerView);

        // The layout must put a SwipeListView under this id, or the cast throws
        // ClassCastException.
        listView = (SwipeListView) listHelper.getContentView();

        listView.setRightViewWidth(rightViewWidth);
        // 侧滑展开时给内容区让出右侧按钮的宽度，收起时还原
        listView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpen(View frontView, int position) {
                // Opening adds rightViewWidth to the row's right padding and closing subtracts it,
                // so each open must be matched by one close: with padding 16 and width 80, the row
                // goes from 16 to 96 and back to 16.
                if (frontView == null || position < 0) {
                    return;
                }
                View content = (View) frontView.findViewById(R.id.anz);
                content.setPadding(content.getPaddingLeft(),
                        content.getPaddingTop(),
                        content.getPaddingRight()
                                + rightViewWidth,
                        content.getPaddingBottom());

            }

            @Override
            public void onSwipeClose(View frontView) {
                if (frontView == null) {
                    return;
                }
                View content = (View) frontView.findViewById(R.id.anz);
                content.setPadding(content.getPaddingLeft(),
                                    content.getPaddingTop(),
                                    content.getPaddingRight()
                                            - rightViewWidth,
                                    content.getPaddingBottom());
            }

        });

        // The adapter gets the same download manager that onResume, onPause and onDestroy drive.
        adapter = new AudioAdapter(getActivity(), audioMode, downloadManager);
        adapter.setSourceType(1);
        adapter.setCatalogFlag(flag);
        adapter.setListView(listView);

        listView.setAdapter(adapter);
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Volume keys change the music stream directly and return true so the event is consumed;
        // every other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                LogUtil.debug("AudioCatalogDetailActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                LogUtil.debug("AudioCatalogDetailActivity", "KEYCODE_VOLUME_UP");
                return true;
            default:
                return super.handleKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On an OK result for request 1001, the returned intent is forwarded unchanged to this
        // screen's caller and the screen closes without a transition animation.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.overridePendingTransition(0, 0);
            finish();
        }
    }

    private class AudioListLoader extends AbsPageDelegate {

        private LoadingPage pager;

        @Override
        protected boolean isEmpty() {
            // A null adapter counts as empty, as does one with no rows.
            return adapter == null || adapter.isEmpty();
        }

        public boolean isAlive() {
            return !isActivityGone();
        }

        @Override
        public boolean getCanLoadMore() {
            return hasMore;
        }

        @Override
        protected boolean isFullPage(int size) {
            // True whenever more pages exist, whatever the size, so a page shortened by the filter
            // or by duplicate removal can still count as full.
            return super.isFullPage(size) || getCanLoadMore();
        }

        public AudioListLoader(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected void sendPageRequest(LoadingPage page) {
            // Stores the page so the callback reads the page number, first-page flag and staleness
            // of the latest request.
            pager = page;
            requestList();
        }

        private void requestList() {
            switch (contentType) {
                case 1:
                    CatalogSongProtocol catalogSongProtocol = new CatalogSongProtocol(AudioCatalogDetailActivity.this);
                    catalogSongProtocol.fetchCatalogSongs(catalogId, pager.getPage(), listCallback);
                    break;
                case 2:
                    SingerSongProtocol singerSongProtocol = new SingerSongProtocol(AudioCatalogDetailActivity.this);
                    singerSongProtocol.fetchSingerSongs(singerId, pager.getPage(), listCallback);
                    break;
                default:
                    break;
            }
        }

        HttpProtocol.TypedObjectCallback<AudioListEntity> listCallback = new HttpProtocol.TypedObjectCallback<AudioListEntity>() {

            @Override
            public void onObjectSuccess(AudioListEntity response) {
                // Responses that arrive after the activity is gone, or that belong to a stale
                // page, are dropped and never touch audioList or the adapter.
                if (shouldIgnore() || response == null) {
                    return;
                }
                hasMore = response.hasNext;
                List<AudioEntity> list = response.list;

                // A missing list becomes an empty one, so the filter, merge and size report below
                // run on zero items.
                if (list == null) {
                    list = new ArrayList<AudioEntity>();
                }
                // Applies only when mode and filter are both 1: entries whose isSingHigh is false
                // are removed, while null entries stay.
                if (audioMode == 1 && audioFilter == 1) { //过滤非高潮音频
                    Iterator<AudioEntity> it = list.iterator();
                    while (it.hasNext()) {
                        AudioEntity data = it.next();
                        if (data != null && !data.isSingHigh()) {
                            it.remove();
                        }
                    }
                }

                // The first page replaces everything and keeps load-more enabled regardless of
                // hasNext.
                if (pager.isFirstPage()) {
                    audioList.clear();
                    audioList.addAll(list);
                    hasMore = true;
                    isRefreshing = false;
                } else {
                        // Later pages drop any entry whose audio_id is already shown: with ids {5,
                        // 7} on screen and a page of [7, 9], only 9 is appended. Duplicates inside
                        // the incoming page itself are not checked.
                        HashSet<Integer> set = new HashSet<Integer>();
                        for (AudioEntity data : audioList) {
                            if (data != null) {
                                set.add(data.audio_id);
                            }
                        }

                        Iterator<AudioEntity> it = list.iterator();
                        while (it.hasNext()) {
                            AudioEntity data = it.next();
                            if (data != null && set.contains(data.audio_id)) {
                                it.remove();
                            }
                        }
                        audioList.addAll(list);

                }
                adapter.setData(audioList);
                // Reports the count left after filtering and de-duplication, not the count the
                // server sent.
                onLoadSuccess(list.size(), isFromCache(), getLastUpdateTime());
            }

            private boolean shouldIgnore() {
                return isActivityGone() || pager.getStale();
            }

            @Override
            public void onNetworkError() {
                if (shouldIgnore()) {
                    return;
                }
                // A network error restores the delegate's previous state, while a server failure
                // goes through onRequestError with its code and message.
                restoreState();
            }

            @Override
            public void onFail(Integer errCode, String msg) {
                if (shouldIgnore()) {
                    return;
                }
                onRequestError(isFromCache(), errCode, msg);
            }

        };
    }
}
