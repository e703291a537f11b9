/*
 * Fills the like-task card from a TaskInfo: accumulated days as HTML, today's status and count, a
 * five-column day grid through TaskDayAdapter, and the date range. bind writes back into the
 * TaskInfo it is given, clamping done and clearing start_time once the task has ended.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskInfo;

/**
 * 点赞任务卡片的封装
 */
public class LikeTaskHolder {
    TextView likeButton;
    private final TextView timeRangeText;
    private final TextView statusText;
    TextView daysText;
    TextView todayLikeText;
    private final TaskDayAdapter adapter;

    public LikeTaskHolder(View root) {
        likeButton = root.findViewById(R.id.b6w);
        daysText = root.findViewById(R.id.a6z);
        timeRangeText = root.findViewById(R.id.a7w);
        todayLikeText = root.findViewById(R.id.ry);
        statusText = root.findViewById(R.id.a7h);

        RecyclerView recyclerView = root.findViewById(R.id.ih);
        adapter = new TaskDayAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(root.getContext(), 5));
        recyclerView.setAdapter(adapter);
    }

    public void bind(TaskInfo taskInfo) {
        String daysTxt = "已累计点赞<font color=\"#FD7F7F\"> <big>"+taskInfo.done_day+"</big> </font>天";
        daysText.setText(Html.fromHtml(daysTxt));
        // Clamping means a done above total, e.g. 7 of 5, displays 5/5 and counts as finished.
        taskInfo.done = Math.min(taskInfo.done,taskInfo.total);
        statusText.setText(taskInfo.done==taskInfo.total?"今日已完成":"今日还未完成");
        todayLikeText.setText("今日点赞"+taskInfo.done+"/"+taskInfo.total);
        // The grid gets one cell per unit of total, with the first done_day cells marked.
        adapter.updateDays(taskInfo.total, taskInfo.done_day);

        // end_time and start_time are in seconds, hence the ×1000 before comparing them with, or
        // formatting them as, milliseconds. A past end time turns the range into the "like once to
        // start" prompt.
        if(System.currentTimeMillis()>taskInfo.end_time*1000L){
            //任务已过期，按未开启处理
            taskInfo.start_time = 0L;
        }
        if(taskInfo.start_time>0L){
            timeRangeText.setText(TimeUtils.formatDate(taskInfo.start_time*1000L)+" 至 "+TimeUtils.formatDate(taskInfo.end_time*1000L));
        }else{
            timeRangeText.setText("点赞一次即开启任务哦~");
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        likeButton.setOnClickListener(listener);
    }
}
