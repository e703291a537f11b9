/*
 * Shows one leaderboard chosen by rankType, along with the current user's standing, the prize and
 * the time left. onViewCreated binds views, colors the prize name, rule text and header using
 * rankType - 1, and calls onRetry. onRetry fetches the ranking, feeds the list adapter, fills the
 * user panel according to login state, and starts a one-second countdown when less than a day
 * remains. countdownTask and onRetry share rankList and remainTimeMillis, and a countdown that
 * reaches zero calls onRetry to reload.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseLoadingFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.EmptyStatePage;
import com.zaltatro.shortvideoapp.common.LoadingPage;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.rank.RankHeadAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.rank.RankItemAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;
import com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan;

public class QuestionRankFragment extends BaseLoadingFragment implements View.OnClickListener {

    /**
     * One-based, from 1 to 5 as passed by QuestionRankActivity; every array lookup here uses
     * rankType - 1.
     */
    private final int rankType;

    public QuestionRankFragment(int rankType) {
        this.rankType = rankType;
    }

    private View loggedInView;
    private View loggedOutView;

    private SimpleDraweeView avatarView;
    private TextView rankNumText;
    private TextView goldNumText;
    private TextView awardText;
    private SimpleDraweeView prizeImage;
    private TextView countdownText;
    private TextView prizeNameText;
    private TextView ruleText;
    private RankItemAdapter rankAdapter;

    /**
     * Ticks once per second: it subtracts 1000 ms, reloads through onRetry when time runs out, and
     * otherwise redraws and re-posts itself. It stops when no ranking has loaded yet or the
     * activity is null or finishing.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (rankList == null || activity == null || activity.isFinishing()) {
                return;
            }
            remainTimeMillis -= 1000;
            if (remainTimeMillis <= 0) {
                onRetry();
            } else {
                countdownText.setText(TimeUtils.formatCountdown(remainTimeMillis, true));
                // Clearing pending callbacks before posting keeps a single tick chain running,
                // even when onRetry has also posted one.
                countdownText.removeCallbacks(countdownTask);
                countdownText.postDelayed(this, 1000);
            }
        }
    };

    private QuestionRankList rankList;

    private View contentView2;
    private LoadingPage loadingView2;
    private EmptyStatePage errorView2;

    /**
     * Derived from remain_time in seconds times 1000; for example, 3600 s becomes 3,600,000 ms.
     */
    private long remainTimeMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView2 = findView(view, com.umeng.umzid.R.id.content);
        loadingView2 = new LoadingPage(getActivity());
        loadingView2.bindView(view);
        errorView2 = new EmptyStatePage(getActivity());
        errorView2.bindView(view);
        // Starts in the loading state with the error page hidden until onRetry reports back.
        loadingView2.setLoading(true);
        errorView2.setRootVisible(false);
        errorView2.showDefaultText(R.string.bf);
        errorView2.getMessageView().setTextColor(Color.WHITE);
        // Tapping the error page retries the load and returns to the loading state, keeping
        // content hidden until a response arrives.
        errorView2.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
                contentView2.setVisibility(View.INVISIBLE);
                loadingView2.setLoading(true);
                errorView2.setRootVisible(false);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.sa);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(rankAdapter = new RankItemAdapter());

        avatarView = (SimpleDraweeView) findView(view, R.id.b84);
        awardText = (TextView) bindClick(view, R.id.xe, this);
        goldNumText = (TextView) findView(view, R.id.hs);
        rankNumText = (TextView) findView(view, R.id.u5);
        loggedInView = findView(view, R.id.xd);
        loggedOutView = findView(view, R.id.si);
        bindClick(view, R.id.v1, this);
        bindClick(view, R.id.b6y, this);
        prizeNameText = (TextView) findView(view, R.id.y2);
        // For example, rankType 1 reads textColors[0]; the rule text and header background below
        // use the same index.
        prizeNameText.setTextColor(Color.parseColor(RankHeadAdapter.textColors[rankType - 1]));
        ruleText = (TextView) findView(view, R.id.xx);
        ruleText.setTextColor(Color.parseColor(RankHeadAdapter.textColors[rankType - 1]));
        countdownText = (TextView) findView(view, R.id.xu);
        prizeImage = (SimpleDraweeView) findView(view, R.id.xy);
        findView(view, R.id.y5).setBackgroundColor(Color.parseColor(RankHeadAdapter.lightBgColors[rankType - 1]));

        onRetry();
    }

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    /**
     * Both frame callbacks reload the ranking, on top of the load that onViewCreated starts.
     */
    @Override
    public void onFrameReady() {
        onRetry();
    }

    @Override
    public void onFrameFinish() {
        onRetry();
    }

    @Override
    public void onRetry() {
        ServiceLocator.getQuestionApi().getRank(rankType).enqueue(new ResponseCallback<BaseResponse<QuestionRankList>>() {
            @Override
            public void onSuccess(BaseResponse<QuestionRankList> response) {
                rankList = response.data;
                rankAdapter.setData(rankList);
                // Set before the login check; the branches below hide it for logged-out users and
                // for ranks of 0 or less.
                rankNumText.setText("第" + response.data.user_rank + "名");

                if (LoginSession.isLoggedIn()) {
                    goldNumText.setText(StringUtils2.formatCount(rankList.user_gold_num));
                    // Positive when the user ranks below the award cutoff. With award_num 10, rank
                    // 15 gives 5 and shows the gold gap, rank 0 gives -10 and reaches the
                    // not-ranked branch, and ranks 1 to 10 reach the keep-rank branch.
                    if (rankList.user_rank - rankList.award_num > 0) {
                        String distanceText = rankList.distance_gold_num + " ";
                        SpannableStringBuilder text = new SpannableStringBuilder("我距离获奖还差 ").append(distanceText);
                        // The prefix string is 8 characters long, so the color span starts right
                        // after it and covers the number and its trailing space. For example,
                        // distance_gold_num 250 gives "250 " and a span from 8 to 12.
                        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ty)), 8, 8 + distanceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Drawable drawable = getResources().getDrawable(R.drawable.xm);
                        int textSize = (int) awardText.getTextSize();
                        drawable.setBounds(0, 0, textSize, textSize);
                        // Replaces the final character, which is the trailing space added above,
                        // with the icon drawn as a square at the text size.
                        text.setSpan(new QMUIAlignMiddleImageSpan(drawable, -100), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        awardText.setText(text);
                        rankNumText.setVisibility(View.VISIBLE);
                    } else if (rankList.user_rank <= 0) {
                        awardText.setText("尚未上榜");
                        rankNumText.setVisibility(View.GONE);
                    } else {
                        awardText.setText("保持排名可获奖");
                        rankNumText.setVisibility(View.VISIBLE);
                    }

                    LoginUserInfo userInfo = LoginSession.getUserInfo();
                    // Loads the logged-in user's avatar, using the same drawable as both
                    // placeholder and failure image.
                    AvatarLoader.loadAvatarWithFallback(avatarView, userInfo.img, R.drawable.zk, R.drawable.zk, "400x400");
                    loggedInView.setVisibility(View.VISIBLE);
                    loggedOutView.setVisibility(View.INVISIBLE);
                } else {
                    rankNumText.setVisibility(View.GONE);
                    loggedInView.setVisibility(View.INVISIBLE);
                    loggedOutView.setVisibility(View.VISIBLE);
                }

                prizeNameText.setText(rankList.prize_name);
                // Joins the period name for rankType - 1 with award_num, the number of winning
                // places.
                ruleText.setText("获奖规则：" + RankHeadAdapter.getPeriodName(rankType - 1) + "榜前" + rankList.award_num + "名");

                remainTimeMillis = rankList.remain_time * 1000L;
                countdownText.setText(TimeUtils.formatTime(remainTimeMillis, true));
                // Integer division means 86399 s gives 0 and starts the ticking countdown, while
                // 86400 s gives 1 and leaves only the static time shown.
                if (rankList.remain_time / 86400L <= 0L) { // 剩余时间不足1天，显示倒计时
                    countdownText.removeCallbacks(countdownTask);
                    countdownText.postDelayed(countdownTask, 1000);
                }
                FrescoImageLoader.loadUrl(prizeImage, rankList.prize_img, R.drawable.k2, true);

                showContent();
            }

            @Override
            public void showError(int errorCode, String errorMsg) {
                QuestionRankFragment.this.showError(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v1:
                // Tapping the login area while already logged in does nothing.
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(activity);
                }
                break;
            case R.id.b6y:
                PageNavigator.openWebPage(activity, AgreementUrls.getActivityUrl());
                break;
        }
    }
}
