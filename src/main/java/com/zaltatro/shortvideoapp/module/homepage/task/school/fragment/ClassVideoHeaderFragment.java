/*
 * Builds a collapsing header page for one sub-category and hosts three VideoListFragment pages for
 * all, not yet learned and learned videos. onCreate reads the sub-category id, title, colors and
 * image from the arguments. onViewCreated uses them to style and fill the header, creates the
 * child pages, puts them in a ViewPager and binds custom tab views. Every child is given the same
 * callback, so each successful list load in any tab rewrites the gold count, the progress text and
 * bar, and the three tab counters. The callback uses views and tabHelper assigned in
 * onViewCreated, so it must not run before that method has finished.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.itemview.OpusItemHolder;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgTabHelper;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.ClassVideoListBean;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

public class ClassVideoHeaderFragment extends BaseFragment {
    private String bgColor, bgColorDark;
    private TextView goldText, progressCountText, actionText;
    private ProgressBar progressBar;
    private SVMsgTabHelper tabHelper;
    private ArrayList<VideoListFragment> fragments = new ArrayList<>();
    private int subCategoryId;
    private String title, imageUrl;
    /**
     * Tab captions indexed by pager position. Their order matches the types array in onViewCreated
     * and the counter indexes 0, 1 and 2 written by the callback.
     */
    public static final String[] TAB_TITLES = new String[]{"全部", "待学习", "已学习"};

    @Override
    public boolean shouldRefreshOnVisible() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        // With no arguments every field keeps its default of 0 or null, and onViewCreated then has
        // no color string to give Color.parseColor.
        Bundle data = getArguments();
        if (data != null) {
            subCategoryId = data.getInt(VideoListFragment.KEY_SUB_CATEGORY_ID);
            title = data.getString(VideoListFragment.KEY_SUB_CATEGORY_TITILE);
            bgColor = data.getString(VideoListFragment.KEY_BG_COLOR);
            bgColorDark = data.getString("TEXT_COLOR");
            imageUrl = data.getString(VideoListFragment.KEY_SUB_CATEGORY_IMG);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Shared by all three child pages, so it runs after every successful page load in any tab,
     * including load-more pages, and the latest response overwrites the header each time.
     */
    ResponseCallback<BaseResponse<ClassVideoListBean>> callback = new ResponseCallback<BaseResponse<ClassVideoListBean>>() {
        @Override
        public void onSuccess(BaseResponse<ClassVideoListBean> response) {
            goldText.setText(StringUtils2.formatCountSpannable(response.data.gold_count));
            progressCountText.setText(response.data.a_count + "/" + response.data.q_count);
            if (response.data.q_count > 0) {
                // The percentage is an integer and is truncated: a_count 3 and q_count 8 give 300
                // / 8 = 37. The else branch avoids dividing by zero when there are no questions.
                progressBar.setProgress(response.data.a_count * 100 / response.data.q_count);
            } else {
                progressBar.setProgress(0);
            }

            // The holders are read by valueAt index, and the three writes expect three tab holders
            // to exist, which is true only after tabHelper.bind has run in onViewCreated.
            SparseArray<OpusItemHolder> tabViews = tabHelper.getHolders();
            tabViews.valueAt(0).secondaryText.setText(String.valueOf(response.data.count));
            tabViews.valueAt(1).secondaryText.setText(String.valueOf(response.data.unfinish_count));
            tabViews.valueAt(2).secondaryText.setText(String.valueOf(response.data.finish_count));
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d0, container, false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View statusbar = view.findViewById(R.id.pj);
        int statusbarHeight = DeviceUtils.getStatusBarHeightFromWindow(getActivity());
        // Pads the placeholder by the window's status bar height so the header content starts
        // below the system bar.
        statusbar.setPadding(0, statusbarHeight, 0, 0);

        QMUITopBar topBar = view.findViewById(R.id.b7d);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the whole host activity, not only this fragment.
                activity.finish();
            }
        });

        QMUICollapsingTopBarLayout topBarLayout = view.findViewById(R.id.hx);
        topBarLayout.setTitle(title);
        // The collapsed scrim and the header background both use the argument color, so they
        // match. The string must be in a form Color.parseColor accepts, such as #RRGGBB or
        // #AARRGGBB.
        topBarLayout.setContentScrimColor(Color.parseColor(bgColor));
        topBarLayout.setCollapsedTitleTextColor(activity.getResources().getColor(R.color.e2));
        topBarLayout.setExpandedTitleColor(activity.getResources().getColor(R.color.a0c));
        view.findViewById(R.id.hy).setBackgroundColor(Color.parseColor(bgColor));

        FrescoImageLoader.loadUrl((SimpleDraweeView) view.findViewById(R.id.g2), imageUrl, 0, false);
        ((TextView) view.findViewById(R.id.dr)).setText(title);
        progressCountText = view.findViewById(R.id.vt);
        progressBar = view.findViewById(R.id.he);
        goldText = view.findViewById(R.id.hs);
        actionText = view.findViewById(R.id.b6q);
        // The prompt is drawn underlined, and tapping it opens the login page. It is shown only
        // while logged out (see onResume).
        actionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openLogin(activity);
            }
        });

        // One child page for each list type. Index i becomes pager position i, so this order must
        // stay in step with TAB_TITLES and with the counter indexes in the callback.
        int[] types = new int[]{VideoListFragment.TYPE_ALL, VideoListFragment.TYPE_UNLEARNING, VideoListFragment.TYPE_LEARNED};
        for (int i = 0; i < types.length; i++) {
            Bundle args = new Bundle();
            args.putInt(VideoListFragment.KEY_SUB_CATEGORY_ID, subCategoryId);
            args.putString(VideoListFragment.KEY_SUB_CATEGORY_TITILE, title);
            args.putString(VideoListFragment.KEY_SUB_CATEGORY_IMG, imageUrl);
            args.putString(VideoListFragment.KEY_BG_COLOR, bgColor);
            args.putString(VideoListFragment.KEY_BG_COLOR, bgColorDark);
            args.putString(VideoListFragment.KEY_SUB_CATEGORY_IMG, imageUrl);
            // The list type is the only argument that differs between the three child pages.
            args.putInt(VideoListFragment.KEY_VIDEO_LIST_TYPE, types[i]);
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(args);
            // Each child reports its successful responses back here, which is how the header
            // learns the counts.
            fragment.setCallback(callback);
            fragments.add(fragment);
        }
        ViewPager viewPager = view.findViewById(R.id.hm);
        // A limit of 2 with three pages keeps every page attached, so each child keeps its loaded
        // list while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new VideoPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }

            public int getCount() {
                // Fixed at three to match fragments and TAB_TITLES. Any larger count would make
                // fragments.get throw.
                return 3;
            }
        });
        SmartTabLayout tabLayout = view.findViewById(R.id.a8z);
        // Each tab inflates a holder that shows the page title as primary text. The secondary text
        // is left for the callback's counts. The tab that starts selected is the pager's current
        // item.
        tabHelper = new SVMsgTabHelper() {
            @Override
            public OpusItemHolder createTabView(ViewGroup parent, int position, PagerAdapter adapter, ViewPager vp) {
                View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.b2, parent, false);
                OpusItemHolder holder = new OpusItemHolder(tabView);
                holder.primaryText.setText(adapter.getPageTitle(position));
                holder.setSelectedState(position == vp.getCurrentItem());
                // -1 is MATCH_PARENT for both width and height, so each tab view fills its slot in
                // the tab strip.
                holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                return holder;
            }
        };
        tabHelper.bind(tabLayout, viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the header changes after returning from the login
        // page. When logged in, the progress count shows and the prompt hides. When logged out,
        // the count is made INVISIBLE, which keeps its space in the layout, and the prompt is
        // shown.
        if (LoginSession.isLoggedIn()) {
            progressCountText.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.GONE);
        } else {
            progressCountText.setVisibility(View.INVISIBLE);
            actionText.setVisibility(View.VISIBLE);
        }
    }
}
