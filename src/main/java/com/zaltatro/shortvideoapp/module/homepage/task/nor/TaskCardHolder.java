/*
 * A shared card with icon, title, description, optional tag, action button and progress bar. The
 * constructor applies the fixed TaskCardData once, and bind updates only the progress from a
 * TaskInfo.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskInfo;

/**
 * 带进度条的任务卡片，多个任务模块共用
 */
public class TaskCardHolder {
    ImageView iconView;
    TextView titleText;
    TextView tagText;
    TextView descText;
    TextView actionButton;
    TextView progressText;
    ProgressBar progressBar;


    /**
     * root is the card's own container, so ids repeated across cards resolve inside this card.
     */
    public TaskCardHolder(View root, TaskCardData data) {
        iconView = root.findViewById(R.id.a7e);
        titleText = root.findViewById(R.id.a7i);
        tagText = root.findViewById(R.id.a6z);
        descText = root.findViewById(R.id.a7_);
        actionButton = root.findViewById(R.id.b6w);
        progressText = root.findViewById(R.id.pg);
        progressBar = root.findViewById(R.id.a7o);

        iconView.setImageResource(data.iconRes);
        titleText.setText(data.title);
        descText.setText(data.desc);
        actionButton.setText(data.actionText);
        tagText.setVisibility(data.showBadge?View.VISIBLE:View.GONE);
    }

    public void bind(TaskInfo taskInfo) {
        // Clamps done to total in the caller's TaskInfo, so e.g. 3 of 1 shows 已完成1/1 with a full
        // bar; the max is set before the progress.
        taskInfo.done = Math.min(taskInfo.done,taskInfo.total);
        progressText.setText("已完成" + taskInfo.done+"/"+taskInfo.total);
        progressBar.setMax(taskInfo.total);
        progressBar.setProgress(taskInfo.done);
    }

    public void setClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
