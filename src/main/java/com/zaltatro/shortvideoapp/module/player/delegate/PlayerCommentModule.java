/*
 * Drives the author overlay of a player page: it binds the opus's avatar, title, nickname and
 * footer, handles taps on follow, avatar and nickname, and switches the eye-protection mask.
 * Follow state moves one way. A tap calls FollowHelper, and the button changes only when a
 * FollowStateEvent comes back. That handler also copies the new state onto the same author's other
 * opuses in the PlaylistStore. The eye-mode switch writes a preference and posts a BooleanValue,
 * and each module that receives it redraws. onViewCreated must run before bindOpus, because
 * binding uses the views that bindViews looked up.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.BooleanValue;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

public class PlayerCommentModule extends BasePlayerPage implements View.OnClickListener{
    protected ImageView followButton;
    protected ImageView eyeModeButton;
    protected View footerView;
    protected View infoView;
    protected SVFrescoImageView avatarView;
    protected TextView nicknameView;
    protected ImageView followHint;
    protected TextView titleView;
    protected boolean following;
    private Host dataSource;
    private PlaylistStore opusStore;
    private View eyeModeMask;
    private int position;

    public PlayerCommentModule(Activity activity, Host dataSource,int position) {
        super(activity);
        this.dataSource = dataSource;
        // The store is fetched once here. Click logging and follow-state sync read the current
        // opus and the whole list from it.
        opusStore = dataSource.getService(PlaylistStore.class);
        this.position = position;
    }

    @Override
    public void onViewCreated(View rootView) {
        // super.onViewCreated runs bindViews, which sets eyeModeButton for setEyeMode below.
        super.onViewCreated(rootView);
        // Must be looked up before setEyeMode.
        eyeModeMask = rootView.findViewById(R.id.m5);
        // Kept as a boolean preference. When nothing is stored, the mask starts off.
        boolean eyeModeOpen = (boolean) PrefsUtils.get(rootView.getContext(),
                KEY_EYE_MODE_OPEN, false);
        setEyeMode(eyeModeOpen);
    }

    /**
     * Needs both eyeModeMask and eyeModeButton to be set, so it works only after onViewCreated.
     * onEventMainThread(BooleanValue) guards this by checking the mask first.
     */
    protected void setEyeMode(boolean eyeModeOpen) {
        if(eyeModeOpen){
            eyeModeMask.setVisibility(View.VISIBLE);
            eyeModeButton.setBackgroundColor(Color.parseColor("#FF65D170"));
        } else{
            eyeModeMask.setVisibility(View.GONE);
            eyeModeButton.setBackgroundColor(eyeModeButton.getContext().getResources().getColor(R.color.jq));
        }
    }

    /**
     * Every looked-up view except the nickname must exist in the layout, because a listener is set
     * on it straight away. The nickname is null-checked. PlayerFollowModule's bindViews never
     * assigns it, so there it stays null.
     */
    protected void bindViews(View rootView) {

        eyeModeButton = (ImageView) rootView.findViewById(R.id.m6);
        eyeModeButton.setOnClickListener(this);

        footerView = rootView.findViewById(R.id.o3);
        infoView = rootView.findViewById(R.id.aqs);
        avatarView = (SVFrescoImageView) rootView.findViewById(R.id.aqu);
        avatarView.setOnClickListener(this);
        followButton = (ImageView) rootView.findViewById(R.id.aqw);
        followHint = (ImageView) rootView.findViewById(R.id.ny);
        followButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.arr);
        nicknameView = (TextView) rootView.findViewById(R.id.arp);
        if (nicknameView != null) {
            nicknameView.setOnClickListener(this);
        }
    }

    /**
     * Reads the rootView stored by the base onViewCreated. Here the container shows only for an
     * opus without a question.
     */
    protected void updateQuestionVisibility(OpusInfo source) {
        View container = rootView.findViewById(R.id.rk);
        if (source.hasQuestion()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindOpus(OpusInfo opusInfo, boolean coverAutoShow, boolean log) {
        super.bindOpus(opusInfo, coverAutoShow, log);
        updateQuestionVisibility(opusInfo);
        // Only check_status 1 keeps footer and info. Other statuses hide them, and they are
        // shown again when an opus with status 1 is bound to this view.
        if (currentOpus.check_status != 1) {
            // INVISIBLE rather than GONE keeps their space in the layout. For example,
            // check_status 2 hides both panels but the surrounding views don't move.
            footerView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
        }
        AvatarLoader.loadAvatar(avatarView, currentOpus.getImg());
        // An empty or null title hides the view. Otherwise the text is replaced, so a reused view
        // never shows the previous opus's title.
        if (TextUtils.isEmpty(opusInfo.getTitle())) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(opusInfo.getTitle());
        }

        // With an empty nickname the text is left as it was, so the view keeps whatever the last
        // bound opus set.
        if (!TextUtils.isEmpty(opusInfo.nick_name) && nicknameView != null) {
            nicknameView.setText(opusInfo.nick_name + " ");
        }
        // Clamps the count on the bound opus object itself, so for example -3 becomes 0 for
        // anything else holding that object.
        if (currentOpus.likes < 0) {
            currentOpus.likes = 0;
        }

        // Redraws the follow button without the hint animation.
        updateFollowState(false);
    }

    private static final String KEY_EYE_MODE_OPEN = "KEY_EYE_MODE_OPEN";

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Flips the stored flag and posts the new value instead of calling setEyeMode here, so
        // every module that receives BooleanValue redraws from the same event. Example: a stored
        // false leads to storing true, the opening toast, the open stat and a posted
        // BooleanValue(true).
        if (v == eyeModeButton) {
            boolean eyeModeOpen = (boolean) PrefsUtils.get(v.getContext(),
                   KEY_EYE_MODE_OPEN, false);
            PrefsUtils.put(v.getContext(),KEY_EYE_MODE_OPEN,!eyeModeOpen);
            if (!eyeModeOpen) {
                ToastUtils2.showToast(v.getContext(), "护眼模式已开启");
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.nightModeOpenClick));
            } else {
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.nightModeCloseClick));
            }
            EventBus.getDefault().post(new BooleanValue(!eyeModeOpen));
        } else if (v == followButton) {
            // The checks run in this order: one tap per throttle window, an opus is bound, the
            // network is up, the user is logged in. A failed login check opens the login page
            // instead.
            if (!ActionThrottle.tryAcquire2s()) return;
            if (currentOpus == null)
                return;
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                NetworkUtil.showNoNetworkToast();
                return;
            }
            if (!LoginSession.isLoggedIn()) {
                PageNavigator.openLogin(activity);
                return;
            }
            // following isn't changed here; it changes only when the FollowStateEvent arrives.
            // Because following still holds the state from before the tap, the log fires only for
            // a follow.
            toggleFollow(following);
            if (!following) {
                //点击作品区域上的关注按钮
                EventLogger.logEvent("dk_video_play_focus_click", opusStore.getCurrentOpusId(), "", OpusReportParams.buildFromOpus(opusStore.getCurrentOpus()));
            }
        } else if (v == avatarView) {
            // A kugou id of 0 counts as no author, so the tap does nothing. Unlike the nickname
            // tap, this one isn't throttled.
            if (currentOpus == null || currentOpus.getKugou_id() == 0)
                return;
            PageNavigator.openMineHome(getActivity(), currentOpus.getKugou_id());
            EventLogger.logEvent("dk_video_play_avator_click", opusStore.getCurrentOpusId(), "", OpusReportParams.buildFromOpus(opusStore.getCurrentOpus()));
        } else if (id == R.id.arp) {
            if (!ActionThrottle.tryAcquire2s()) return;

            if (currentOpus == null || currentOpus.getKugou_id() == 0)
                return;
            PageNavigator.openMineHome(getActivity(), currentOpus.getKugou_id());
            EventLogger.logEvent("dk_video_play_click_ nickname_to_userinfo",opusStore.getCurrentOpusId(),"",OpusReportParams.buildFromOpus(currentOpus));
        }

    }

    /**
     * The flag is the state from before the tap: true sends unfollow, false sends follow.
     */
    private void toggleFollow(boolean following) {
        if (following) {
            FollowHelper.unfollow(getActivity(), currentOpus.getKugou_id(), true);
        } else {
            FollowHelper.follow(getActivity(), currentOpus.getKugou_id(), true);
        }
    }

    private void updateFollowState(boolean animate) {
        following = currentOpus.is_follow;
        currentOpus.setIs_follow(following);
        showFollowAnimation(animate);
    }

    private void showFollowAnimation(boolean animate) {
        // The viewer's own opus gets no follow button. The early return also skips the icon update
        // below.
        if (currentOpus != null && LoginSession.getUserId() == currentOpus.getKugou_id()) {
            followButton.setVisibility(View.GONE);
            return;
        }
        // The hint plays only when animate is set and the state is now following, so a plain bind
        // or an unfollow shows none. setOneShot makes the drawable stop after one pass, and the
        // hint view is hidden 600 ms later.
        if (animate && following) {
            followHint.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.aw);
            drawable.setOneShot(true);
            followHint.setImageDrawable(drawable);
            drawable.start();
            followHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    followHint.setVisibility(View.GONE);
                }
            }, 600);
        }
        if (following) {
            followButton.setImageResource(R.drawable.w3);
        } else {
            followButton.setImageResource(R.drawable.y8);
        }
    }

    /**
     * EventBus calls this on the main thread for each FollowStateEvent while this object is
     * registered.
     */
    public void onEventMainThread(FollowStateEvent event) {
        if (event == null) return;
        if (currentOpus != null && event.userId == currentOpus.getKugou_id()) {
            // Applies only to an opus whose status is 1. A followState other than 1 or 0 leaves
            // following unchanged, but the button still redraws with the hint.
            if (currentOpus.status == 1) {
                if (event.followState == 1)
                    following = true;
                else if (event.followState == 0)
                    following = false;
                currentOpus.setIs_follow(following);
                showFollowAnimation(true);
            }
        }
        // Only a page whose opus is the store's current one rewrites the list. Every opus by the
        // event's user gets the new flag, so with followState 1 all clips by user 42 become
        // followed and show so on their next bind.
        if (currentOpus != null && opusStore.getCurrentOpusId().equals(currentOpus.id)) {
            for (OpusInfo opusInfo : opusStore.getOpusList()) {
                if (opusInfo.getKugou_id() == event.userId) {
                    opusInfo.setIs_follow(event.followState == 1);
                }
            }
        }
    }

    @Override
    public void onStatusCode(int code) {
        super.onStatusCode(code);
        // 260 时重置所有作品的关注状态
        if (code != 257 && code == 260) {
            // Clears the follow flag on every opus in the store. This page's button then redraws
            // without the hint.
            following = false;
            for (OpusInfo opusInfo : opusStore.getOpusList()) {
                opusInfo.setIs_follow(following);
            }
            showFollowAnimation(false);
        }
    }

    public void onEventMainThread(BooleanValue value){
        // Ignores the event until onViewCreated has looked up the mask.
        if(eyeModeMask != null){
            setEyeMode(value.enabled);
        }

    }
}
