/*
 * Fills the player page's share dialog from the current opus in PlaylistStore and handles the
 * channel-specific share actions. setController must run before show, since with a null store show
 * loads no opus data and the save channel does nothing. show first copies the video id, nickname,
 * song and description from the opus into fields, then picks a random title from them. Later
 * methods reuse that video id for links, stats and event matching. The share link prefers a
 * per-video short link from the store's param map and falls back to a URL built from the video id
 * and user id. Two EventBus handlers react only to events whose id text equals the current video
 * id.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.core.share.ShareModule;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.event.IndexValue;
import com.zaltatro.shortvideoapp.module.player.event.TextValue;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.entity.CoreCaptureEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.download.DownloadManager2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * 播放页分享面板
 */
public class SharePanel extends ShareDialogPanel {

    private PlaylistStore playerModel;
    private String videoId;
    /**
     * Nine title templates in each array; the with-song ones are formatted with the song name then
     * the nickname, and the no-song ones with the nickname only.
     */
    private int[] withSongTexts = {R.string.ag_,
            R.string.aga,
            R.string.agb,
            R.string.agc,
            R.string.agd,
            R.string.age,
            R.string.agf,
            R.string.agg,
            R.string.agh};
    private int[] noSongTexts = {R.string.agi,
            R.string.agj,
            R.string.agk,
            R.string.agl,
            R.string.agm,
            R.string.agn,
            R.string.ago,
            R.string.agp,
            R.string.agq};
    /**
     * Empty until showDialog copies them from the opus; an empty songName makes showLoading use
     * the no-song templates.
     */
    private String nickName = "";
    private String songName = "";

    private Host controller;
    /**
     * Report listener, created on the first getDialogListener call and reused after.
     */
    private ShareDialogListener shareCallback;


    public SharePanel(Activity activity) {
        super(activity);
    }

    public void setController(Host controller) {
        this.controller = controller;
        playerModel = controller.getService(PlaylistStore.class);
    }

    @Override
    public void show() {
        // showDialog must come before showLoading, which reads the songName and nickName it sets.
        showDialog();
        hideLoading();
        showLoading();
        // 统计播放分享面板的展示
        if (playerModel != null) {
            EventLogger.logEvent("dk_video_play_share_display", videoId, "", OpusReportParams.buildFromOpus(playerModel.getCurrentOpus()));
        }
        // The grid is refreshed only when the base dialog already exists.
        if (dialog != null) {
            refreshGrid();
        }
        super.show();
    }

    private void showDialog() {
        if (playerModel == null)
            return;
        OpusInfo opusInfo = playerModel.getCurrentOpus();
        videoId = opusInfo.getId();
        nickName = opusInfo.getNick_name();
        // Song name is reset to empty when the opus has no audio id, so a previous opus's song
        // does not carry into the title.
        if (!TextUtils.isEmpty(opusInfo.audio_id)) {
            songName = opusInfo.getSong();
        } else {
            songName = "";
        }
        String desc = opusInfo.title;
        // The topic is appended wrapped in hashes, e.g. title "Dance" and topic "Summer" give
        // "Dance#Summer#".
        if (!TextUtils.isEmpty(opusInfo.topic_title)) {
            desc += "#" + opusInfo.topic_title + "#";
        }
        setShareDescription(desc);
        setCoverUrl(opusInfo.getGif());

        // The more option is shown only when the opus belongs to someone other than the logged-in
        // user.
        setMoreVisible(opusInfo.kugou_id != LoginSession.getUserId());
    }

    private void showLoading() {
        // nextInt on the array length picks an index from 0 to 8, so repeated shows can give
        // different titles for the same opus.
        Random random = new Random();
        if (TextUtils.isEmpty(songName)) {
            int index = random.nextInt(noSongTexts.length);
            int stringId = noSongTexts[index];
            setShareTitle(activity.getResources().getString(stringId, nickName));
        } else {
            int index = random.nextInt(withSongTexts.length);
            int stringId = withSongTexts[index];
            setShareTitle(activity.getResources().getString(stringId, songName, nickName));
        }
    }

    private void hideLoading() {

    }

    /**
     * 视频原始分享链接
     */
    @Override
    protected String getDefaultShareText() {
        // Builds the fallback link from the base URL plus video_id, adding userid only when logged
        // in, e.g. video 123 and user 45 end in ?video_id=123&userid=45.
        StringBuilder builder = new StringBuilder();
        builder.append("https://h5.shortvideo.example/child/v-2c558520/index.html");
        builder.append("?");
        builder.append("video_id=");
        builder.append(videoId);
        if (LoginSession.isLoggedIn()) {
            builder.append("&userid=");
            builder.append(LoginSession.getUserId());
        }
        return builder.toString();
    }

    /**
     * 优先分享短链
     */
    @Override
    protected String getShareText() {
        // customShareText is set again on every call, so a short link from an earlier video is not
        // reused; with no store or no map it becomes null.
        if (playerModel != null && playerModel.getParamMap() != null) {
            customShareText = playerModel.getParamMap().get(videoId);
        } else {
            customShareText = null;
        }
        FxLogger.debug("Share", "Share shortShareUrl: " + customShareText);
        FxLogger.debug("Share", "Share originShareUrl: " + defaultShareText);
        // An empty or missing short link falls back to defaultShareText, which holds whatever
        // prepareShareText last stored.
        return TextUtils.isEmpty(customShareText) ? defaultShareText : customShareText;
    }

    @Override
    protected void prepareShareText() {
        defaultShareText = getDefaultShareText();
    }

    /**
     * 根据作品是否带 markLink 选择分享渠道
     */
    @Override
    protected List<ShareModule> getShareItems() {
        // An opus with a non-empty markLink gets every channel; otherwise only types 3, 4, 1, 2,
        // 10 and 12 are offered.
        if (playerModel != null && playerModel.getCurrentOpus() != null
                && !TextUtils.isEmpty(playerModel.getCurrentOpus().getMarkLink())) {
            return getShareManager().getAllTasks();
        } else {
            return getShareManager().getTasks(3, 4, 1, 2, 10, 12);
        }

    }

    /**
     * 分享弹层对话框按钮点击事件
     */
    @Override
    protected ShareDialogListener getDialogListener() {
        // Created once and cached, so the listener reads the current opus from the store at click
        // time rather than at creation.
        if (shareCallback == null) {
            shareCallback = new ShareDialogListener() {
                @Override
                public void onShareDialogClick(View v, Dialog dialog) {
                    //举报
                    if (dialog != null)
                        dialog.dismiss();
                    // The dialog is dismissed first, then the user report page opens for the
                    // current opus and the report click is logged with its video id.
                    PageNavigator.openUserReport(getActivity(), playerModel.getCurrentOpus(), -1);

                    // 统计举报视频播放分享按钮的点击
                    EventLogger.logEvent("dk_video_play_share_report", videoId, "", OpusReportParams.buildFromOpus(playerModel.getCurrentOpus()));
                }
            };
        }
        return shareCallback;
    }

    @Override
    protected void handleTypeTwelve(ShareModule shareModule) {
        // Only one save runs at a time; while DownloadManager2 is busy, a toast is shown and
        // nothing is launched.
        if (!DownloadManager2.getInstance().isDownloading()) {
            if (playerModel != null) {
                OpusInfo opus = playerModel.getCurrentOpus();
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_VIDEO_LINK", opus.getLink());
                // Saves into DCIM/Camera on external storage when that folder exists, otherwise
                // into coolchild/Camera under the same root.
                String homeDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/DCIM/Camera";

                bundle.putString("extra_key_VIDEO_DOWNLOAD_DIR", !new File(homeDir).exists() ?
                        Environment.getExternalStorageDirectory().getAbsolutePath() +  "/coolchild/Camera" :
                        homeDir);
                // The opus is set on the shared DownloadManager2 before the share module is
                // launched with the link and folder.
                DownloadManager2.getInstance().setOpus(opus);
                launchShare(shareModule, bundle);
            }
        } else {
            ToastUtils2.showToast(activity, activity.getResources().getString(R.string.ac0), Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected void onShareChannelSelected(int type, boolean showToast) {
        String channel = "";
        // Types 1 to 4 map to a channel label, while 10 and 12 submit their own stat event and
        // return whatever showToast is; any other type keeps an empty label.
        switch (type) {
            case 1:
                channel = "qq";
                break;
            case 2:
                channel = "qq空间";
                break;
            case 3:
                channel = "微信";
                break;
            case 4:
                channel = "朋友圈";
                break;
            case 10:
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.shareCopyLink));
                return;
            case 12:
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.shareSaveAlbum));
                return;
            default:
                break;
        }
        // showToast only gates the channel-button stat event here; this method shows no toast
        // itself.
        if (showToast) {
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.shareChannelBtn).setSvar1(channel));
        }
    }

    @Override
    protected void handleTypeThirteen(ShareModule shareModule) {
        Bundle bundle = new Bundle();
        bundle.putString("key_video_id", videoId);
        // Passes getShareText(), so this channel gets the short link when one exists.
        bundle.putString("key_share_url", getShareText());
        launchShare(shareModule, bundle);
    }

    @Override
    protected void handleTypeEleven(ShareModule shareModule) {
        Bundle bundle = new Bundle();
        bundle.putString("key_video_id", videoId);
        launchShare(shareModule, bundle);
    }



    /**
     * EventBus runs this on the main thread; the capture is applied only when its text equals the
     * current video id, and the entity's index is then posted as IndexValue.
     */
    public void onEventMainThread(CoreCaptureEntity captureEntity) {
        if (captureEntity != null
                && captureEntity.coreEntity != null
                && !TextUtils.isEmpty(captureEntity.text)
                && !TextUtils.isEmpty(videoId)) {
            if (videoId.equals(captureEntity.text)) {
                applyCapture(captureEntity.coreEntity, captureEntity.captureResult);
                EventBus.getDefault().post(new IndexValue(captureEntity.coreEntity.getIndex()));
            }
        }
    }
    /*EventBus通知*/
    public void onEventMainThread(TextValue event) {
        if (event != null && !TextUtils.isEmpty(event.label)
                && !TextUtils.isEmpty(videoId)) {

            // A matching label asks the host for event 125, with the video id under
            // extra_key_string.
            if (videoId.equals(event.label)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_string", videoId);
                controller.onEvent(125, bundle);
            }
        }
    }
}
