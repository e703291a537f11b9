/*
 * Models one row of the message list, keyed by a tag id, and maps tag ids to what each row shows
 * and opens. An instance is created with only its tag; toUpdateMsg then fills in the latest
 * content, time, video id and unread count. While content is empty, getMsgContent falls back to
 * per-tag default text. Static helpers turn a tag id into the fragment class to open, an analytics
 * event, a tab label and a page title. Each switch covers a different set of tags, and any
 * unlisted id yields null, no event, or an empty string.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFansFollowFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgAtmeListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgPicTxtListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgSystemListFragment;

/**
 * 我的消息列表实体
 *
 * Tag ids: 0 点赞, 1 评论, 2 粉丝, 3 合演助手, 4 学堂助手, 5 系统消息, 7 @我
 */
public class SVMsgEntity implements BaseEntity {
    private int msgTagId;
    private String msgContent;
    private long msgTime;
    private String msgVideoId;
    private int unReadCount;

    /**
     * Content starts as an empty string, so getMsgContent substitutes the tag's default text until
     * toUpdateMsg supplies real content. Time, video id and unread count stay 0 or null until
     * then.
     */
    public SVMsgEntity(int tagId){
        this.msgContent = "";
        this.msgTagId = tagId;
    }

    public int getMsgTagId() {
        return msgTagId;
    }

    public void setMsgTagId(int msgTagId) {
        this.msgTagId = msgTagId;
    }

    /**
     * Overwrites all four values at once. Passing null or empty content makes getMsgContent fall
     * back to the default text again.
     */
    public void toUpdateMsg(String msgContent, long msgTime, String msgVideoId, int unReadCount) {
        this.msgContent = msgContent;
        this.msgTime = msgTime;
        this.msgVideoId = msgVideoId;
        this.unReadCount = unReadCount;
    }

    public String getMsgContent() {
        // Stores the fallback into msgContent. For example, new SVMsgEntity(1).getMsgContent()
        // returns the comment prompt, and later calls return it without the switch. Tag 7 has no
        // default, so its content stays empty and the lookup repeats on each call.
        if (TextUtils.isEmpty(msgContent)) {
            msgContent = getMsgContentStr(msgTagId);
        }
        return msgContent;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgVideoId() {
        return msgVideoId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * 根据tagId获取对应的fragment
     */
    public static Class<?> getMsgTagFragment(int msgTag) {
        // Tag 3 and any unlisted id leave this null, so callers get no fragment class for those
        // tags.
        Class<?> fragmentClass = null;
        switch (msgTag) {
            case 0:
                fragmentClass = SVMineLikeListFragment.class;
                break;
            case 1:
                fragmentClass = SVMineCommentListFragment.class;
                break;
            case 2:
                fragmentClass = MineFansFollowFragment.class;
                break;
            case 7:
                fragmentClass = SVMsgAtmeListFragment.class;
                break;
            case 5:
                fragmentClass = SVMsgSystemListFragment.class;
                break;
            case 4:
                fragmentClass = SVMsgPicTxtListFragment.class;
                break;
        }

        return fragmentClass;
    }

    /**
     * Logs a click event only for tags 0 to 4; tags 5 and 7 and other ids log nothing.
     */
    public static void onReport(int msgTag) {
        switch (msgTag) {
            case 2:
                EventLogger.onEvent("dk_msg_fans_tab_click");
                break;
            case 1:
                EventLogger.onEvent("dk_msg_comment_tab_click");
                break;
            case 0:
                EventLogger.onEvent("dk_msg_like_tab_click");
                break;
            case 4:
                EventLogger.onEvent("dk_msg_assistant_tab_enter_click");
                break;
            case 3:
                EventLogger.onEvent("dk_msg_costar_tab_click");
                break;
        }
    }

    /**
     * Short tab label for a tag; an unknown id returns an empty string.
     */
    public static String getMsgTagStr(int msgTag) {
        String tagStr = "";
        switch (msgTag) {
            case 2:
                tagStr = "粉丝";
                break;
            case 7:
                tagStr = "@我";
                break;
            case 1:
                tagStr = "评论";
                break;
            case 0:
                tagStr = "点赞";
                break;
            case 5:
                tagStr = "系统消息";
                break;
            case 4:
                tagStr = "酷狗学堂助手";
                break;
            case 3:
                tagStr = "合演助手";
                break;
        }

        return tagStr;
    }

    /**
     * Page title; it differs from getMsgTagStr only for tags 0, 1 and 2, which get longer wording.
     */
    public static String getTitleStr(int msgTag) {
        String tagStr = "";
        switch (msgTag) {
            case 2:
                tagStr = "我的粉丝";
                break;
            case 7:
                tagStr = "@我";
                break;
            case 1:
                tagStr = "收到的评论";
                break;
            case 0:
                tagStr = "收到的点赞";
                break;
            case 5:
                tagStr = "系统消息";
                break;
            case 4:
                tagStr = "酷狗学堂助手";
                break;
            case 3:
                tagStr = "合演助手";
                break;
        }

        return tagStr;
    }

    /**
     * Default text used by getMsgContent when a row has no content. Tag 7 and unknown ids get an
     * empty string.
     */
    public String getMsgContentStr(int msgTag) {
        String tagStr = "";
        switch (msgTag) {
            case 2:
                tagStr = "快去拍视频，收获更多粉丝!";
                break;
            case 1:
                tagStr = "快去拍视频，收获更多评论!";
                break;
            case 0:
                tagStr = "快去拍视频，收获更多赞!";
                break;
            case 5:
                tagStr = "系统消息";
                break;
            case 4:
                tagStr = "等你好久了，欢迎加入酷狗学堂~";
                break;
            case 3:
                tagStr = "快拉上好友，拍摄合演视频!";
                break;
        }

        return tagStr;
    }
}
