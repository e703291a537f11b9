/*
 * Value objects for event types, with three shared constants that are passed into UseEvent; all
 * fields are public and mutable.
 */
package com.zaltatro.datacollect.bi.use;

/**
 * 1:软件启动 2:软件退出
 */
public class BiEventType {
    public int id;
    public String label;
    public String description;
    public String remark;
    public static final BiEventType START = new BiEventType(1, "启动", "软件启动", "软件启动");
    public static final BiEventType EXIT = new BiEventType(2, "退出", "软件退出", "软件退出");
    /**
     * The type PageTracker.reportPageDuration uses for every page-duration report.
     */
    public static final BiEventType USAGE_DURATION = new BiEventType(1014, "整体幻音", "统计使用时长", "");
    public BiEventType(int id, String label, String description, String remark) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.remark = remark;
    }
}
