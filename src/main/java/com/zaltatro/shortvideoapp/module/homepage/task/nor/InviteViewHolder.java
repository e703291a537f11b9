/*
 * Binds a TaskInfo to the invite card's count text and milestone progress view, and exposes the
 * card's click target.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskInfo;

/**
 * 邀请任务卡片的ViewHolder
 */
public class InviteViewHolder {
    TextView clickView;
    TextView inviteCountText;
    InviteProgressView progressView;

    public InviteViewHolder(View root) {
        clickView = root.findViewById(R.id.b6p);
        inviteCountText = root.findViewById(R.id.ph);
        progressView = root.findViewById(R.id.a7p);
    }

    public void bind(TaskInfo taskInfo) {
        // Shows done modulo 5 over total, e.g. done 7 with total 5 reads 已邀请2/5. Milestones are
        // set before progress so that the one invalidate covers both.
        inviteCountText.setText("已邀请" + (taskInfo.done % 5) + "/" + taskInfo.total);
        progressView.setMilestones(taskInfo.all, taskInfo.total);
        progressView.setProgress(taskInfo.done);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickView.setOnClickListener(listener);
    }
}
