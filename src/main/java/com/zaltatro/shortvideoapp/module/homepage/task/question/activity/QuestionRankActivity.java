/*
 * Hosts five question-rank pages in a ViewPager with a tab strip, and tints a background view to
 * match the selected page. Each page is a QuestionRankFragment whose rank type is its position
 * plus one, so position 0 maps to type 1 and position 4 to type 5. Page titles and background
 * colors come from arrays indexed by position. The start page from the intent is applied after a
 * short delay, and the back button closes the activity.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.itemview.OpusItemHolder;
import com.zaltatro.shortvideoapp.module.homepage.task.question.fragment.QuestionRankFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgTabHelper;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.rank.RankHeadAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.rank.RankTabAdapter;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class QuestionRankActivity extends BaseActivity implements View.OnClickListener {
    private View backgroundView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ay);
        backgroundView = findViewById(R.id.b6g);
        View backButton = bindClick(R.id.acp, this);
        // Moves the back button below the status bar through its top margin; the cast requires the
        // parent layout to supply margin layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        layoutParams.topMargin = DeviceUtils.getStatusBarHeightFromWindow(getActivity());
        backButton.setLayoutParams(layoutParams);
        StatusBarUtils.applyStatusBar(this);

        viewPager = findViewById(R.id.uz);
        viewPager.setAdapter(new VideoPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Rank types are one-based while pager positions are zero-based; the fragment
                // subtracts one again when indexing its color arrays.
                return new QuestionRankFragment(position + 1);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return RankTabAdapter.tabTitles[position];
            }

            @Override
            public int getCount() {
                // Must not exceed the lengths of tabTitles and lightBgColors, since both are
                // indexed by position.
                return 5;
            }
        });
        SmartTabLayout tabLayout = findViewById(R.id.a8z);
        new SVMsgTabHelper() {
            @Override
            public OpusItemHolder createTabView(ViewGroup parent, int position, PagerAdapter adapter, ViewPager viewPager) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in, parent, false);
                OpusItemHolder holder = new OpusItemHolder(view);
                holder.primaryText.setText(adapter.getPageTitle(position));
                holder.setSelectedState(position == viewPager.getCurrentItem());
                // Each tab is 70dp wide, but the last tab (position 4) is 90dp because it adds
                // 20dp of end padding. Its label keeps a 70dp area with a trailing gap after it.
                int width = DeviceUtils.dpToPx(QuestionRankActivity.this, 70.0F);
                if (position == 4) {
                    int paddingEnd = DeviceUtils.dpToPx(QuestionRankActivity.this, 20.0F);
                    width = DeviceUtils.dpToPx(QuestionRankActivity.this, 70.0F) + paddingEnd;
                    holder.itemView.setPadding(0, 0, paddingEnd, 0);
                }
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                return holder;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Chooses the color from the pager's current item rather than the position
                // argument.
                QuestionRankActivity.this.backgroundView.setBackgroundColor(Color.parseColor(RankHeadAdapter.lightBgColors[QuestionRankActivity.this.viewPager.getCurrentItem()]));
            }
        }.bind(tabLayout, viewPager);

        // Runs 150 ms after onCreate rather than immediately, and passing false switches pages
        // without a scroll animation. With no "init_page_num" extra it selects page 0.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int initPageNum = getIntent().getIntExtra("init_page_num", 0);
                viewPager.setCurrentItem(initPageNum, false);
            }
        }, 150);
        // Starts with the first page's color, which matches page 0 before any selection event
        // fires.
        backgroundView.setBackgroundColor(Color.parseColor(RankHeadAdapter.lightBgColors[0]));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.acp) {
            finish();
        }
    }
}
