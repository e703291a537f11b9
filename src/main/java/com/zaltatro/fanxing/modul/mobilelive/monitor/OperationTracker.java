/*
 * Records timing for a fixed set of live-room and streaming steps; each step is an enum constant
 * carrying its own start and end times, outcome, done flag and retry count. Because each constant
 * exists once per process, this state is shared by every caller and must be cleared with reset
 * before a step is timed again. toString renders the current state as a readable block.
 */
package com.zaltatro.fanxing.modul.mobilelive.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 操作耗时统计
 */
public class OperationTracker {

    public enum OP {
        OP_CLICK_ENTER_ROOM("进入直播间"),
        OP_GET_STREAM_URL("获取拉流地址"),
        OP_GET_ROOM_INFO("获取房间信息"),
        OP_GET_SOCKET_INFO("获取socket连接信息"),
        OP_GET_USER_INFO("获取用户关系信息"),

        OP_VIDEO_RENDER("开始拉流到拉到第一帧"),

        OP_SOCKET_CONNECTED("socket连接成功"),

        OP_REQUEST_BEGIN_LIVE("请求开播"),
        OP_PUSH_STREAM_SUCCESS("开始推流到成功")

        ;


        /**
         * Display label printed by toString.
         */
        private final String name;
        private boolean done;
        private boolean success;
        /**
         * Epoch milliseconds; 0 after reset.
         */
        private long startTime;
        private long endTime;
        private int retryTimes;

        OP(String name) {
            this.name = name;
        }

        /**
         * Only meaningful once both times are set; for example, a start of 1000 and an end of 1450
         * give 450.
         */
        public long getCostTime() {
            return endTime - startTime;
        }

        public String getStartTime() {
            // A new formatter is built on each call, giving local time to the millisecond in the
            // default locale and zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            String dateString = sdf.format(new Date(startTime));
            return dateString;
        }

        public String getEndTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            String dateString = sdf.format(new Date(endTime));
            return dateString;
        }

        public void reset() {
            startTime = 0;
            endTime = 0;
            success = false;
            done = false;
            retryTimes = 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("动作: ").append(name).append("\n");
            // While the step is not done, the result line is empty and the end time and cost print
            // as -1; the start time is formatted even when it is still 0.
            sb.append("状态: ").append(done ? "已完成" : "执行中...").append("\n");
            sb.append("结果: ").append(done ? (success ? "成功" : "失败") : "").append("\n");
            sb.append("开始时间: ").append(getStartTime()).append("\n");
            sb.append("结束时间: ").append(done ? getEndTime() : -1).append("\n");
            sb.append("耗时: ").append(done ? getCostTime() : -1).append("\n");
            sb.append("重试次数: ").append(retryTimes).append("\n");
            sb.append("==============================").append("\n\n");

            return sb.toString();
        }
    }

}
