/*
 * Runs a question-task rewards page. On visibility, resume, frame changes and a timer, it
 * refetches ranking headers, fills a tabbed ranking pager, and then fetches the logged-in user's
 * task status to update the gold count, the certificate count and the sign-in and collect buttons.
 * Taps on sign-in and collect submit task records, play reward effects toward the gold counter and
 * refetch. Enabled buttons bob through a looping pair of translate animations, and disabled
 * buttons are stopped. Login state is read from the session at each step, so logged-out users see
 * placeholders and most taps open login.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.BaseResult;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseLoadingFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.widget.smarttablayout.SmartTabLayout;
import com.zaltatro.fanxing.core.widget.smarttablayout.TabAdapter;
import com.zaltatro.fanxing.modul.setting.DurationTaskHelper;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.itemview.OpusItemHolder;
import com.zaltatro.shortvideoapp.module.homepage.category.SubCategoryFragment;
import com.zaltatro.shortvideoapp.module.homepage.home.helper.HomeHelper;
import com.zaltatro.shortvideoapp.module.homepage.task.question.RewardEffectManager;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.HonorActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.rank.RankHeadAdapter;
import com.zaltatro.shortvideoapp.module.player.event.BooleanFlag;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;

import easymutianimview.view.EasyMutiAnimView;

import java.util.HashMap;
import java.util.Map;

/**
 * 答题家信息
 */
public class QuestionTaskFragment extends BaseLoadingFragment implements View.OnClickListener {
    /**
     * Overlay where RewardEffectManager plays the sign-in and collect effects; init() runs in
     * onViewCreated before any effect can start.
     */
    private EasyMutiAnimView animView;
    private SmartTabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Receives the full rank response on every successful fetch in onRetry.
     */
    private RankHeadAdapter pagerAdapter;
    /**
     * Built in onViewCreated but bound to tabLayout and viewPager only after the first successful
     * fetch; every tab holder it creates is a RankViewHolder.
     */
    private RankTabAdapter tabAdapter;
    /**
     * Moved horizontally by RankViewHolder.setSelectedState so it sits under the selected tab.
     */
    private View indicatorView;
    //用户头像
    private SimpleDraweeView avatar;
    //昵称
    private TextView nickText;
    //荣誉
    private TextView certText;
    //签到
    private View signView;
    //领取金币
    private View collectView;
    //观看时长
    private TextView watchText;
    //金币
    private TextView goldText;
    //年龄提示
    private View hintView;
    /**
     * Preference key read with a default of true and set to false when the hint is closed, so a
     * closed hint stays hidden on later visits.
     */
    private String ageHintKey = "show_question_task_age_hint";
    /**
     * Filled once from config_pic of the rank response; the b6n click also uses it as the scroll
     * target.
     */
    private ImageView configImage;
    private ProgressBar progressBar;

    /**
     * Latest rank response; it stays null until the first successful fetch, and updateProfile
     * returns early while it is null.
     */
    private QuestionRankHeadList rankHeadList;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d6, container, false);
    }

    /**
     * Becoming visible triggers a refetch and an exposure stat event; becoming hidden does nothing
     * here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            onRetry();
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeHomeExpose));
        }
    }

    /**
     * Refetches on every resume, so counters and buttons are rebuilt from the server whenever the
     * page returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRetry();
    }

    /**
     * Logged-out users keep the placeholders from loadTaskInfo. When the duration task is done,
     * collect is enabled with a pulse. Otherwise it is disabled, shows the last duration, and a
     * runnable raises the bar by one every 150 ms from 0 until it passes getMax(); with a max of
     * 100 that is 101 steps, about 15 seconds.
     */
    private void refreshWatchReward() {
        if (!LoginSession.isLoggedIn()) {
            return;
        }
        if (DurationTaskHelper.isTaskDone()) {
            watchText.setText("点击领取");
            setViewEnabled(collectView, true, 100);
            progressBar.setVisibility(View.GONE);
        } else {
            setViewEnabled(collectView, false, 100);
            int lastDuration = DurationTaskHelper.getLastDuration();
            watchText.setText(TimeUtils.formatDuration(lastDuration));
            progressBar.setVisibility(View.VISIBLE);
            // The runnable keeps its own counter and reposts itself, so each call starts a new
            // fill from zero.
            progressBar.postDelayed(new Runnable() {
                int progress = 0;

                @Override
                public void run() {
                    if (progress <= progressBar.getMax()) {
                        progressBar.setProgress(progress++);
                        progressBar.postDelayed(this, 150);
                    }
                }
            }, 150);
        }
    }

    /**
     * The flag's value is not read; any BooleanFlag event only reruns refreshWatchReward.
     */
    public void onEventMainThread(BooleanFlag flag) {
        refreshWatchReward();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int statusBarHeight = com.zaltatro.shortvideo.common.util.DeviceUtils.getStatusBarHeightFromWindow(activity);
        // The avatar's top margin is increased by the status bar height so the header sits below
        // the bar; it is added to the inflated margin each time the view is created.
        avatar = (SimpleDraweeView) bindClick(view, R.id.u2, this);
        ((ViewGroup.MarginLayoutParams) avatar.getLayoutParams()).topMargin += statusBarHeight;
        animView = view.findViewById(R.id.f_);
        animView.init();

        indicatorView = view.findViewById(R.id.xp);

        tabLayout = view.findViewById(R.id.a8z);
        viewPager = view.findViewById(R.id.xm);
        pagerAdapter = new RankHeadAdapter();
        // Keeps two pages on each side of the current one built, so swiping between rank pages
        // doesn't rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // Not set up yet; onRetry calls setup once rank data exists.
        tabAdapter = new RankTabAdapter();
        signView = bindClick(view, R.id.id, this);
        collectView = bindClick(view, R.id.ul, this);
        watchText = (TextView) findView(view, R.id.uj);
        goldText = view.findViewById(R.id.u0);

        nickText = (TextView) bindClick(view, R.id.u4, this);
        certText = (TextView) bindClick(view, R.id.u3, this);

        // The hint shows while the preference is true and, for a logged-in user, only if age is at
        // most 5; age 7 hides it, and a logged-out user sees it whenever the preference is true.
        boolean showHint = (boolean) PrefsUtils.get(activity, ageHintKey, true);
        if (LoginSession.isLoggedIn()) {
            showHint &= LoginSession.getUserInfo().age <= 5;
        }
        hintView = findView(view, R.id.ey);
        hintView.setVisibility(showHint ? View.VISIBLE : View.GONE);
        TextView set = (TextView) bindClick(view, R.id.b71, this);
        // Replaces the paint flags with the underline flag so this label is drawn underlined.
        set.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bindClick(view, R.id.ex, this);
        bindClick(view, R.id.b6v, this);

        SimpleDraweeView giftView = (SimpleDraweeView) findView(view, R.id.h0);
        giftView.setOnClickListener(this);
        // When Fresco sets the final image, it is started if animatable; a static image gives null
        // and is left as is.
        FrescoImageLoader.loadResource(giftView, R.drawable.ay, new BaseControllerListener<Object>() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                if (animatable != null) {
                    animatable.start();
                }
            }
        });
        bindClick(view, R.id.b6s, this);
        bindClick(view, R.id.b6y, this);
        View questionZone = bindClick(view, R.id.b6u, this);
        // The question zone pulses from the start; a duration of 200 gives 1000 + 400 = 1400 ms
        // per leg.
        startPulse(questionZone, 200);

        configImage = (ImageView) findView(view, R.id.qu);
        progressBar = (ProgressBar) findView(view, R.id.fs);
        bindClick(view, R.id.b6n, this);

    }


    /**
     * Does nothing until rank data exists. Logged out, it loads the default avatar from an empty
     * URL and leaves the nickname text as it is; logged in, it shows the session user's nickname
     * and avatar.
     */
    private void updateProfile(int position) {
        if (rankHeadList == null) {
            return;
        }
        if (!LoginSession.isLoggedIn()) {
            AvatarLoader.loadAvatarSized(avatar, "", R.drawable.zk, true);
        } else {
            LoginUserInfo user = LoginSession.getUserInfo();
            nickText.setText(user.nick_name);
            AvatarLoader.loadAvatarSized(avatar, user.img, R.drawable.zk, true);
        }
    }


    /**
     * Fetches the rank headers. On success it stores them, feeds the pager, binds tabs and loads
     * the config image on first use, then loads task info and the profile, puts a prize image on
     * each tab, and schedules the next refetch at the soonest remaining time.
     */
    @Override
    protected void onRetry() {
        ServiceLocator.getQuestionApi().getRankTop()
                .enqueue(new ResponseCallback<BaseResponse<QuestionRankHeadList>>() {
                    @Override
                    public void onSuccess(BaseResponse<QuestionRankHeadList> result) {
                        rankHeadList = result.data;
                        pagerAdapter.setHeadData(result.data);
                        // A bound tabLayout already returns its pager, so the tabs are bound only
                        // on the first success.
                        if (tabLayout.getViewPager() == null) {
                            tabAdapter.setup(tabLayout, viewPager, com.zaltatro.shortvideoapp.module.msgcenter.ui.rank.RankTabAdapter.tabTitles);
                        }
                        // Loaded only while the ImageView has no drawable, so later refetches
                        // don't reload it.
                        if (configImage.getDrawable() == null) {
                            FrescoImageLoader.loadBitmapIntoView(configImage, rankHeadList.config_pic);
                        }
                        loadTaskInfo();
                        updateProfile(viewPager.getCurrentItem());
                        // Smallest remain_time over all tabs. For example, 120 and 45 give 45, so
                        // the next refetch runs after 45000 ms.
                        long time = Long.MAX_VALUE;
                        SparseArray<OpusItemHolder> rankViews = tabAdapter.getTabHolders();
                        for (int i = 0; i < rankViews.size(); i++) {
                            // Tab holders come from RankTabAdapter, so the cast holds; each
                            // holder's key is used as the index into the rank lists.
                            FrescoImageLoader.loadUrl(((RankViewHolder) rankViews.get(i)).prizeImage
                                    , rankHeadList.getRankList(i).prize_img, R.drawable.ah7, false);
                            time = Math.min(rankHeadList.getRankList(i).remain_time, time);
                        }
                        // Drops any pending refetch first, so at most one is queued at a time.
                        viewPager.removeCallbacks(autoScrollTask);
                        // A time of zero or less schedules nothing. With no tabs, Long.MAX_VALUE
                        // fails the upper bound, which also keeps time * 1000 from overflowing a
                        // long.
                        if (time > 0 && time <= Long.MAX_VALUE / 1000) {
                            viewPager.postDelayed(autoScrollTask, time * 1000);
                        }
                        showContent();
                    }

                    @Override
                    public void showError(int error, String errorMsg) {
                        // Hands the server message to the fragment's loading error state.
                        QuestionTaskFragment.this.showError(errorMsg);
                    }

                });
    }

    /**
     * Logged in, this fetches the task status and updates the counters, the session copy and both
     * buttons; logged out, it fills placeholders without a request.
     */
    private void loadTaskInfo() {
        if (LoginSession.isLoggedIn()) {
            ServiceLocator.getQuestionApi().getFinishStatus()
                    .enqueue(new ResponseCallback<BaseResponse<QuestTaskInfo>>() {
                        @Override
                        public void onSuccess(BaseResponse<QuestTaskInfo> result) {
                            QuestTaskInfo info = result.data;
                            goldText.setText(StringUtils2.formatCount(info.total_gold_num));
                            certText.setText(info.award_cert_num + " 奖状");
                            // Login is checked again when the response arrives, because it can
                            // change while the request is pending.
                            if (LoginSession.isLoggedIn()) {
                                LoginSession.getUserInfo().total_gold_num = info.total_gold_num;
                                LoginSession.getUserInfo().award_cert_num = info.award_cert_num;
                            }
                            // An is_sign of 0 enables sign-in with a pulse (duration 0, 1000 ms
                            // legs); any other value disables it.
                            if (info.is_sign == 0) {
                                setViewEnabled(signView, true, 0);
                            } else {
                                setViewEnabled(signView, false, 0);
                            }
                            int is_watch = info.is_watch;
                            // An is_watch of 0 starts the duration ticking; any other value shows
                            // come-back-tomorrow text and disables collect.
                            if (is_watch == 0) {
                                DurationTaskHelper.startTicking();
                            } else {
                                watchText.setText("明日再来");
                                setViewEnabled(collectView, false, 100);
                            }
                        }
                    });
        } else {
            // Both buttons are enabled with their pulse while logged out, so taps on them reach
            // the login branch in onClick.
            nickText.setText("登录查看");
            goldText.setText("0");
            certText.setText("奖状");
            setViewEnabled(collectView, true, 100);
            setViewEnabled(signView, true, 0);
            watchText.setText("登录计时");
        }
    }

    /**
     * Posted by onRetry at the soonest remaining time and held in a field so the next onRetry can
     * remove it before posting again.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            onRetry();
        }
    };

    /**
     * Refetches when a frame becomes ready; onFrameStop below refetches as well.
     */
    @Override
    public void onFrameReady() {
        onRetry();
    }

    @Override
    public void onFrameStop() {
        onRetry();
        //登出需要重置任务信息
        DurationTaskHelper.reset();
    }

    /**
     * Most features check login at tap time and open login instead; stat events are sent before
     * the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h0:     //刷视频挖金币(观看)
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeFeatureClick)
                        .setSvar1("刷视频挖金币"));
                Bundle bundle = new Bundle();
                // Index 2 travels in a bundle to the host's onEvent with code 507; the activity
                // must implement HostProvider or the cast throws.
                bundle.putInt("extra_key_homepage_index", 2);
                ((HostProvider) activity).onEvent(507, bundle);
                break;
            case R.id.u3:     //荣誉
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(activity);
                } else {
                    // The honor page opens only for a logged-in user.
                    startActivity(new Intent(activity, HonorActivity.class));
                }
                break;
            case R.id.u2:     //头像/昵称
            case R.id.u4:
            // Avatar, nickname and b6q share this branch, and it acts only when logged out.
            case R.id.b6q:
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(activity);
                }
                break;
            case R.id.id: {     //签到
                // Sign-in is submitted as type 1 with the user id. A result of 2 shows the
                // already-signed toast and disables the button; any other result scatters coins
                // from the tapped view to goldText and refetches.
                if (LoginSession.isLoggedIn()) {
                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeFeatureClick)
                            .setSvar1("签到"));
                    Map<String, Object> params = new HashMap<>();
                    params.put("kugou_id", LoginSession.getUserId());
                    params.put("type", 1);
                    ServiceLocator.getQuestionApi().submitTask(params)
                            .enqueue(new ResponseCallback<BaseResponse<BaseResult>>() {
                                @Override
                                public void onSuccess(BaseResponse<BaseResult> result) {
                                    if (result.data.result == 2) {
                                        ToastUtils2.show(activity, "您今日已签到");
                                        setViewEnabled(signView, false, 0);
                                    } else {
                                        RewardEffectManager.getInstance().playScatterAnimation(animView, v, goldText, 1);
                                        onRetry();
                                    }
                                }
                            });
                } else {
                    PageNavigator.openLogin(activity);
                }
                break;
            }
            case R.id.ul: {      //在线30分钟收割金币
                // Collect resets the duration helper before submitting. The type is 4 once the
                // daily reset has passed and 2 otherwise; on success it refetches and plays a
                // circle effect from collectView to goldText.
                if (LoginSession.isLoggedIn()) {
                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeFeatureClick)
                            .setSvar1("在线30分钟收割金币"));
                    DurationTaskHelper.reset();
                    boolean pastDay = DurationTaskHelper.isPastDailyReset();
                    Map<String, Object> params = new HashMap<>();
                    params.put("kugou_id", LoginSession.getUserId());
                    params.put("type", pastDay ? 4 : 2);
                    ServiceLocator.getQuestionApi().submitTask(params)
                            .enqueue(new ResponseCallback<BaseResponse<BaseResult>>() {
                                @Override
                                public void onSuccess(BaseResponse<BaseResult> result) {
                                    onRetry();
                                    RewardEffectManager.getInstance().playCircleAnimation(animView, collectView, goldText);
                                }
                            });
                    // Runs right after the request is queued, not after its response.
                    if (pastDay) {
                        DurationTaskHelper.checkTaskFromServer();
                    }
                } else {
                    PageNavigator.openLogin(activity);
                }
                break;
            }
            case R.id.b6s:    //消息中心
                PageNavigator.openSystemMessages(activity);
                break;
            case R.id.b6u:    //答题专区
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeFeatureClick)
                        .setSvar1("问答专区"));
                // The category comes from a JSON config string; its ids, name and icon are passed
                // to SubCategoryFragment.
                VideoCategoryBean bean = JsonUtils.fromJson(FxConfigManager.getInstance().getString(ConfigKeys.questionTaskCategory), VideoCategoryBean.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("category_id", bean.cid);
                mBundle.putInt("sub_category_id", bean.sid);
                mBundle.putString("SUB_CATEGORY_TITILE", bean.name);
                mBundle.putString("SUB_CATEGORY_IMG", bean.icon);
                SVFragContainerActivity.startFragmentWithTitle(activity, SubCategoryFragment.class, "", mBundle);
                break;
            case R.id.b6v:  //更多
                PageNavigator.openQuestionRank(activity, viewPager.getCurrentItem());
                break;
            case R.id.ex:   //关闭年龄提示
                PrefsUtils.put(activity, ageHintKey, false);
                hintView.setVisibility(View.GONE);
                break;
            case R.id.b71:
                // The selector dialog always shows, but a listener is attached only when logged
                // in, so a logged-out selection is not sent anywhere.
                final HomeHelper helper = new HomeHelper(activity);
                if (LoginSession.isLoggedIn()) {
                    helper.setOnSelectListener(new HomeHelper.OnSelectListener() {
                        @Override
                        public void onSelected(int sex, int age) {
                            ApiRequests.updateProfile(null, null, age, sex, null, null, new ResponseCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse result) {
                                    // Age and gender are stored locally only after the server
                                    // update succeeds.
                                    PrefsUtils.put(QuestionTaskFragment.this.getContext(), "user_age", age);
                                    PrefsUtils.put(QuestionTaskFragment.this.getContext(), "user_gender", sex);
                                }
                            });
                        }
                    });
                }
                helper.show();
                break;
            case R.id.b6y:
                String url = AgreementUrls.getActivityUrl();
                PageNavigator.openWebPage(activity, url);
                break;
            case R.id.b6n:
                //滚动到答家配置图片位置
                ScrollView content = (ScrollView) contentView;
                // contentView must be a ScrollView or the cast throws; the scroll puts the config
                // image's top one status bar height below the top edge.
                content.scrollTo(0, configImage.getTop() - com.zaltatro.shortvideo.common.util.DeviceUtils.getStatusBarHeightFromWindow(activity));
                break;
            default:
                break;
        }
    }

    /**
     * Tab header that keeps its tab position, so colors can be picked per tab from the parallel
     * arrays in RankHeadAdapter.
     */
    private class RankViewHolder extends OpusItemHolder {
        public SimpleDraweeView prizeImage;
        private final int position;

        public RankViewHolder(View itemView, int position) {
            super(itemView);
            prizeImage = itemView.findViewById(R.id.g2);
            this.position = position;
        }

        /**
         * The selected mark is tinted with this tab's light color in both states. A selected tab
         * shows its colored title and hides the prize image; an unselected tab shows the prize
         * image instead.
         */
        @Override
        public void setSelectedState(boolean isSelected) {
            super.setSelectedState(isSelected);
            ((KGUIImageView) selectedMark).setColorFilter(Color.parseColor(RankHeadAdapter.lightBgColors[position]));
            if (isSelected) {
                primaryText.setTextColor(Color.parseColor(RankHeadAdapter.textColors[position]));
                // Width is 0 before layout, so the indicator moves only once the tab has been
                // measured. For example, x 200, width 120 and density 3 give 200 + 60 - 30 + 45 =
                // 275.
                if (itemView.getWidth() > 0) {
                    //移动指示器
                    float ax = itemView.getX() + itemView.getWidth() / 2.0f - 30 +
                            com.zaltatro.shortvideo.common.util.DeviceUtils.dpToPx(itemView.getContext(), 15.0f);
                    indicatorView.setX(ax);
                }
                primaryText.setVisibility(View.VISIBLE);
                prizeImage.setVisibility(View.INVISIBLE);
            } else {
                // Unselected tabs share one resource color and hide the title.
                primaryText.setTextColor(getResources().getColor(R.color.jq));
                primaryText.setVisibility(View.INVISIBLE);
                prizeImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 自定义tab
     */
    private class RankTabAdapter extends TabAdapter {

        /**
         * Each tab view is inflated fresh, and its position is kept for color lookup.
         */
        @Override
        public OpusItemHolder createTabView(ViewGroup container, int position, String title, ViewPager2 viewPager) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.f7, container, false);
            RankViewHolder holder = new RankViewHolder(view, position);
            holder.primaryText.setText(title);
            return holder;
        }

        /**
         * Switching tabs also refreshes the profile header.
         */
        @Override
        public void onTabSelected(int position) {
            super.onTabSelected(position);
            updateProfile(position);
        }
    }

    /**
     * Enabling starts a pulse; startPulse ignores views that already animate. Disabling stops the
     * loop.
     */
    private void setViewEnabled(View view, boolean enable, int duration) {
        view.setEnabled(enable);
        if (enable) {
            startPulse(view, duration);
        } else {
            // The listener is removed before clearing, so an end callback cannot start the other
            // leg and restart the loop.
            Animation anim = view.getAnimation();
            if (anim != null) {
                anim.setAnimationListener(null);
            }
            view.clearAnimation();
        }
    }

    /**
     * Loops the view up and back. Each leg's end starts the other leg, so the loop runs until
     * setViewEnabled clears it.
     */
    private void startPulse(View view, int duration) {
        //相同动画不重复播放
        if (view.getAnimation() != null) {
            return;
        }
        // Moves up by 30% of the view's own height; translate2 moves from that point back to rest.
        TranslateAnimation translate1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.30f);
        TranslateAnimation translate2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.30f, Animation.RELATIVE_TO_SELF, 0);
        // Each leg lasts 1000 + 2 × duration ms, so 0 gives 1000 ms and 100 gives 1200 ms.
        translate1.setDuration(1000 + duration * 2);
        translate2.setDuration(1000 + duration * 2);
        translate1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(translate2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        translate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(translate1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(translate1);
    }
}
