/*
 * Builds the study-center home: a user header, a four-column and a two-column category grid, a
 * horizontal recently-studied list, a cover entry and a rank row. onViewCreated binds views and
 * click handlers once. onRetry first fills the header from LoginSession, then fetches
 * getUserSchoolInfo, pushes its lists into the three adapters and shows content. onRetry runs on
 * every resume and whenever the fragment becomes visible after its views exist; the visible path
 * also submits a school-home exposure event. Taps on the avatar, nickname and login view open the
 * login page only when nobody is logged in.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseLoadingFragment;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.homepage.task.school.adapter.ColorCategoryAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.school.adapter.PlainCategoryAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.school.adapter.RecentCategoryAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.ClassCategoryListBean;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

public class StudyCenterFragment extends BaseLoadingFragment implements View.OnClickListener {

    private RecyclerView categoryRecycler;
    private PlainCategoryAdapter plainAdapter;
    private ColorCategoryAdapter colorAdapter;
    private RecyclerView subjectRecycler;
    private SimpleDraweeView avatarView;
    private TextView nickNameView;
    private TextView goldView;
    private TextView awardView;
    private View loginView;
    private SimpleDraweeView coverImage;
    private TextView coverTitle;
    private View recentSection;
    private TextView recentTitle;
    private RecentCategoryAdapter recentAdapter;
    private RecyclerView recentRecycler;
    private View rankSection;
    private TextView rankView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cw, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View contentView = v.findViewById(com.umeng.umzid.R.id.content);
        // Pads the content down by the status bar height.
        contentView.setPadding(0, DeviceUtils.getStatusBarHeightFromWindow(getActivity()), 0, 0);

        categoryRecycler = (RecyclerView) v.findViewById(R.id.pq);
        // Four columns, filled with study_result by onRetry.
        categoryRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        plainAdapter = new PlainCategoryAdapter();
        categoryRecycler.setAdapter(plainAdapter);

        subjectRecycler = v.findViewById(R.id.hd);
        // Two columns, filled with the response's list by onRetry.
        subjectRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        colorAdapter = new ColorCategoryAdapter();
        subjectRecycler.setAdapter(colorAdapter);

        goldView = v.findViewById(R.id.hs);
        awardView = v.findViewById(R.id.qh);
        awardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go to the honor page for their own user id field; others are
                // sent to login.
                if (LoginSession.isLoggedIn()) {
                    PageNavigator.openHonor(activity, LoginSession.getUserInfo().kugou_id);
                } else {
                    PageNavigator.openLogin(activity);
                }
            }
        });
        avatarView = v.findViewById(R.id.b84);
        // Avatar, nickname and login view all use onClick below.
        avatarView.setOnClickListener(this);
        nickNameView = v.findViewById(R.id.b89);
        nickNameView.setOnClickListener(this);
        loginView = v.findViewById(R.id.b6q);
        loginView.setOnClickListener(this);

        v.findViewById(R.id.m4);
        coverImage = (SimpleDraweeView) v.findViewById(R.id.m2);
        coverTitle = (TextView) v.findViewById(R.id.m1);
        recentSection = v.findViewById(R.id.xs);
        recentTitle = (TextView) v.findViewById(R.id.xt);
        recentRecycler = (RecyclerView) v.findViewById(R.id.xr);
        // Asks ancestor views not to intercept touch events, so horizontal swipes reach this list.
        recentRecycler.requestDisallowInterceptTouchEvent(true);
        recentRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recentAdapter = new RecentCategoryAdapter();
        recentRecycler.setAdapter(recentAdapter);

        rankSection = v.findViewById(R.id.xf);
        rankView = v.findViewById(R.id.b6v);
        // Opens the activity web page whose URL comes from AgreementUrls.
        v.findViewById(R.id.b6y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openWebPage(activity, AgreementUrls.getActivityUrl());
            }
        });
        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rank row opens the message tab at index 0.
                PageNavigator.openMessageTab(activity, 0);
            }
        });
        v.findViewById(R.id.m0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerLauncher.startTaskFragment(activity);
                // The click event carries a fixed svar2 label.
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.schoolExtendClick).setSvar2("唐诗"));
            }
        });
    }

    @Override
    protected void onRetry() {
        // The header is filled from the cached session before the request, so it updates even if
        // the request fails. Logged-out hides both the recent and the rank sections; logged-in
        // shows rank and leaves the recent section to the response.
        if (LoginSession.isLoggedIn()) {
            nickNameView.setText(LoginSession.getUserInfo().nick_name);
            FrescoImageLoader.loadUrl(avatarView, LoginSession.getUserInfo().img, R.drawable.zk, true);
            awardView.setText(LoginSession.getUserInfo().award_cert_num + "奖状");
            goldView.setText(String.valueOf(LoginSession.getUserInfo().total_gold_num));
            loginView.setVisibility(View.GONE);
            rankSection.setVisibility(View.VISIBLE);
        } else {
            avatarView.setActualImageResource(R.drawable.zk);
            nickNameView.setText("未登录");
            goldView.setText(String.valueOf(0));
            awardView.setText("奖状");
            loginView.setVisibility(View.VISIBLE);
            recentSection.setVisibility(View.GONE);
            rankSection.setVisibility(View.GONE);
        }
        ServiceLocator.getApi().getUserSchoolInfo().enqueue(new ResponseCallback<BaseResponse<ClassCategoryListBean>>() {
            @Override
            public void onSuccess(BaseResponse<ClassCategoryListBean> response) {
                // setItems replaces the lists, so a repeated onRetry shows the server lists once.
                plainAdapter.setItems(response.data.study_result);
                colorAdapter.setItems(response.data.list);

                // The title includes the entry count; three recent entries put 3 in its
                // parentheses.
                if (response.data.second_result.size() > 0) {
                    recentTitle.setText("我最近学习过（" + response.data.second_result.size() + "）");
                    recentAdapter.setItems(response.data.second_result);
                    recentSection.setVisibility(View.VISIBLE);
                } else {
                    recentSection.setVisibility(View.GONE);
                }

                // The cover section uses only the first expand_list entry. An empty list leaves
                // the cover as it was.
                if (!response.data.expand_list.isEmpty()) {
                    VideoCategoryBean expandBean = response.data.expand_list.get(0);
                    FrescoImageLoader.loadUrl(coverImage, expandBean.pic_url, 0, false);
                    coverTitle.setText("共" + expandBean.count + "首诗词");
                }

                // A positive rank such as 12 shows "12名" with a trailing icon; zero or a negative
                // rank shows the unranked text and clears the icon.
                if (response.data.rank > 0) {
                    rankView.setText(response.data.rank + "名");
                    rankView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.vf, 0);
                } else {
                    rankView.setText("未上榜");
                    rankView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                showContent();
            }

            @Override
            public void showError(int errCode, String errorMsg) {
                // Only the error page changes; the header set before the request stays.
                StudyCenterFragment.this.showError(errorMsg);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewAvailable keeps this from touching views before onViewCreated has bound them; the
        // visibility hint can arrive earlier.
        if (isVisibleToUser && viewAvailable) {
            onRetry();
            // The exposure event is sent only on this visible path, never from onResume.
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.schoolHomeExpose));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming reloads as well, independently of the visibility hint.
        onRetry();
    }

    @Override
    public void onClick(View v) {
        // Logged-in taps do nothing.
        if (!LoginSession.isLoggedIn()) {
            PageNavigator.openLogin(activity);
        }
    }
}
