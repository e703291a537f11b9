/*
 * Defines the app's statistics events as shared CustomEvent constants from the apm library. Each
 * constant pairs a numeric id with three Chinese texts. As used here, the first names the page or
 * module, the second the action, such as 点击 (click), 曝光 (exposure) or 播放 (play), and the third the
 * specific element. Every id in this class is distinct, and callers report an event by passing the
 * matching constant.
 */
package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.apmlib.event.CustomEvent;

public class StatEvents {

    /**
     * Ids 20001 to 20022 run consecutively. They cover launch and login, playback, uploading, the
     * buttons on the video play page, the parent-child page, the host and guest personal pages,
     * and the reward page buttons.
     */
    public static final CustomEvent launch = new CustomEvent(20001, "启动", "启动", "启动");
    public static final CustomEvent login = new CustomEvent(20002, "登录", "登录", "登录");
    public static final CustomEvent videoPlay = new CustomEvent(20003, "视频播放", "播放", "视频播放");
    public static final CustomEvent videoUploadClick = new CustomEvent(20004, "视频上传", "点击", "视频上传btn");
    /**
     * Upload finish shares its first two texts with the upload click event, so only the id and the
     * third text tell the two apart.
     */
    public static final CustomEvent videoUploadFinish = new CustomEvent(20005, "视频上传", "点击", "视频上传完成");
    public static final CustomEvent praiseBtn = new CustomEvent(20006, "视频播放页", "点击", "点赞btn");
    public static final CustomEvent followPageBtn = new CustomEvent(20007, "视频播放页", "点击", "关注个人页btn");
    public static final CustomEvent unfollowPageBtn = new CustomEvent(20008, "视频播放页", "点击", "取消关注个人页btn");
    public static final CustomEvent shareBtn = new CustomEvent(20009, "视频播放页", "点击", "分享btn");
    public static final CustomEvent shareChannelBtn = new CustomEvent(20010, "视频播放页", "点击", "分享_渠道btn");
    public static final CustomEvent shareCopyLink = new CustomEvent(20011, "视频播放页", "点击", "分享_复制链接");
    public static final CustomEvent shareSaveAlbum = new CustomEvent(20012, "视频播放页", "点击", "分享_保存相册");
    /**
     * Exposure events (曝光) record that a page or element was shown. The neighbouring click events
     * (点击) record a tap on an element of that same page.
     */
    public static final CustomEvent childPageExpose = new CustomEvent(20013, "亲子页", "曝光", "亲子页");
    public static final CustomEvent childPageFocusImage = new CustomEvent(20014, "亲子页", "点击", "焦点图");
    public static final CustomEvent childPageCategoryCover = new CustomEvent(20015, "亲子页", "点击", "分类封面");
    public static final CustomEvent personalPageGuestExpose = new CustomEvent(20016, "个人页", "曝光", "客态个人页");
    public static final CustomEvent personalPageHostExpose = new CustomEvent(20017, "个人页", "曝光", "主态个人页");
    public static final CustomEvent rewardPageExpose = new CustomEvent(20018, "奖励页", "曝光", "奖励页");
    public static final CustomEvent rewardGoLikeBtn = new CustomEvent(20019, "奖励页", "点击", "去点赞按钮");
    public static final CustomEvent rewardGoInviteBtn = new CustomEvent(20020, "奖励页", "点击", "去邀请按钮");
    public static final CustomEvent rewardGoPublishBtn = new CustomEvent(20021, "奖励页", "点击", "去发布按钮");
    public static final CustomEvent rewardGoFinishBtn = new CustomEvent(20022, "奖励页", "点击", "去完成按钮");

    /**
     * The play page widget has one exposure id and one click id, with the same texts except for
     * the action.
     */
    public static final CustomEvent playPageWidgetExpose = new CustomEvent(20023, "播放页挂件", "曝光", "播放页挂件");
    public static final CustomEvent playPageWidgetClick = new CustomEvent(20024, "播放页挂件", "点击", "播放页挂件");

    /**
     * Numbering resumes at 20046 for the knowledge treasure hunt group. This group covers its
     * widget, the video quiz question and answer, its home page and feature buttons, and the baby
     * information page with its gender and age buttons.
     */
    public static final CustomEvent knowledgeWidgetExpose = new CustomEvent(20046, "知识寻宝挂件", "曝光", "知识寻宝挂件");
    public static final CustomEvent knowledgeWidgetClick = new CustomEvent(20047, "知识寻宝挂件", "点击", "知识寻宝挂件");
    public static final CustomEvent quizPageExpose = new CustomEvent(20048, "视频问答题目页", "曝光", "视频问答题目页");
    public static final CustomEvent quizAnswerClick = new CustomEvent(20049, "视频问答题目作答", "点击", "视频问答题目作答");
    public static final CustomEvent knowledgeHomeExpose = new CustomEvent(20050, "知识寻宝主页", "曝光", "知识寻宝主页");
    public static final CustomEvent knowledgeFeatureClick = new CustomEvent(20051, "知识寻宝各项任务点击", "点击", "知识寻宝-功能btn");
    public static final CustomEvent treasureInfoPageExpose = new CustomEvent(20052, "宝贝信息收集页", "曝光", "宝贝信息收集页");
    public static final CustomEvent treasureInfoGenderBtn = new CustomEvent(20053, "宝贝信息收集页", "点击", "宝贝信息收集页--性别btn");
    public static final CustomEvent treasureInfoAgeBtn = new CustomEvent(20054, "宝贝信息收集页", "点击", "宝贝信息收集页--年龄btn");
    /**
     * Ids 20055 to 20058 belong to the 星星学堂 home page: its exposure plus clicks on recent study,
     * basic subjects and extended subjects.
     */
    public static final CustomEvent schoolHomeExpose = new CustomEvent(20055, "星星学堂学堂", "曝光", "星星学堂学堂首页");
    public static final CustomEvent schoolRecentStudyClick = new CustomEvent(20056, "星星学堂学堂", "点击", "星星学堂学堂首页_我最近学习");
    public static final CustomEvent schoolBasicClick = new CustomEvent(20057, "星星学堂学堂", "点击", "星星学堂学堂首页_基础学科");
    public static final CustomEvent schoolExtendClick = new CustomEvent(20058, "星星学堂学堂", "点击", "星星学堂学堂首页-_拓展学科");

    /**
     * Same module as above, for the second-level category page, the video list page and the quiz
     * play and card pages, ids 20059 to 20065.
     */
    public static final CustomEvent secondCategoryExpose = new CustomEvent(20059, "星星学堂学堂", "曝光", "二级分类页");
    public static final CustomEvent videoListExpose = new CustomEvent(20060, "星星学堂学堂", "曝光", "视频列表页");
    public static final CustomEvent quizPlayExpose = new CustomEvent(20061, "星星学堂学堂", "曝光", "问答播放页");
    public static final CustomEvent quizPlayTestIconClick = new CustomEvent(20062, "星星学堂学堂", "点击", "问答播放页_测一测icon");
    public static final CustomEvent quizCardExpose = new CustomEvent(20063, "星星学堂学堂", "曝光", "问答卡片页");
    public static final CustomEvent quizCardFunctionClick = new CustomEvent(20064, "星星学堂学堂", "点击", "问答卡片页_功能icon");
    /**
     * Despite its name, this event's third text describes the video icon on the video list page,
     * not the quiz play page.
     */
    public static final CustomEvent quizPlayTestIconClickVideo = new CustomEvent(20065, "星星学堂学堂", "点击", "视频列表页_视频icon");

    /**
     * The open event uses 20067 and the close event uses 20066, so ids decrease here in
     * declaration order. Take an event's id from its constant, not from its position in this
     * class.
     */
    public static final CustomEvent nightModeOpenClick = new CustomEvent(20067, "播放页", "点击", "点击打开护眼模式");
    public static final CustomEvent nightModeCloseClick = new CustomEvent(20066, "播放页", "点击", "点击关闭护眼模式");
}
