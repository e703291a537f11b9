/*
 * Fixed content for a TaskCardHolder card, built by one of two factories that differ only in icon,
 * title and description.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import com.zaltatro.coolchild.R;

/**
 * 任务卡片的展示数据
 */
public class TaskCardData {
    int iconRes;
    String title;
    String desc;
    boolean showBadge;
    /**
     * Default button text, which both factories replace; neither sets showBadge, so the tag stays
     * hidden.
     */
    String actionText = "去点赞";

    public static TaskCardData createGreatTask(){
        TaskCardData taskCardData = new TaskCardData();
        taskCardData.iconRes = R.drawable.ye;
        taskCardData.title= "点亮视频达人图标";
        taskCardData.desc = "发布不少于1个优质短视频";
        taskCardData.actionText = "去发布";
        return taskCardData;
    }
    public static TaskCardData createWeeklyTask(){
        TaskCardData taskCardData = new TaskCardData();
        taskCardData.iconRes = R.drawable.yq;
        taskCardData.title = "连续4周，发布视频";
        taskCardData.desc = "每周至少发布1个视频";
        taskCardData.actionText = "去发布";
        return taskCardData;
    }
}
