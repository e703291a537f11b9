/*
 * Shows an upload progress banner on top of a given RelativeLayout and turns status updates from
 * the upload pipeline into view changes. updateStatus may be called from any thread: it drops
 * updates while the banner is hidden and posts the rest to the main looper, where handleMessage
 * refreshes the thumbnail and progress bar and then dispatches on the step code to a status text,
 * a media scan, an error dialog or the publish-result panel. show saves the current session as a
 * draft when one exists and attaches the inflated root view; dismissUploadView detaches it and
 * clears the isShowing flag that gates later updates. The error dialog and one pending
 * delayed-dismiss runnable are the state these paths share.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.ui.AccountNotifier;
import com.zaltatro.uilib.util.CollectionUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.adapter.ShareAdapter;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.UploadView;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.holder.OpusInfoHolder;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.MediaStoreUtils;
import com.zaltatro.shortvideo.common.util.VideoUtils;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.module.atuser.cache.UsualListCache;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadViewImpl implements UploadView {
    private RoundProgressBar progressBar;
    private ImageView thumbnailView;
    private ImageView thumbView;
    private TextView progressText;
    private TextView statusText;
    private View rootView;
    private View completeView;
    private TextView actionText;
    private View headerView;
    private TextView titleText;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private ShareAdapter shareAdapter;
    private Handler mainHandler;

    private Bitmap thumbBitmap;
    private View loadingView;
    private Context appContext;

    /**
     * Set true in showUploadView and set false only inside the runnable posted by
     * dismissUploadView, so updates that arrive between a dismiss call and that runnable still
     * pass the check in updateStatus.
     */
    private AtomicBoolean isShowing;
    private RelativeLayout parentLayout;
    /**
     * Taken from the merging step's bundle; loadCoverImage uses it as the cover source when no
     * thumbnail bitmap is cached.
     */
    private String gifPath;
    /**
     * At most one error dialog is kept; showErrorDialog returns early while this one is showing.
     */
    private Dialog errorDialog;
    /**
     * The pending dismissal from dismissDelayed; both showUploadView and each new dismissDelayed
     * call remove it, so only the latest schedule can fire.
     */
    private Runnable delayedDismiss;

    /**
     * The view is inflated once here and reused; it is not attached to parentLayout until show is
     * called.
     */
    public UploadViewImpl(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
        isShowing = new AtomicBoolean(false);
        mainHandler = new Handler(Looper.getMainLooper());

        // Inflated without a parent, so the XML root's layout params are not applied;
        // showUploadView supplies its own RelativeLayout params when attaching.
        initViews(LayoutInflater.from(parentLayout.getContext())
                .inflate(R.layout.p2, null, false));
    }

    private void initViews(final View rootView) {
        // The background media-scan task uses this application context rather than the Activity's.
        appContext = rootView.getContext().getApplicationContext();

        this.rootView = rootView;
        headerView = rootView.findViewById(R.id.au8);
        loadingView = rootView.findViewById(R.id.au_);
        progressBar = rootView.findViewById(R.id.aub);
        progressText = rootView.findViewById(R.id.auc);
        statusText = rootView.findViewById(R.id.aue);
        thumbView = rootView.findViewById(R.id.aud);
        completeView = rootView.findViewById(R.id.auf);
        actionText = rootView.findViewById(R.id.aug);
        titleText = rootView.findViewById(R.id.nt);
        thumbnailView = rootView.findViewById(R.id.au9);

        closeButton = rootView.findViewById(R.id.aui);
        // Kept hidden during upload; showPublishSucceed makes it visible once the result panel
        // appears.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissUploadView();
            }
        });

        recyclerView = rootView.findViewById(R.id.auh);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The cast requires the parent layout's context to be an Activity; any other context
        // throws ClassCastException when the view is built.
        shareAdapter = new ShareAdapter((Activity) rootView.getContext());
        recyclerView.setAdapter(shareAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 12dp gap to the right of every share item, the last one included.
                outRect.set(0, 0, DeviceUtils.dp2px(view.getContext(), 12.0F), 0);
            }
        });
    }

    @Override
    public void updateStatus(final int step, final int progress, final Bundle bundle) {
        // The check runs on the caller's thread before posting, so updates sent while the banner
        // is hidden are dropped, not queued for later.
        if (!isShowing.get()) return;
        FxLogger.log("IUploadView", "update Status step:" + step + " progress:" + progress + " bundle:" + bundle);
        // All view work happens on the main looper, which is what allows upload threads to call
        // updateStatus directly.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(step, progress, bundle);
            }
        });
    }

    private void handleMessage(final int step, final int progress, final Bundle bundle) {
        FxLogger.log("IUploadView", "handleMsg step:" + step + " progress:" + progress);
        // Thumbnail and progress are refreshed for every step before dispatch, so even step codes
        // that reach the default branch still move the progress bar.
        restoreThumbnail(bundle);
        showProgress(step, progress, bundle);
        switch (step) {
            case 1:
                showPendingStatus(step, progress, bundle);
                break;
            case 2:
            case 19:
                showMergingState(step, progress, bundle);
                break;
            case 3:
            case 32784:
                ignoreUploadStep(step, progress, bundle);
                break;
            case 6:
                showPublishingStatus(step, progress, bundle);
                break;
            case 7:
                showRetryStatus(step, progress, bundle);
                break;
            case 8:
                showWaitingStatus(step, progress, bundle);
                break;
            case 9:
            case 16386:
            case 16387:
            case 16388:
            case 16389:
            case 16390:
            case 16391:
            case 16392:
            case 16400:
            case 16401:
            case 16402:
            case 16403:
                // Every code in this group opens the error dialog, whatever the progress value.
                showErrorDialog(step, progress, bundle);
                break;
            case 16:
                ignoreErrorStep(step, progress, bundle);
                break;
            case 16385:
            case 32769:
                // Both step codes start a media scan of the watermarked file path carried in the
                // bundle.
                scanWatermark(bundle);
                break;
            case 32771:
                loadGifThumbnail(step, progress, bundle);
                break;
            case 32776:
                showPublishSucceed(step, progress, bundle);
                break;
            default:
                break;
        }
    }

    private void scanWatermark(Bundle bundle) {
        // A null bundle gives an empty path, which scanMediaFile ignores.
        String watermark = bundle != null ? bundle.getString("watermarkLocalPath") : "";
        scanMediaFile(watermark);
    }

    @Override
    public boolean isViewShowing() {
        return isShowing.get();
    }

    /**
     * Reads the uploader singleton's overall progress; here it is only written to the log.
     */
    private int getUploadProgress() {
        return VideoUploader.getInstance().getTotalProgress();
    }

    private void showMergingState(int step, int progress, Bundle bundle) {
        FxLogger.log("IUploadView", "mergingEffect: mCurProgress=" + progress);
        // With a null bundle the cached thumbnail, gif path and status text stay as they were;
        // with a bundle that lacks the bitmap key, the cached bitmap becomes null and
        // loadCoverImage falls back to the gif path.
        if (bundle != null) {
            thumbBitmap = bundle.getParcelable("thum_bitmap");
            gifPath = bundle.getString("gifLocalPath");
            statusText.setText(R.string.a9g);
            loadCoverImage();
        }
    }

    /**
     * Shows the header, bar and percentage for every step; a true "Failed" flag in the bundle
     * opens the error dialog here, in addition to whatever the step switch does afterwards.
     */
    public void showProgress(int step, int progress, final Bundle bundle) {
        headerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressText.setVisibility(View.VISIBLE);
        // The value is displayed as given, for example progress 42 becomes "42%"; nothing clamps
        // it to 0..100.
        progressText.setText(progress + "%");
        thumbnailView.setVisibility(View.VISIBLE);
        boolean failed = bundle.getBoolean("Failed");
        if (failed) {
            showErrorDialog(step, progress, bundle);
        }
    }

    /**
     * Caches the first bitmap seen and only sets it when the view has no drawable yet, so an image
     * already loaded into the view is not replaced.
     */
    private void restoreThumbnail(Bundle bundle) {
        if (thumbBitmap == null && bundle != null) {
            thumbBitmap = bundle.getParcelable("thum_bitmap");
        }
        if (thumbBitmap != null && null == thumbnailView.getDrawable()) {
            thumbnailView.setImageBitmap(thumbBitmap);
        }
    }

    /**
     * Order of preference: the cached bitmap, then the gif file if it exists on disk, otherwise an
     * empty path passed to the image loader with the placeholder resource; any exception is
     * printed and swallowed so a cover failure does not stop status handling.
     */
    private void loadCoverImage() {
        try {
            if (thumbBitmap != null) {
                thumbnailView.setImageBitmap(thumbBitmap);
            } else {
                Uri uri = FileUtils2.isFileExists(gifPath) ? Uri.fromFile(new File(gifPath)) : null;
                String path = uri == null ? "" : uri.toString();
                AppManager.getImageLoader().displayImage(path, thumbnailView, R.drawable.a9n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPendingStatus(int step, int progress, Bundle bundle) {
        statusText.setText(R.string.lx);
    }

    private void showPublishingStatus(int step, int progress, Bundle bundle) {
        statusText.setText(R.string.a_n);
    }

    /**
     * Uses the same status string as the publishing step.
     */
    private void showRetryStatus(int step, int progress, Bundle bundle) {
        statusText.setText(R.string.a_n);
    }

    private void showWaitingStatus(int step, int progress, Bundle bundle) {
        statusText.setText(R.string.a_o);
    }

    /**
     * Null or empty paths are ignored; the rest is done on the async executor, which reads the
     * video duration, inserts a MediaStore entry stamped with the current time and then broadcasts
     * a scan request for the file's Uri.
     */
    private void scanMediaFile(final String path) {
        if (TextUtils.isEmpty(path)) return;
        if (TextUtils.isEmpty(path)) return;
        ThreadExecutor.ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                long duration = VideoUtils.getDuration(path);
                MediaStoreUtils.insertVideo(appContext, path, System.currentTimeMillis(), duration);

                File file = new File(path);
                Uri uri = PermissionHelper.getUriForFile(appContext, file);
                //通知系统相簿刷新
                appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        });
    }

    /**
     * Expects a non-null bundle; unlike showMergingState it shows the bitmap directly without
     * caching it in thumbBitmap, and falls back to the gif path only when no bitmap was sent.
     */
    private void loadGifThumbnail(int step, int progress, Bundle bundle) {
        thumbnailView.setVisibility(View.VISIBLE);
        Bitmap bitmap = bundle.getParcelable("thum_bitmap");
        if (bitmap != null) {
            thumbnailView.setImageBitmap(bitmap);
        } else {
            String gifLocalPath = bundle.getString("gifLocalPath");
            if (TextUtils.isEmpty(gifLocalPath)) return;
            Uri uri = Uri.fromFile(new File(gifLocalPath));
            if (uri == null) return;
            AppManager.getImageLoader().displayImage(uri.toString(), thumbnailView, R.drawable.a9n);
        }
    }

    /**
     * Code 0 and every code from 400 to 599 share one message, for example 404 and 503 both map to
     * a_d while 600 falls through to the switch; the default branch chooses between two messages
     * by checking network availability at call time.
     */
    private String getErrorMessage(int errorCode) {
        if (errorCode == 0
                || (errorCode >= 400 && errorCode < 600)
        )
            return parentLayout.getContext().getString(R.string.a_d);

        String message;
        switch (errorCode) {
            case 1100001:
            case 7:
            case 1100005:
                message = parentLayout.getContext().getString(R.string.a_f);
                break;
            case 880001:
                message = parentLayout.getContext().getString(R.string.a__);
                break;
            case 80001:
            case 80002:
            case 80003:
            case 80004:
                message = parentLayout.getContext().getString(R.string.a_5);
                break;
            case 80016:
                message = parentLayout.getContext().getString(R.string.a_m);
                break;
            case 881000:
                message = parentLayout.getContext().getString(R.string.a_c);
                break;
            default:
                if (!NetworkUtils.isNetworkAvailable(AppManager.getAppContext())) {
                    message = parentLayout.getContext().getString(R.string.a3o);
                } else {
                    message = parentLayout.getContext().getString(R.string.a_8);
                }
        }
        return message;
    }

    /**
     * The codes 1100001, 7 and 1100005 are also the ones createErrorListener sends to the login
     * path, so these lists must be changed together.
     */
    private String getErrorActionText(int errorCode) {
        if (errorCode == 1100001 || errorCode == 7 || errorCode == 1100005)
            return parentLayout.getContext().getString(R.string.a_l);

        return parentLayout.getContext().getString(R.string.a_w);
    }

    /**
     * 错误弹窗按钮文案
     */
    private String getRetryText(int errorCode) {
        // The error code is not consulted; every error dialog gets the same label.
        return parentLayout.getContext().getString(R.string.a9q);
    }

    /**
     * 错误弹窗点击回调
     */
    private DialogUtils.ButtonListener createErrorListener(final Bundle bundle, int errorCode) {

        // For these three codes the positive button stops auto-save, opens login and resets
        // MainFrameActivity.sessionLoaded; the negative button saves a draft and removes the
        // banner.
        if (errorCode == 1100001 || errorCode == 7 || errorCode == 1100005) {
            return new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    RecordSessionManager.getInstance().stopAutoSave();
                    PageNavigator.openLogin(parentLayout.getContext());
                    MainFrameActivity.sessionLoaded = false;
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    RecordSessionManager.getInstance().saveDraftAsync(null);
                    dialog.dismiss();
                    dismissUploadView();
                }
            };
        } else {
            return new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    RecordSessionManager.getInstance().stopAutoSave();// 暂停自动保存
                    // 获取session并进行重发
                    RecordSession session = bundle.getParcelable("session");
                    if (session != null) {
                        FxLogger.log("IUploadView", "reUpload session :" + session);
                        // The session is queued again with the priority flag set to true.
                        VideoUploader.getInstance().addSessionWithPriority(session, true);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    // 取消发布
                    VideoUploader.getInstance().cancelUpload();
                    RecordSessionManager.getInstance().saveDraftAsync(null);
                    dismissFromUi();
                }
            };
        }
    }

    /**
     * Synchronized on this instance; the uploader is told the upload completed before any early
     * return, so repeated or banned failures still reach onUploadCompleted.
     */
    private synchronized void showErrorDialog(int step, int progress, Bundle bundle) {
        FxLogger.log("IUploadView", "fail " + step);
        VideoUploader.getInstance().onUploadCompleted();

        // A failure that arrives while the dialog is still visible creates no second dialog, so
        // repeated failure steps collapse into one.
        if (errorDialog != null && errorDialog.isShowing()) return;
        dismissErrorDialog();

        // 服务端自定义的返回码
        int errorCode = bundle.getInt("errorCode", Integer.MIN_VALUE);
        // 判断是否被封禁了
        boolean isSystemBan = AccountNotifier.isBanCode(errorCode);
        // The error code defaults to Integer.MIN_VALUE when absent, which is neither 0 nor in
        // 400..599 and therefore gets the network-dependent default message; ban codes and 1100005
        // close the banner with no dialog, so of the three login-path codes only 1100001 and 7
        // ever reach the dialog.
        if (isSystemBan || errorCode == 1100005) {
            FxLogger.log("IUploadView", "fail isSystemBan");
            dismissErrorDialog();
            dismissUploadView();
        } else {
            FxLogger.log("IUploadView", "fail show mErrorDialog");
            // The dialog gets the message for the code, the retry text and the action text as
            // button labels, and the listener chosen for the code; closing it runs the dismiss
            // listener, which opens the main frame only when ActionThrottle.tryAcquire1s allows
            // it.
            errorDialog = DialogUtils.showStyledDialog(parentLayout.getContext(),
                    null,
                    getErrorMessage(errorCode),
                    "",
                    parentLayout.getContext().getResources().getColor(R.color.u4),
                    getRetryText(errorCode),
                    getErrorActionText(errorCode),
                    true,
                    parentLayout.getContext().getResources().getColor(R.color.gh),
                    parentLayout.getContext().getResources().getColor(R.color.u4),
                    createErrorListener(bundle, errorCode),
                    new DialogUtils.DismissListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            if (ActionThrottle.tryAcquire1s()) {
                                PageNavigator.openMainFrame(parentLayout.getContext(), false);
                            }
                        }
                    });
            // Touches outside the dialog do not close it, so the user must choose one of the
            // buttons.
            errorDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing and dismiss did not throw;
     * exceptions from dismiss are printed and swallowed.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
                errorDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A status of 1 shows the success panel with share targets; any other status shows the failure
     * panel and schedules removal. In both cases the source-0 session feeds analytics, the cache
     * and draft are cleared, the banner becomes clickable to open the player, and an
     * OpusInfoHolder is posted on EventBus.
     */
    private void showPublishSucceed(int step, int progress, final Bundle bundle) {
        FxLogger.log("IUploadView", "publishSucceed: progress=" + getUploadProgress());

        String id = "", videoGifPath = "";
        if (bundle != null) {
            id = bundle.getString("id");
            videoGifPath = bundle.getString("gif");
        }
        // A missing "status" key reads as 0 and is treated as failure.
        boolean publishOk = (1 == bundle.getInt("status"));
        int publishStatus = publishOk ? 1 : 0;
        if (publishStatus == 0) {
            // A failed publish leaves the result panel up for 5000 ms before dismissUploadView
            // runs.
            dismissDelayed(5000);
        } else {
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            // The cover height becomes 107dp converted to pixels for the device density.
            layoutParams.height = DeviceUtils.dp2px(thumbnailView.getContext(), 107f);
            loadCoverImage();
        }
        // Only the failure panel shows a drawable at the right end of the action text.
        actionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, publishOk ? 0 : R.drawable.aei, 0);
        titleText.setText(publishOk ? R.string.a_h : R.string.ly);
        actionText.setText(publishOk ? R.string.lz : R.string.a_i);
        recyclerView.setVisibility(publishOk ? View.VISIBLE : View.GONE);
        // 填充分享列表的数据
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(0);
        if (session != null) {

            if (shareAdapter != null) {
                // Share parameters are set only when logged-in user info exists; the audio name is
                // passed only when the audio id is positive, and the topic title is null when the
                // session has no topic.
                if (LoginSession.getUserInfo() != null)
                    shareAdapter.setUploadParams(LoginSession.getUserInfo().getNickName(), session.getVideoTitle(), session.getAudioId() > 0 ? session.getAudioName() : "", session.getTopicInfo() == null ? null : session.getTopicInfo().getTitle(), id, videoGifPath);
            }
            // Origin 2 logs one event name; every other origin logs the other.
            if (session.getOrigin() == 2) {
                EventLogger.onEvent("dk_opus_publish_success2");
            }
            else {
                EventLogger.onEvent("dk_opus_publish_success1");
            }
            //dj
            if (session.hasDjSource()) {
                // Logs "0" when DJ audio was added and "1" otherwise.
                EventLogger.logEvent("dk_record_tab_dj", session.isAddDJAudio() ? "0" : "1");
            }
            //伴奏或者原唱
            if (session.hasAccompany()) {
                if (session.isOpenAccompany()) {
                    EventLogger.onEvent("dk_publish_success_showstate_vod");
                } else {
                    EventLogger.onEvent("dk_publish_success_showstate_show");
                }
            }
            //是否显示歌词
            if (session.isShowLyric()) {
                EventLogger.onEvent("dk_record_krc_record_success");
            }

            //是否加音效
            ArrayList<EffectParam> params = session.getAEParams();
            // Only the first effect param decides reverb; for example a list of a reverb param
            // with type other than -1 plus a second param logs both the reverb and the
            // voice-change events.
            if (!CollectionUtils.isEmpty(params)) {
                EffectParam param = params.get(0);
                boolean isAE = param.isReverbMode();
                if (isAE && param.getmEffectType() != -1) {
                    EventLogger.onEvent("dk_publish_hun_success");   // 发布作品 --> 加混响
                }
                if (!isAE || params.size() > 1) {
                    EventLogger.onEvent("dk_publish_biansheng_success"); // 发布作品 --> 加变声
                }
            }
            //音量设置
            if (session.getAccompanyTrackVolume() != 5 ||
                    session.getVoiceTrackVolume() != 5) {
                EventLogger.onEvent("dk_publish_volumeset_success");
            }
            //选择本地音乐（视频）
            if (session.getAudioEntity() != null && session.getAudioEntity().mUgcMediaEntity != null) {
                EventLogger.onEvent("dk_publish_success_local_video");
            }
            //选择了素材
            String materialIds = session.getMaterialIds();
            if (!TextUtils.isEmpty(materialIds)) {
                EventLogger.logEvent("dk_record_material_ids", materialIds);
            }
            //发布同款作品成功
            AudioEntity audioEntity = session.getAudioEntity();
            if (audioEntity != null && audioEntity.isSameStyle()) {
                EventLogger.onEvent("dk_audio_tab_record_same_success");
            }
            // 合拍录制作品
            if (session.isMultiShowMode()) {
                EventLogger.onEvent("dk_costar_record_success");
            }
            //是否美体
            if (session.isBeautyEffect()) {
                EventLogger.onEvent("dk_record_beautybody_publish");
            }
            if (session.isChangeVolume) {
                EventLogger.onEvent("dk_change_volume_publish_success");
            }
            if (session.isChangeCameraFocus) {
                EventLogger.onEvent("dk_change_camera_focus_publish");
            }
            if (session.isChangeCameraZoom) {
                EventLogger.onEvent("dk_change_camera_zoom_publish");
            }
            int stickerId = session.mStackerId;
            // Logged only when a sticker id of 0 or more is set and the cover text is not empty.
            if (stickerId > -1 && !TextUtils.isEmpty(session.getCoverText())) {
                EventLogger.logEvent("dk_publish_success_cover_sticker", String.valueOf(stickerId));
            }

            // Records the mentioned users against the current user id in the usual-contacts cache.
            UsualListCache.getInstance().recordUsage(LoginSession.getUserId(), session.getAtUsers());
        }
        // Runs after all analytics because those read the session that this clears.
        RecordSessionManager.getInstance().clearCacheAndDraft();

        VideoUploader.getInstance().onUploadCompleted();
        // Clicking the banner opens the player for the published id, passing 126 through
        // unchanged, then clears the parent's queued messages and removes the banner.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle != null) {
                    PageNavigator.openPlayerByVideoId(headerView.getContext(),
                            bundle.getString("id"),
                            126);
                }
                parentLayout.getHandler().removeCallbacksAndMessages(null);
                dismissUploadView();
            }
        });

        rootView.setBackgroundResource(R.drawable.rh);
        loadingView.setVisibility(View.GONE);
        progressBar.setProgress(100);
        closeButton.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.VISIBLE);
        actionText.setVisibility(publishOk ? View.VISIBLE : View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // Subscribers on the default EventBus receive the published id and gif path.
        OpusInfo opusInfo = new OpusInfo();
        opusInfo.id = id;
        opusInfo.setGif(videoGifPath);
        EventBus.getDefault().post(new OpusInfoHolder(opusInfo));
        VideoUploader.getInstance().cancelUpload();
    }

    /**
     * Negative delays are clamped to 0; any earlier pending dismissal is removed before the new
     * one is scheduled.
     */
    private void dismissDelayed(int time) {
        if (time < 0) time = 0;
        mainHandler.removeCallbacks(delayedDismiss);
        delayedDismiss = new Runnable() {
            @Override
            public void run() {
                dismissUploadView();
            }
        };
        mainHandler.postDelayed(delayedDismiss, time);
    }

    /**
     * Intentionally empty: these steps only get the common thumbnail and progress refresh.
     */
    private void ignoreUploadStep(int step, int progress, Bundle bundle) {

    }

    /**
     * Intentionally empty, as for ignoreUploadStep.
     */
    private void ignoreErrorStep(int step, int progress, Bundle bundle) {

    }

    /**
     * Work is posted to the main looper, so this may be called from any thread; the share adapter
     * is released, the root view removed and the dialog closed before isShowing is cleared.
     */
    public void dismissUploadView() {
        FxLogger.log("IUploadView", "dismissUploadView");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shareAdapter != null)
                    shareAdapter.release();
                parentLayout.removeView(rootView);
                dismissErrorDialog();
                isShowing.getAndSet(false);
            }
        });
    }

    /**
     * Used by the cancel button of the generic error dialog.
     */
    private void dismissFromUi() {
        dismissUploadView();
    }

    @Override
    public void show() {
        showUploadView();
    }

    /**
     * Saves the source-0 session as a draft before showing, so the work survives if the upload
     * fails.
     */
    private void showUploadView() {
        FxLogger.log("IUploadView", "showUploadView");
        // 如果有会话，保存草稿
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(0);
        if (session != null) {
            VideoDraft draft = new VideoDraft();
            draft.setSession(session);
            draft.setUserId(LoginSession.getUserId());
            DraftManager.getInstance().saveDraft(draft);
        }

        // A view that still has a parent cannot be added again, so any earlier attachment is
        // removed first.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }
        // Cancels a dismissal left over from a previous failed publish, which would otherwise
        // remove the newly shown banner.
        mainHandler.removeCallbacks(delayedDismiss);
        isShowing.getAndSet(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner spans the width below the status bar, with a top margin equal to the status
        // bar height and 10dp margins on both sides.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, parentLayout.getId());
        params.addRule(RelativeLayout.BELOW, parentLayout.getId());
        params.topMargin = DeviceUtils.getStatusBarHeight(parentLayout.getContext());
        params.leftMargin = DeviceUtils.dp2px(parentLayout.getContext(), 10f);
        params.rightMargin = DeviceUtils.dp2px(parentLayout.getContext(), 10f);
        parentLayout.addView(rootView, params);
        // Logged on every show, including repeated shows of the same view.
        EventLogger.onEvent("dk_opus_publish_start");
    }
}
