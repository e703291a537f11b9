/*
 * Shows a three-column grid of local MP4 videos from MediaStore and prepares a tapped one for
 * clipping. ListStateHelper starts LoadVideosTask, which queries videos longer than 5 s and
 * shorter than 120 s, newest first, and hands the results and load status to handleMessage on the
 * main thread. A tap passes duration checks, shows a progress dialog and runs ProcessVideoTask,
 * which checks the file and its format, opens a LocalVideoFrameProvider, picks a frame interval
 * and frame count, and configures the FrameClipper singleton with them. Its success message opens
 * SVVideoClippingActivity; each failure comes back as a code that handleMessage turns into a
 * toast.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.holder.Placeholder;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.marker.ShortVideoMarker;
import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.adapter.VideoListAdapter;
import com.zaltatro.fanxing.shortvideo.localvideo.frame.FrameClipper;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.localvideo.thumbnail.PlaybackControl;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.media.record.MVController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SVLocalVideoListActivity extends BaseUIActivity {
    private static final String TAG = SVLocalVideoListActivity.class.getName();
    private static final int MSG_LOAD_VIDEOS_FINISH = 2;
    private static final int MSG_REFRESH_DATA = 3;
    private static final int MSG_FINISH_CLIPPING = 4;
    private static final int MSG_ENTER_CLIPPING = 5;
    private static final int MSG_UPDATE_ITEM = 6;
    private static final int CODE_VIDEOCLIPPING_ACTIVITY_REQUEST = 8699;
    // 最大选择视频时长，单位ms
    private int maxDurationMs;
    private ListStateHelper listHelper;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * True while LoadVideosTask runs, and sendPageRequest skips a new load while it is set. It is
     * volatile because the background task writes it.
     */
    private volatile boolean loading = false;
    /**
     * Set by finish and checked by LoadVideosTask between cursor rows, so a closing activity stops
     * reading the rest of the list.
     */
    private volatile boolean finished = false;
    private FrameLayout emptyContainer;
    private boolean showTip = false;
    private TextView tipView;
    private Dialog progressDialog = null;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without external storage permission the activity closes at once and nothing below runs.
        if (!PermissionHelper.hasExternalStoragePermissions(this)) {
            finish();
            return;
        }
        enableTitleBar(true);
        setContentView(R.layout.nz);
        maxDurationMs = 600000;
        // Trace: 600000 is above 180000, so after this clamp maxDurationMs is 180000, three
        // minutes; the two bounds keep it between 5000 and 180000.
        if (maxDurationMs < 5000) {
            maxDurationMs = 5000;
        } else if (maxDurationMs > 180000) {
            maxDurationMs = 180000;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The caller can pass KEY_EXTRA_SHOW_TIP to show the tip view; without it the tip
            // stays hidden.
            showTip = bundle.getBoolean("KEY_EXTRA_SHOW_TIP", false);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty container is hidden while the activity is in front and shown again in onStop.
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // Pending messages are cleared after leaving, so a late load or clipping result neither
        // updates the list nor opens the clipping screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventLogger.onEvent("dk_upload_tab_back");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Only the first call, made before the activity is finishing, sets the flag that tells
        // LoadVideosTask to stop.
        if (!isFinishing()) {
            finished = true;
        }
        super.finish();
    }

    private void initViews() {
        setTitle(R.string.aae);
        getTitleBar().setBackgroundColor(getResources().getColor(R.color.h9));
        emptyContainer = (FrameLayout) findViewById(R.id.aq0);
        emptyContainer.setVisibility(View.GONE);

        tipView = (TextView) findViewById(R.id.nn);
        if (showTip) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        listHelper = new ListStateHelper(this);
        listHelper.setPullLayoutId(R.id.nm);
        listHelper.setContentId(R.id.e4);
        listHelper.setView(getContentContainer());
        listHelper.getStateHelper().setEmptyText("没有可上传的视频");
        recyclerView = (RecyclerView) listHelper.getContentView();
        recyclerView.setHasFixedSize(true);
        FixedGridLayoutManager layoutManager = new FixedGridLayoutManager(this, 3);
        layoutManager.setLogTag("SVLocalVideoListActivity");
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoListAdapter(this);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final SVLocalVideoInfoEntity video = (SVLocalVideoInfoEntity) adapter.getItem(position);
                if (video == null) {
                    return;
                }

                // Taps that the throttle does not grant are dropped, after a null item has already
                // been skipped.
                if(!ActionThrottle.tryAcquire1s()){
                    return;
                }

                EventLogger.onEvent("dk_upload_tab_select_video");
                // Trace: a 4200 ms video is refused here with a toast, and one of 6010000 ms or
                // more gets the resource message; anything between goes on to startClipping.
                // ProcessVideoTask later checks the provider's own duration against 4500 ms.
                if (video.videoDuration < 5000L) {
                    ToastUtils2.show(SVLocalVideoListActivity.this, "请选择5秒以上的视频", 0);
                    return;
                }

                if (video.videoDuration >= 6010000L) {
                    ToastUtils2.show(SVLocalVideoListActivity.this, SVLocalVideoListActivity.this.getString(R.string.a9v), 0);
                    return;
                }

                startClipping(video);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The activity itself is passed as the callback, so messages sent to this handler arrive
        // in handleMessage below, on the main thread.
        handler = new Handler(this);
        // Triggers the first load through ListStateHelper.sendPageRequest.
        listHelper.refresh(true);
    }

    private void startClipping(final SVLocalVideoInfoEntity video) {
        // The dialog is built once and reused on later taps. Cancel dismisses it and back cancels
        // it; the key listener returns false so the dialog's own key handling still runs.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showEmptyDialog(this, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.cancel();
                    }
                    return false;
                }
            });
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
        FxLogger.info(TAG, "video path: " + video.toString());
        // Processing runs off the main thread, and every outcome returns as a message to handler.
        new ProcessVideoTask().execute(video);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            // arg1 1 ends loading as a success, which also covers an empty result; 2 clears the
            // adapter before fresh data arrives; any other value reports a load error.
            if (msg.what == MSG_LOAD_VIDEOS_FINISH) {
                if (listHelper != null) {
                    if (msg.arg1 == 1) {
                        loading = false;
                        listHelper.onLoadSuccess(listHelper.getPageSize(), false, System.currentTimeMillis());
                    } else if (msg.arg1 == 2) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                    } else {
                        loading = false;
                        listHelper.onRequestError(false, Integer.valueOf(-1), "");
                    }
                }
            } else if (msg.what == MSG_REFRESH_DATA) {
                if (msg.obj != null) {
                    // LoadVideosTask posts an ArrayList of entities here; it replaces the whole
                    // adapter content and then reports success.
                    List<SVLocalVideoInfoEntity> result = (List<SVLocalVideoInfoEntity>) msg.obj;
                    if (adapter != null) {
                        adapter.clear();
                        adapter.addData(result);
                    }
                    listHelper.onLoadSuccess(listHelper.getPageSize(), false, System.currentTimeMillis());
                }
            } else if (msg.what == MSG_UPDATE_ITEM) {
                if (msg.obj != null) {
                    SVLocalVideoInfoEntity entity = (SVLocalVideoInfoEntity) msg.obj;
                    if (adapter != null) {
                        // arg1 is the index of the item to replace in the adapter's list.
                        adapter.getItems().set(msg.arg1, entity);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == MSG_FINISH_CLIPPING) {
                // progressDialog is created in startClipping before any task can post this
                // message.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // arg1 holds either a failing MVController.checkFormat result or a code set by
                // ProcessVideoTask: 9 when the video cannot be opened, 10 when it is too short, 11
                // when the file is missing. Unknown codes only close the dialog.
                switch (msg.arg1) {
                    case 1:
                        ToastUtils2.show(this, "文件未找到", 0);
                        break;
                    case 2:
                        ToastUtils2.show(this, "不支持的格式", 0);
                        break;
                    case 3:
                        ToastUtils2.show(this, "没有音频", 0);
                        break;
                    case 9:
                        ToastUtils2.show(this, "初始化错误", 0);
                        break;
                    case 10:
                        ToastUtils2.show(this, "请选择5秒以上的视频", 0);
                        break;
                    case 11:
                        ToastUtils2.show(this, "文件不存在", 0);
                        break;
                    default:
                        break;
                }
            } else if (msg.what == MSG_ENTER_CLIPPING) {
                SVLocalVideoInfoEntity video = (SVLocalVideoInfoEntity) msg.obj;
                // If the user cancelled the dialog while processing ran, it is no longer showing
                // and the clipping screen is not opened.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    startActivityForResult(SVVideoClippingActivity.createIntent(this, video), CODE_VIDEOCLIPPING_ACTIVITY_REQUEST);
                }
            }
        }
        return super.handleMessage(msg);
    }

    class ProcessVideoTask extends AsyncTask<SVLocalVideoInfoEntity, Integer, Void> {

        @Override
        protected Void doInBackground(SVLocalVideoInfoEntity... params) {
            // Only params[0] is used, so each execute handles one entity.
            File file = new File(params[0].videoPath);
            if (!file.exists()) {
                handler.obtainMessage(MSG_FINISH_CLIPPING,
                        11, 0).sendToTarget();
                return null;
            }
            // The check result is stored on the entity so it reaches the clipping screen.
            // CHECKTYPE_NOAUDIO still passes, and any value other than OK or NOAUDIO stops here
            // and is shown by handleMessage.
            int checkType = MVController.checkFormat(params[0].videoPath);
            params[0].videoCheckType = checkType;

            if (checkType != SVLocalVideoInfoEntity.CHECKTYPE_NOAUDIO && checkType != SVLocalVideoInfoEntity.CHECKTYPE_OK) {
                handler.obtainMessage(MSG_FINISH_CLIPPING,
                        checkType, 0).sendToTarget();
                return null;
            }

            FrameProvider provider = new LocalVideoFrameProvider(params[0].videoPath);
            if (!((LocalVideoFrameProvider) provider).openVideo()) {
                handler.obtainMessage(MSG_FINISH_CLIPPING,
                        9, 0).sendToTarget();
                return null;
            }

            long duration = provider.getDuration();//ms
            // This default frame count of 10 is kept only when maxDurationMs is 15000 or less; the
            // else branch below computes its own count.
            int frame = 10;
            // The provider's duration is checked here, not the MediaStore value on the entity;
            // under 4500 ms the task stops with code 10.
            if (duration < 4500L) {
                handler.obtainMessage(MSG_FINISH_CLIPPING,
                        10, 0).sendToTarget();
                return null;
            }
            // With maxDurationMs at 180000 this branch is not taken; a maximum of 15000 would give
            // a 1500 ms interval.
            if (maxDurationMs <= 15000) {
                provider.setFrameInterval((long) (maxDurationMs / 10));
            } else {
                int trimmedDuration; //截断时长,ms为单位
                // Three cases pick the interval. Under 15 s it is 2000 ms over the whole video; at
                // or above maxDurationMs it is maxDurationMs / 10 over the first maxDurationMs;
                // otherwise it is 100 ms per started second of the entity's duration, so 60000 ms
                // gives 6000 ms.
                if (duration >= 4500L && duration < 15000L) {
                    //小于15秒不截断
                    provider.setFrameInterval(2000L);
                    trimmedDuration = (int) duration;
                } else if (duration >= maxDurationMs) {
                    provider.setFrameInterval((long) (maxDurationMs / 10));
                    trimmedDuration = maxDurationMs;
                } else {
                    provider.setFrameInterval((long) (Math.ceil(params[0].videoDuration / 1000.0) * 100.0));
                    trimmedDuration = (int) duration;
                }
                // Ceiling division (trimmed + interval - 1) / interval. Traces: 9000 ms at 2000 ms
                // gives 10999 / 2000 = 5 frames; 180000 ms at 18000 ms gives 197999 / 18000 = 10;
                // 60000 ms at 6000 ms gives 65999 / 6000 = 10.
                frame = (int) ((trimmedDuration + provider.getFrameInterval() - 1L) / provider.getFrameInterval());
            }
            FxLogger.info("frameCount", "" + frame);

            // setPosition makes the frame count the clipper's batchSize. setSource hands the
            // opened provider to the singleton, which releases any provider it held before, and
            // seekTo stores -1 as the clipper's interval.
            PlaybackControl control = FrameClipper.getInstance();
            control.setPosition(frame);
            control.setSource(provider);
            control.seekTo(-1L);

            // The entity, now carrying videoCheckType, goes to the main thread, which opens the
            // clipping screen.
            handler.obtainMessage(MSG_ENTER_CLIPPING, params[0])
                    .sendToTarget();
            return null;
        }
    }

    class LoadVideosTask extends AsyncTask<Void, Integer, Void> {
        private final String[] projection = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_MODIFIED
        };

        @Override
        protected Void doInBackground(Void... params) {
            // Set on the worker thread when the task begins; both the empty path and the finish
            // path clear it again.
            loading = true;
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            String mimeType = "video/mp4";
            // Only video/mp4 entries longer than 5000 ms and shorter than 120000 ms are listed,
            // most recently modified first; the limits travel as selection arguments.
            String selection = MediaStore.Video.VideoColumns.MIME_TYPE + "=? and "
                    + MediaStore.Video.VideoColumns.DURATION + ">? AND "
                    + MediaStore.Video.VideoColumns.DURATION + "<?";
            String[] selectionArgs = new String[]{
                    mimeType,
                    String.valueOf(5000),
                    String.valueOf(120000)
            };
            String sortOrder = MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc";
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            // An empty or failed query still reports status 1, so the list shows its empty state
            // instead of staying in loading.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                if (handler != null) {
                    loading = false;
                    handler.removeMessages(MSG_LOAD_VIDEOS_FINISH);
                    handler.obtainMessage(MSG_LOAD_VIDEOS_FINISH, 1, 0).sendToTarget();
                }
                return null;
            }

            // Status 2 is sent before any row is read so the adapter is cleared first; one handler
            // handles its messages in order, so this runs before MSG_REFRESH_DATA adds the new
            // list.
            if (handler != null) {
                handler.removeMessages(MSG_LOAD_VIDEOS_FINISH);
                handler.obtainMessage(MSG_LOAD_VIDEOS_FINISH, 2, 0).sendToTarget();
            }

            List<SVLocalVideoInfoEntity> data = new ArrayList<>();
            // Reading stops once the activity is finishing, and the partial list is still posted.
            while (cursor.moveToNext() && !finished) {
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                // A negative size falls back to the file length divided by 1024.
                if (size < 0) {
                    size = new File(path).length() / 1024;
                }
                String thumbPath = queryThumbnail(id);
                // A thumbnail path whose file exists becomes a file URI string, a path whose file
                // is missing becomes null, and an empty path stays empty.
                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumbFile = new File(thumbPath);
                    if (thumbFile.exists()) {
                        Uri thumbUri = Uri.fromFile(new File(thumbPath));
                        if(thumbUri == null){
                            thumbPath = "";
                        }else{
                            thumbPath = thumbUri.toString();
                        }
                        FxLogger.info(TAG, "thumbPath: " + thumbPath);
                    } else {
                        thumbPath = null;
                    }
                }

                SVLocalVideoInfoEntity video = new SVLocalVideoInfoEntity(id, path, thumbPath, duration, size);
                data.add(video);
            }

            // The list is handed to the main thread and not touched again here; the cursor is
            // closed afterwards.
            if (handler != null) {
                handler.obtainMessage(MSG_REFRESH_DATA, data).sendToTarget();
            }
            cursor.close();

            if (handler != null) {
                handler.removeMessages(MSG_LOAD_VIDEOS_FINISH);
                // Success is reported after the data message, so the list's success state follows
                // the new items.
                handler.obtainMessage(MSG_LOAD_VIDEOS_FINISH, 1, 0).sendToTarget();

                loading = false;
            }
            return null;
        }

        /**
         * 根据视频ID查询缩略图
         */
        private String queryThumbnail(int videoId) {
            // Returns the DATA value of the last matching row, or the empty string when no row
            // matches or the query returns null.
            String thumbnailPath = "";
            String[] projection = new String[]{
                    MediaStore.Video.Thumbnails._ID,
                    MediaStore.Video.Thumbnails.DATA
            };
            ContentResolver contentResolver = getContentResolver();
            Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
            String[] selectionArgs = new String[]{
                    String.valueOf(videoId)
            };
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Thumbnails._ID));
                thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }

            if (cursor != null) {
                cursor.close();
            }
            return thumbnailPath;
        }
    }

    /**
     * On a Placeholder event it clears the recording session cache and closes the list; on a
     * ShortVideoMarker event it only closes.
     */
    public void onEventMainThread(Placeholder event) {
        RecordSessionManager.getInstance().clearCache();
        finish();
    }

    public void onEventMainThread(ShortVideoMarker event) {
        finish();
    }

    public class ListStateHelper extends AbsPageDelegate {

        public ListStateHelper(Activity act) {
            super(act);
        }

        @Override
        protected void sendPageRequest(AbsPageDelegate.LoadingPage loadingPage) {
            // A request that comes while a load runs is dropped; otherwise the list is emptied at
            // once and a fresh LoadVideosTask starts.
            if (loading) {
                return;
            }
            adapter.clear();
            adapter.notifyDataSetChanged();
            new LoadVideosTask().execute(new Void[0]);
        }

        @Override
        protected boolean isEmpty() {
            // Counts as empty when there is no adapter yet or the adapter holds no items.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        public void onLoadSuccess(int currentpage, boolean needInitPlayer, long lastRefreshTime) {
            // After the base class records the load, the adapter redraws so added or cleared items
            // appear.
            super.onLoadSuccess(currentpage, needInitPlayer, lastRefreshTime);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getPageSize() {
            // handleMessage passes this 0 to onLoadSuccess as the current page.
            return 0;
        }
    }
}
