/*
 * Shows a user's counts for five honor kinds, loaded from the question API. onCreate reads the
 * target user id, builds the five view holders in a fixed order and calls onRetry for the first
 * load. On success, onRetry fills the holders by index and reveals the content. On failure, it
 * shows the returned error message.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.NetErrorActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.RewardViewHolder;
import com.zaltatro.shortvideoapp.module.player.entity.HonorNum;

import java.util.ArrayList;

public class HonorActivity extends NetErrorActivity {
    /**
     * Holds five holders once onCreate finishes, and onRetry reads them by index 0 to 4, so the
     * add order here must match the bind order there.
     */
    ArrayList<RewardViewHolder> viewHolders = new ArrayList<>();
    long userId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the logged-in user's id when the intent has no "user_id" extra, so by
        // default the page shows the current user's own honors.
        userId = getIntent().getLongExtra("user_id", LoginSession.getUserId());
        setContentView(R.layout.ah);
        // Top padding equal to the status bar height keeps the content below the status bar.
        findView(com.umeng.umzid.R.id.content).setPadding(0, DeviceUtils.getStatusBarHeightFromWindow(getActivity()), 0, 0);
        StatusBarUtils.applyStatusBar(this);
        bindClick(R.id.acp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewHolders.add(new RewardViewHolder(findView(R.id.q1)));
        viewHolders.add(new RewardViewHolder(findView(R.id.q2)));
        viewHolders.add(new RewardViewHolder(findView(R.id.q3)));
        viewHolders.add(new RewardViewHolder(findView(R.id.q4)));
        viewHolders.add(new RewardViewHolder(findView(R.id.q5)));
        onRetry();
    }
    @Override
    protected void onRetry() {
        ServiceLocator.getQuestionApi().getCertAward(userId).enqueue(new ResponseCallback<BaseResponse<HonorNum>>() {
            @Override
            public void onSuccess(BaseResponse<HonorNum> response) {
                HonorNum honorNum = response.data;
                // Index order is sign, week, month, quarter and year, each with its own icon and
                // label string.
                viewHolders.get(0).bind(honorNum.sign, R.drawable.n7, "天天向上");
                viewHolders.get(1).bind(honorNum.week, R.drawable.n_, "周榜学霸");
                viewHolders.get(2).bind(honorNum.month, R.drawable.n8, "月榜学霸");
                viewHolders.get(3).bind(honorNum.quarter, R.drawable.n9, "季度榜学霸");
                viewHolders.get(4).bind(honorNum.year, R.drawable.n6, "年度榜学霸");
                showContent();
            }
            @Override
            public void showError(int errorCode, String errorMsg) {
                HonorActivity.this.showError(errorMsg);
            }
        });
    }
}
