/*
 * Share panel for one video that builds the share link from the video id and, for a logged-in
 * user, the user id. It passes share-item clicks to the base class's onShareItemClick handler and
 * gives callers access to the base class's ShareManager.
 */
package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareModule;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDialogPanel;

public class VideoSharePanel extends ShareDialogPanel {
    private String videoId;
    private String source = "";
    private String tag = "";


    public VideoSharePanel(Activity activity) {
        super(activity);

    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only returns the base class's ShareManager; the name notwithstanding, nothing else is done
     * here.
     */
    public ShareManager showDialog() {
        return getShareManager();
    }

    public void handleShareModule(ShareModule shareModule) {
        onShareItemClick(shareModule);
    }

    @Override
    protected void onShareChannelSelected(int shareChannel, boolean isWeBankVideo) {

    }


    @Override
    public void prepareShareText() {
        super.prepareShareText();
    }

    @Override
    protected String getDefaultShareText() {

        // Example: video id 123 and logged-in user 42 give the base address plus
        // ?pageType=0&videoId=123&fromType=duanku&fxid=42, then 42 again under a second parameter.
        // A video id that was never set appends the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("https://h5.share.example/child/v-2c558520/index.html");
        builder.append("?");
        builder.append("pageType=").append(0);
        builder.append("&videoId=").append(videoId);
        builder.append("&fromType=duanku");

        // The user id is added under two parameter names, and only while the user is logged in.
        if (builder.length() > 0 && LoginSession.isLoggedIn()) {
            builder.append("&fxid=").append(LoginSession.getUserId());
            builder.append("&kugouId=").append(LoginSession.getUserId());
        }
        return builder.toString();
    }

    @Override
    protected void handleTypeEleven(ShareModule shareModule) {
    }

    @Override
    protected void handleTypeTwelve(ShareModule shareModule) {
    }

    @Override
    protected void handleTypeThirteen(ShareModule shareModule) {

    }

}
