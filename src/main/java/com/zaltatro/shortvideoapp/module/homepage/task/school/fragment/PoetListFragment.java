/*
 * Shows a poet-list page with a collapsing header that uses fixed colors and takes its name, cover
 * image and poem count from the data loaded by its child pages. onViewCreated styles the header,
 * creates three ClassPoetListFragment pages for all, not yet learned and learned items, puts them
 * in a ViewPager and binds custom tab views. Each child gets the shared callback, and every
 * successful load rewrites the title, cover, count line and the three tab counters. Until a child
 * has loaded, the header has no title or cover. The callback uses fields assigned in
 * onViewCreated.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.itemview.OpusItemHolder;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgTabHelper;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.ClassPoetListBean;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

public class PoetListFragment extends BaseFragment {
    /**
     * Fixed header colors in #AARRGGBB form for Color.parseColor. The scrim color also fills the
     * header background.
     */
    private String scrimColor = "#FFFF7158";
    private String darkColor = "#FFA74F40";
    private SimpleDraweeView coverImage;
    private TextView titleText, countText;
    private SVMsgTabHelper tabHelper;
    private ArrayList<ClassPoetListFragment> fragments = new ArrayList<>();
    /**
     * Kept as a field because the title is set later by the callback, not in onViewCreated.
     */
    QMUICollapsingTopBarLayout topBarLayout;
    public static final String[] TAB_TITLES = new String[]{"全部", "待学习", "已学习"};
    /**
     * Run by each child page after a successful load, so the header and counters show whichever
     * tab's response arrived last.
     */
    ResponseCallback<BaseResponse<ClassPoetListBean>> callback = new ResponseCallback<BaseResponse<ClassPoetListBean>>() {

        @Override
        public void onSuccess(BaseResponse<ClassPoetListBean> response) {
            topBarLayout.setTitle(response.data.name);
            titleText.setText(response.data.name);
            FrescoImageLoader.loadUrl(coverImage, response.data.pic_url, 0, false);
            // The total count fills both this caption and the first tab's counter below.
            countText.setText("共" + response.data.count + "首诗");
            // The holders are read by valueAt index and the writes expect three tab holders, which
            // exist only after tabHelper.bind in onViewCreated.
            SparseArray<OpusItemHolder> tabViews = tabHelper.getHolders();
            tabViews.valueAt(0).secondaryText.setText(String.valueOf(response.data.count));
            tabViews.valueAt(1).secondaryText.setText(String.valueOf(response.data.unfinish_count));
            tabViews.valueAt(2).secondaryText.setText(String.valueOf(response.data.finish_count));
        }
    };

    @Override
    public boolean shouldRefreshOnVisible() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cx, container, false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View statusbar = view.findViewById(R.id.pj);
        int statusbarHeight = DeviceUtils.getStatusBarHeightFromWindow(getActivity());
        // Pads the placeholder by the status bar height so the header sits below the system bar.
        statusbar.setPadding(0, statusbarHeight, 0, 0);

        QMUITopBar topBar = view.findViewById(R.id.b7d);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the whole host activity.
                activity.finish();
            }
        });
        topBarLayout = view.findViewById(R.id.hx);
        topBarLayout.setContentScrimColor(Color.parseColor(scrimColor));
        topBarLayout.setCollapsedTitleTextColor(activity.getResources().getColor(R.color.e2));
        topBarLayout.setExpandedTitleColor(activity.getResources().getColor(R.color.a0c));
        view.findViewById(R.id.hy).setBackgroundColor(Color.parseColor(scrimColor));

        coverImage = view.findViewById(R.id.g2);
        titleText = view.findViewById(R.id.dr);
        countText = view.findViewById(R.id.i8);

        // Reuses VideoListFragment's type constants. Only the color key and list type go into each
        // child's arguments, so no sub-category id, title or image is passed.
        int[] types = new int[]{VideoListFragment.TYPE_ALL, VideoListFragment.TYPE_UNLEARNING, VideoListFragment.TYPE_LEARNED};
        for (int i = 0; i < types.length; i++) {
            Bundle args = new Bundle();
            args.putString(VideoListFragment.KEY_BG_COLOR, scrimColor);
            args.putString(VideoListFragment.KEY_BG_COLOR, darkColor);
            args.putInt(VideoListFragment.KEY_VIDEO_LIST_TYPE, types[i]);
            ClassPoetListFragment fragment = new ClassPoetListFragment();
            fragment.setArguments(args);
            // Every child reports its responses to the shared callback, which fills this header.
            fragment.setCallback(callback);
            fragments.add(fragment);
        }
        ViewPager viewPager = view.findViewById(R.id.hm);
        // With three pages, a limit of 2 keeps all of them attached, so switching tabs does not
        // reload them.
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
                // Fixed at three to match fragments and TAB_TITLES.
                return 3;
            }
        });
        SmartTabLayout tabLayout = view.findViewById(R.id.a8z);
        // The tab view shows the title as primary text and leaves the secondary text for the
        // callback's counts. Its selected state starts from the pager's current item.
        tabHelper = new SVMsgTabHelper() {
            @Override
            public OpusItemHolder createTabView(ViewGroup parent, int position, PagerAdapter adapter, ViewPager vp) {
                View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.b2, parent, false);
                OpusItemHolder holder = new OpusItemHolder(tabView);
                holder.primaryText.setText(adapter.getPageTitle(position));
                holder.setSelectedState(position == vp.getCurrentItem());
                // -1 is MATCH_PARENT, so each tab fills its slot in the strip.
                holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                return holder;
            }
        };
        tabHelper.bind(tabLayout, viewPager);
    }
}
