/*
 * Drives the profile header of a user page, either the signed-in user's own page or another
 * user's, as the presenter's isSelf reports. attachView looks up the views and must run after
 * setDataProvider; onUserInfo then fills name, sign, city, gender icon, counters and avatar.
 * updateLoginState and setFollowState switch between the logged-out layout and the two
 * follow-button styles. Clicks route by view id to following, profile pages, the honor page, the
 * task center and four list pages whose titles depend on the gender drawable tagged on the gender
 * icon.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserStateEvent;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.ui.UserInfoFragment;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFansFollowFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFocusListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.UserInfoContract.UserInfoCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.UserInfoContract.UserInfoPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.UserInfoContract.UserInfoView;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskCenterFragment;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.HonorActivity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;

public class MineHeaderDelegate extends BasePresenter implements View.OnClickListener, UserInfoView {

    /**
     * Fans, follow, like and comment tabs at indices 0 to 3, built in attachView; onUserInfo and
     * clearTabCounts index into it, so both rely on attachView having run.
     */
    MineTab[] mineTabArr;

    /**
     * Set from the latest profile, to the fixed cancelled-account text when user_status is above
     * zero, and reset to empty by the logged-out layout.
     */
    private String displayName = "";
    /**
     * Animation of the task-center entry, kept once loaded so a later attachView skips loading it
     * again.
     */
    private Animatable mAvatarAnim;
    private View mLoginEntrance;
    private UserInfoPresenter mMineFragmentPresenter;
    private ImageView placeHolder;
    private SVFrescoImageView ivAvatar;
    private TextView tvNickName;
    private View label_originator;
    private View mFollowsLayer;
    private TextView mMineFansCount;
    private UserInfoCallback mListener;
    private QMUICollapsingTopBarLayout mTitleBar;

    private TextView mTvSign;
    private TextView button_more;
    private View ll_free_fleece;
    private TextView gold_count_text;
    private TextView cert_count_text;
    private ImageView sex_image;
    private TextView tv_city;

    /**
     * Starts as an empty LoginUserInfo so the list-page clicks can read counts before any profile
     * arrives; onUserInfo replaces it with each non-null profile.
     */
    private LoginUserInfo userInfo = new LoginUserInfo();

    public MineHeaderDelegate(Activity activity) {
        super(activity);
    }

    public void setListener(UserInfoCallback l) {
        this.mListener = l;
    }

    @Override
    public void setDataProvider(UserInfoPresenter presenter) {
        mMineFragmentPresenter = presenter;
    }

    public Context getHostContext() {
        return activity;
    }

    @Override
    public void onUserInfo(LoginUserInfo userInfo) {
        // placeHolder is set only in attachView, so a profile that arrives before the views exist
        // is dropped, and the listener is not told.
        if (placeHolder == null) {
            return;
        }
        // The listener also hears null profiles, since this call comes before the null check.
        if (mListener != null) {
            mListener.onUserInfo(userInfo);
        }
        if (userInfo == null) {
            return;
        }

        // Undoes the INVISIBLE state that updateLoginState puts on these views for the logged-out
        // layout.
        mTvSign.setVisibility(View.VISIBLE);
        ll_free_fleece.setVisibility(View.VISIBLE);
        gold_count_text.setVisibility(View.VISIBLE);
        cert_count_text.setVisibility(View.VISIBLE);
        sex_image.setVisibility(View.VISIBLE);

        gold_count_text.setText(StringUtils2.formatCount(userInfo.total_gold_num));
        cert_count_text.setText(String.valueOf(userInfo.award_cert_num));

        this.userInfo = userInfo;
        // Example: user_status 1 makes displayName the cancelled-account text, while the name view
        // and title bar still show nick_name.
        displayName = userInfo.user_status > 0 ? "用户已注销" : userInfo.nick_name;

        placeHolder.setVisibility(View.GONE);
        tvNickName.setText(userInfo.nick_name);
        mTitleBar.setTitle(userInfo.nick_name);

        if (userInfo.is_originator == 0) {
            label_originator.setVisibility(View.GONE);
        } else {
            label_originator.setVisibility(View.VISIBLE);
        }

        mTvSign.setText(TextUtils.isEmpty(userInfo.sign) ? "暂无签名" : "签名:" + userInfo.sign);
        setFollowState(userInfo.is_follow);

        // Indices follow the order built in attachView: 0 fans, 1 follow, 2 like, 3 comments.
        mineTabArr[0].setCount(StringUtils2.formatCount(userInfo.fans_num));
        mineTabArr[1].setCount(StringUtils2.formatCount(userInfo.follow_num));
        mineTabArr[3].setCount(StringUtils2.formatCount(userInfo.comments));
        mineTabArr[2].setCount(StringUtils2.formatCount(userInfo.like_num));

        tv_city.setText(TextUtils.isEmpty(userInfo.city) ? "未知星球" : userInfo.city);
        // Shows the raw like count as an integer, not the formatted text used on the like tab.
        this.mMineFansCount.setText(Integer.toString(userInfo.like_num));
        // The drawable id is also stored as the view's tag so getGenderLabel can read the gender
        // back when choosing list titles; any sex other than 1 gets the second icon.
        if (userInfo.sex == 1) {
            sex_image.setImageResource(R.drawable.ahb);
            sex_image.setTag(R.drawable.ahb);

        } else {
            sex_image.setImageResource(R.drawable.ahc);
            sex_image.setTag(R.drawable.ahc);
        }

        // own page while logged out: show the default avatar and blank counters
        boolean isPreUserInfoEmpty = mMineFragmentPresenter != null && mMineFragmentPresenter.isSelf() && LoginSession.getUserId() <= 0;

        // On the own page while logged out, the default avatar and "-" counters replace the values
        // just written, and the return skips the avatar load.
        if (isPreUserInfoEmpty) {
            this.ivAvatar.setImageResource(R.drawable.fq);
            int i = 0;
            int size = mineTabArr.length;
            while (i < size) {
                MineTab junior = mineTabArr[i];
                junior.setCount("-");
                i++;
            }
            return;
        } else if (!TextUtils.isEmpty(userInfo.img) && !userInfo.img.contains("/fxusercmdavata/system.gif")) {
            // Border colour -1 is opaque white as an ARGB int; the 1.5dp width is converted to
            // pixels for the device density.
            DraweeImageHelper.with(ivAvatar).load(userInfo.img).placeholder(R.drawable.tb)
                    .roundingParams(RoundingParams.asCircle().setBorder(-1, DeviceUtils.dpToPx(getHostContext(), 1.5f)))
                    .display();
        } else {
            this.ivAvatar.setImageResource(R.drawable.fr);
        }
    }


    @Override
    public void onError(int errorCode, String errorMessage) {
        // Errors are only logged; the header keeps whatever it already shows.
        FxLog.debug("SVMineHeaderDelegate", "errorMessage=" + errorMessage);
    }


    /**
     * Reapplies the logged-in or logged-out layout through updateLoginState, then puts back the
     * same initial avatar drawable that attachView sets.
     */
    public void clearAvatar() {
        updateLoginState();
        if (this.ivAvatar != null) {
            this.ivAvatar.setImageResource(R.drawable.tb);
        }
    }


    /**
     * Only reacts to eventType 1 (UserInfoRefresher's fresh profile) on the user's own page while logged in. The data comes from
     * LoginSession, not the presenter, so the header follows local profile edits.
     */
    public void onEventMainThread(UserStateEvent userStateEvent) {
        boolean needRessetTab = mMineFragmentPresenter != null && mMineFragmentPresenter.isSelf() && LoginSession.getUserId() > 0;
        if (needRessetTab && userStateEvent != null && userStateEvent.eventType == 1) {
            LoginUserInfo userInfo = LoginSession.getUserInfo();
            if (userInfo == null) {
                return;
            }
            // Unlike onUserInfo, displayName here ignores user_status, and the tab counts,
            // placeholder and originator label are left unchanged.
            displayName = userInfo.getNickName();
            tvNickName.setText(userInfo.getNickName());

            mTitleBar.setTitle(userInfo.getNickName());

            gold_count_text.setText(StringUtils2.formatCount(userInfo.total_gold_num));
            cert_count_text.setText(String.valueOf(userInfo.award_cert_num));
            mTvSign.setText(TextUtils.isEmpty(userInfo.getSign()) ? "暂无签名" : "签名:" + userInfo.getSign());
            tv_city.setText(TextUtils.isEmpty(userInfo.getLocation()) ? "未知星球" : userInfo.getLocation());


            if (userInfo.getSex() == 1) {
                sex_image.setImageResource(R.drawable.ahb);
                sex_image.setTag(R.drawable.ahb);
            } else {
                sex_image.setImageResource(R.drawable.ahc);
                sex_image.setTag(R.drawable.ahc);

            }

            // The avatar is decoded at 80dp square, converted to pixels, whereas onUserInfo loads
            // it without a resize.
            int sizePx = DeviceUtils.dpToPx(getHostContext(), 80.0f);
            DraweeImageHelper.with(ivAvatar).load(userInfo.img).placeholder(R.drawable.tb).resize(sizePx, sizePx)
                    .roundingParams(RoundingParams.asCircle().setBorder(-1, DeviceUtils.dpToPx(getHostContext(), 1.5f)))
                    .display();
        }
    }


    @Override
    public void attachView(View view) {
        super.attachView(view);
        // Each tab wraps an included layout with its own label and count views; the third argument
        // is its position in mineTabArr.
        MineTab mineTab = new MineTab(view.findViewById(R.id.b2v), "粉丝", 0);
        MineTab mflTab = new MineTab(view.findViewById(R.id.b2w), "关注", 1);
        MineTab mLikeTab = new MineTab(view.findViewById(R.id.b2x), "获赞", 2);
        MineTab mCommentTab = new MineTab(view.findViewById(R.id.b2y), "评论", 3);

        mineTabArr = new MineTab[]{mineTab, mflTab, mLikeTab, mCommentTab};
        // All four tabs share this class's onClick, which tells them apart by the container view
        // id.
        for (MineTab junior : mineTabArr) {
            junior.setClickListener(this);
        }


        ivAvatar = (SVFrescoImageView) view.findViewById(R.id.b2p);

        ivAvatar.setImageResource(R.drawable.tb);

        tvNickName = (TextView) view.findViewById(R.id.b34);
        label_originator = view.findViewById(R.id.qi);
        mFollowsLayer = view.findViewById(R.id.so);
        mMineFansCount = (TextView) view.findViewById(R.id.sn);
        mTvSign = (TextView) view.findViewById(R.id.z7);

        ll_free_fleece = view.findViewById(R.id.vv);

        cert_count_text = (TextView) view.findViewById(R.id.u3);
        cert_count_text.setOnClickListener(this);

        gold_count_text = (TextView) view.findViewById(R.id.u0);
        gold_count_text.setOnClickListener(this);

        sex_image = (ImageView) view.findViewById(R.id.yx);
        tv_city = (TextView) view.findViewById(R.id.vm);
        placeHolder = (ImageView) view.findViewById(R.id.b33);
        mLoginEntrance = view.findViewById(R.id.b6q);
        button_more = view.findViewById(R.id.b2r);
        button_more.setOnClickListener(this);
        mLoginEntrance.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);

        mTitleBar = view.findViewById(R.id.hx);
        mTitleBar.setExpandedTitleColor(getHostContext().getResources().getColor(R.color.a0c));

        // Applies the logged-in or logged-out layout before any profile arrives; like the isSelf
        // check below, it reads mMineFragmentPresenter, so setDataProvider must come first.
        updateLoginState();
        final View tv_invite = view.findViewById(R.id.a7c);
        final View settings = view.findViewById(R.id.sv_mine_settings);
        settings.setOnClickListener(this);
        // Only the own page shows the settings entry and the animated task-center entry; another
        // user's page hides both.
        if (mMineFragmentPresenter.isSelf()) {
            // Skips the load once an earlier load has delivered its animation.
            if (mAvatarAnim == null) {
                tv_invite.setVisibility(View.VISIBLE);
                tv_invite.setOnClickListener(this);

                FrescoImageLoader.loadResource((SimpleDraweeView) tv_invite, R.drawable.az, new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String s, Object o, Animatable animatable) {
                        // The animation is kept whatever it is, and started only when the loaded
                        // image is animated.
                        mAvatarAnim = animatable;
                        if (animatable != null) {
                            animatable.start();
                        }
                    }
                });
            }

        } else {
            tv_invite.setVisibility(View.GONE);
            settings.setVisibility(View.GONE);
        }
    }

    private void updateLoginState() {
        // A logged-in user, or anyone viewing another user's page, gets the unfollowed button
        // style and no login entrance; only the own page while logged out gets the placeholder
        // layout.
        if (LoginSession.getUserId() > 0 || !mMineFragmentPresenter.isSelf()) {
            button_more.setText(" 关注");
            button_more.setTextColor(getActivity().getResources().getColor(R.color.u4));
            button_more.setBackgroundResource(R.drawable.a3l);
            button_more.setCompoundDrawablesWithIntrinsicBounds(R.drawable.af5, 0, 0, 0);
            // On the own page the button is INVISIBLE rather than GONE, so it keeps its layout
            // space.
            button_more.setVisibility(mMineFragmentPresenter.isSelf() ? View.INVISIBLE : View.VISIBLE);
            mFollowsLayer.setVisibility(View.GONE);

            mLoginEntrance.setVisibility(View.GONE);
        } else {
            this.tvNickName.setText("未登录");
            mTitleBar.setTitle("未登录");
            tv_city.setText("");
            mMineFansCount.setText("");
            this.label_originator.setVisibility(View.GONE);
            mLoginEntrance.setVisibility(View.VISIBLE);
            button_more.setVisibility(View.INVISIBLE);

            // Counters show "-", and the listener receives null as if no profile had loaded.
            clearTabCounts();

            if (mListener != null) {
                mListener.onUserInfo(null);
            }
            displayName = "";
            mFollowsLayer.setVisibility(View.INVISIBLE);
            // These stay INVISIBLE until onUserInfo makes them VISIBLE again for a non-null
            // profile.
            mTvSign.setVisibility(View.INVISIBLE);
            ll_free_fleece.setVisibility(View.INVISIBLE);
            sex_image.setVisibility(View.INVISIBLE);
            gold_count_text.setVisibility(View.INVISIBLE);
            cert_count_text.setVisibility(View.INVISIBLE);
        }
    }


    public void setFollowState(boolean followState) {
        // Does nothing once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The own page while logged out shows the logged-out layout instead of any follow state.
        if (mMineFragmentPresenter != null && mMineFragmentPresenter.isSelf() && LoginSession.getUserId() <= 0) {
            updateLoginState();
            return;
        }
        // true gives the followed style with no side drawable; false gives the unfollowed style
        // with a left drawable; both hide the button on the own page.
        if (followState) {
            button_more.setTextColor(getActivity().getResources().getColor(R.color.sr));
            button_more.setText("已关注");
            button_more.setBackgroundResource(R.drawable.a3k);
            button_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            button_more.setVisibility(mMineFragmentPresenter != null && mMineFragmentPresenter.isSelf() ? View.INVISIBLE : View.VISIBLE);

        } else {
            button_more.setText(" 关注");
            button_more.setTextColor(getActivity().getResources().getColor(R.color.u4));
            button_more.setBackgroundResource(R.drawable.a3l);
            button_more.setCompoundDrawablesWithIntrinsicBounds(R.drawable.af5, 0, 0, 0);
            button_more.setVisibility(mMineFragmentPresenter != null && mMineFragmentPresenter.isSelf() ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * Same "-" fill that onUserInfo applies for the logged-out own page.
     */
    private void clearTabCounts() {
        int i = 0;
        int size = mineTabArr.length;
        while (i < size) {
            mineTabArr[i].setCount("-");
            i++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, openListPage returns without opening anything.
        mMineFragmentPresenter = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b2r: {
                // Follow state comes from the presenter's profile, which the FollowStateEvent
                // handler keeps in step.
                final LoginUserInfo userInfo = mMineFragmentPresenter.getUserInfo();
                if (userInfo == null) {
                    return;
                }
                final long kugouId = userInfo.kugou_id;
                // Following happens at once, while unfollowing waits for the confirm dialog; the
                // click is logged in both cases, before the dialog is answered.
                if (!userInfo.is_follow) {
                    FollowHelper.follow(getActivity(), kugouId, true);
                } else {

                    DialogUtils.showTwoButtonDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消", new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            FollowHelper.unfollow(getActivity(), kugouId, true);
                        }

                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });

                }

                EventLogger.logEvent("dk_mine_focus_click", mMineFragmentPresenter.getSelfState() + "");
                break;
            }
            case R.id.b2p: {
                // The own page opens profile editing; another page opens that user's info page
                // once the presenter holds a profile.
                if (mMineFragmentPresenter.isSelf()) {
                    PageNavigator.openUpdateUserInfo(getHostContext());
                } else {
                    if (mMineFragmentPresenter.getUserInfo() != null) {
                        UserInfoFragment.start(getHostContext(), mMineFragmentPresenter.getUserInfo());
                    }
                }
                break;
            }
            case R.id.u0: {
                // Acts only on the own page and only when the host activity implements
                // HostProvider, sending event 507 with homepage index 3 in the bundle.
                if (mMineFragmentPresenter.isSelf() && activity instanceof HostProvider) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_homepage_index", 3);
                    ((HostProvider) activity).onEvent(507, bundle);
                }
                break;
            }
            case R.id.u3: {
                LoginUserInfo userInfo = mMineFragmentPresenter.getUserInfo();
                if (userInfo == null) {
                    return;
                }
                Intent intent = new Intent(activity, HonorActivity.class);
                // The shown profile's kugou_id goes into the "user_id" extra of the honor page.
                intent.putExtra("user_id", userInfo.kugou_id);
                activity.startActivity(intent);

                break;
            }

            case R.id.b2y: {
                // This default title is for the own page; other pages build it from the gender
                // label. Example: a sex of 1 tags the male icon, getGenderLabel returns "男" and
                // the 他 title is used; an untagged icon gives "" and falls to the 她 title.
                String title = "收到的评论";

                if (!mMineFragmentPresenter.isSelf()) {
                    String label = getGenderLabel();
                    if (TextUtils.isEmpty(label)) {
                        label = "";
                    }
                    if (label.contains("忽男忽女")) {
                        title = "ta收到的评论";
                    } else if (label.contains("男")) {
                        title = "他收到的评论";
                    } else {
                        title = "她收到的评论";
                    }
                }


                // The count comes from the last profile stored by onUserInfo, or from the empty
                // LoginUserInfo before one arrives.
                openListPage(SVMineCommentListFragment.class, title, userInfo.comments);

                EventLogger.logEvent("dk_mine_comment_click_success", mMineFragmentPresenter.getSelfState() + "");
                break;
            }

            case R.id.b2v: {
                // Same title rule as the comment tab, applied to the fans list.
                String title = "我的粉丝";

                if (!mMineFragmentPresenter.isSelf()) {
                    String label = getGenderLabel();
                    if (TextUtils.isEmpty(label)) {
                        label = "";
                    }
                    if (label.contains("忽男忽女")) {
                        title = "ta的粉丝";
                    } else if (label.contains("男")) {
                        title = "他的粉丝";
                    } else {
                        title = "她的粉丝";
                    }
                }
                openListPage(MineFansFollowFragment.class, title, userInfo.fans_num);

                EventLogger.logEvent("dk_mine_fans_click_success", mMineFragmentPresenter.getSelfState() + "");
                break;
            }

            case R.id.b2w: {

                // Same title rule, applied to the followed-users list.
                String title = "关注的人";

                if (!mMineFragmentPresenter.isSelf()) {
                    String label = getGenderLabel();
                    if (TextUtils.isEmpty(label)) {
                        label = "";
                    }
                    if (label.contains("忽男忽女")) {
                        title = "ta关注的人";
                    } else if (label.contains("男")) {
                        title = "他关注的人";
                    } else {
                        title = "她关注的人";
                    }
                }
                openListPage(SVMineFocusListFragment.class, title, userInfo.follow_num);

                EventLogger.logEvent("dk_mine_focus_click_success", mMineFragmentPresenter.getSelfState() + "");

                break;
            }

            case R.id.b2x: {
                // Same title rule, applied to the received-likes list.
                String title = "收到的点赞";

                if (!mMineFragmentPresenter.isSelf()) {
                    String label = getGenderLabel();
                    if (TextUtils.isEmpty(label)) {
                        label = "";
                    }
                    if (label.contains("忽男忽女")) {
                        title = "ta收到的点赞";
                    } else if (label.contains("男")) {
                        title = "他收到的点赞";
                    } else {
                        title = "她收到的点赞";
                    }
                }


                openListPage(SVMineLikeListFragment.class, title, userInfo.like_num);
                EventLogger.logEvent("dk_mine_praise_click_success", mMineFragmentPresenter.getSelfState() + "");

                break;
            }
            case R.id.sv_mine_settings:
                PageLauncher.openSettings(activity);
                break;
            case R.id.a7c: {
                if (activity != null) {
                    SVFragContainerFullActivity.startFullScreenFragment(activity, TaskCenterFragment.class, null);
                }
                break;
            }

            default:
                // Clicks without their own case, such as the login entrance, open the login page
                // only on the own page while logged out.
                if (mMineFragmentPresenter.isSelf() && LoginSession.getUserId() <= 0) {
                    PageNavigator.openLogin(getActivity());
                }
                break;
        }
    }


    private void openListPage(Class fragClazz, String title, int count) {
        // Opens nothing after onDestroy, or when the presenter's arguments are missing or have no
        // positive KEY_KG_ID.
        if (mMineFragmentPresenter == null) {
            return;
        }
        Bundle arguments = mMineFragmentPresenter.getArguments();

        if (arguments == null || arguments.getLong("KEY_KG_ID") <= 0) {
            return;
        }
        // LIST_COUNT is written into the Bundle from getArguments, and that Bundle goes to the
        // container activity with the fragment class and title.
        arguments.putInt("LIST_COUNT", count);
        SVFragContainerActivity.startFragmentWithTitle(getActivity(), fragClazz, title, arguments);
    }


    public void onEventMainThread(FollowStateEvent event) {
        if (event == null) {
            return;
        }
        LoginUserInfo userInfo = mMineFragmentPresenter.getUserInfo();
        // Events for other users are ignored; a match updates the cached is_follow so the next
        // button click takes the right branch.
        if (userInfo == null || userInfo.kugou_id != event.userId) {
            return;
        }
        // A followState of 1 means followed; any other value counts as not followed.
        userInfo.is_follow = event.followState == 1;

        setFollowState(event.followState == 1);
    }

    private String getGenderLabel() {
        // -1 stands for an untagged icon; only the two gender drawables tagged by the profile
        // handlers map to a label.
        int tag = -1;
        if (sex_image.getTag() != null) {
            tag = (int) sex_image.getTag();
        }
        if (R.drawable.ahb == tag) {
            return "男";
        }
        if (R.drawable.ahc == tag) {
            return "女";
        }
        return "";
    }

    /**
     * Wraps one counter tab: its clickable container view and the label and count text views
     * inside it.
     */
    static class MineTab {
        View itemView;
        TextView labelText;
        TextView countText;
        String label;
        int index;

        /**
         * Starts with the given label and an empty count until profile data arrives.
         */
        public MineTab(View view, String label, int index) {
            this.itemView = view;
            this.labelText = (TextView) view.findViewById(R.id.b2t);
            this.countText = (TextView) view.findViewById(R.id.b2z);
            this.label = label;
            setLabel(label);
            setCount("");
            this.index = index;
        }


        public void setLabel(String text) {
            this.labelText.setText(text);
        }

        public void setCount(String count) {
            this.countText.setText(count);
        }

        /**
         * The listener goes on the whole container, so onClick receives the container's id.
         */
        public void setClickListener(View.OnClickListener onClickListener) {
            this.itemView.setOnClickListener(onClickListener);
        }

    }

}
