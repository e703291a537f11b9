/*
 * Shows a share dialog for an invite. It hides the "more" button and lists channel types 3, 4, 1
 * and 2. The shared text is built from the logged-in user's id. The title and description are
 * fixed strings. When a channel reports back, it submits an analytics event for that channel.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.core.share.ShareModule;

import java.util.List;

public class InviteSharePanel extends ShareDialogPanel {

    public InviteSharePanel(Activity activity) {
        super(activity);
        setMoreVisible(false);
    }

    @Override
    public void show() {
        // createContentView returns null until the base showDialog has built the view once, so
        // this rebuild runs only on second and later shows. It refreshes the grid from
        // getShareItems before the dialog opens again.
        if (createContentView() != null) {
            refreshGrid();
        }
        super.show();
    }

    @Override
    protected String getShareText() {
        return "https://activity.app.example/invite/index.html?code=invite_" + LoginSession.getUserId();
    }

    @Override
    protected void prepareShareText() {
        // Only sets defaultShareText, which getDefaultShareText makes null here; the base check on
        // customShareText is not run, and getShareText below ignores both fields anyway.
        defaultShareText = getDefaultShareText();
    }

    @Override
    protected List<ShareModule> getShareItems() {
        // Display order of the channels; types 1 to 4 are the ones onShareChannelSelected maps to
        // labels.
        return getShareManager().getTasks(3, 4, 1, 2);
    }

    @Override
    protected void onShareChannelSelected(int type, boolean isSuccess) {
        // Types 10 and 12 submit their own event and return whatever isSuccess is. Types 1 to 4
        // submit shareChannelBtn with their label only on success. Any other type submits it on
        // success with this empty label. Example: type 3 with isSuccess true submits
        // shareChannelBtn with the type-3 label.
        String channel="";
        switch (type) {
            case 1:
                channel = "qq";
                break;
            case 2:
                channel ="qq空间";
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
        }
        if (isSuccess) {
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.shareChannelBtn).setSvar1(channel));
        }
    }

    @Override
    protected void handleTypeTwelve(ShareModule shareModule) {

    }

    @Override
    protected void handleTypeEleven(ShareModule shareModule) {

    }

    @Override
    protected void handleTypeThirteen(ShareModule shareModule) {

    }

    @Override
    protected String getDefaultShareText() {
        // Null, so the prepareShareText override leaves defaultShareText null.
        return null;
    }

    @Override
    public String getShareTitle() {
        return "如何获得免费星乐VIP？";
    }

    @Override
    public String getShareDescription() {
        return "下载注册星乐课堂APP，你就可以参加活动啦！";
    }
}
