/*
 * Lets the user choose the maximum recording length from tabs built from the presenter's time
 * limits. bindView attaches a SmartTabLayout to a ViewPager whose adapter only supplies the count
 * and the titles, and keeps the custom tab views in tabViews by position. A tab tap either accepts
 * the new limit and informs the presenter, or rejects it when the footage already recorded is
 * longer than that limit. In both cases the highlight is redrawn over all tabs.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class RecordTimeLimitPanel extends BaseDelegate<RecordContract.RecordPresenter> {
    /**
     * Holders indexed by tab position, created lazily in createTabView and read on each tab click
     * to redraw the selection.
     */
    private SparseArray<TabViewHolder> tabViews;
    public RecordTimeLimitPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        SmartTabLayout tabLayout = (SmartTabLayout) view.findViewById(R.id.a2z);
        final ViewPager viewPager = new ViewPager(getContext());
        viewPager.setCurrentItem(presenter.getSelectedIndex());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Count and titles are read from the presenter's list on each call rather than
                // copied here.
                return presenter.getTimeLimits().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title is the limit's getMax value turned into text, while the length check
                // on click compares against getMaxMs.
                return presenter.getTimeLimits().get(position).getMax() + "";
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                if (tabViews == null) {
                    tabViews = new SparseArray<>();
                }

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View tab = inflater.inflate(R.layout.s3, container, false);
                TabViewHolder holder = new TabViewHolder(tab);
                holder.titleView.setText(adapter.getPageTitle(position));
                // The initial highlight follows the presenter's selected index.
                holder.setSelected(position == presenter.getSelectedIndex());
                tabViews.put(position, holder);
                return holder.getRootView();
            }
        });


        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                SvRecordTimeLimit timeLimit = presenter.getTimeLimits().get(position);
                if (timeLimit != null) {
                    RecordSession session = presenter.getRecordSession();
                    if (session != null) {
                        // Example: with 20000 ms recorded and a limit whose getMaxMs is 15000, the
                        // tap is refused and a toast is shown. Position falls back to the current
                        // selection, so the highlight does not move.
                        boolean isOverDuration = session.getRecordedDuration() > timeLimit.getMaxMs();
                        if (isOverDuration) {
                            ToastUtils2.show(getContext(), "当前录制时长已超出选择的最大录制时长");
                            position = presenter.getSelectedIndex();
                        } else {
                            presenter.setTimeLimit(timeLimit);
                            presenter.selectIndex(position);
                            // On acceptance, the limit and the index are stored in the presenter
                            // before message 29 is posted.
                            presenter.postMessage(29, Message.obtain());
                        }
                    }
                }

                // Redraws every tab so that only the one at position is selected. When the limit
                // or the session is null, the clicked tab is highlighted without updating the
                // presenter. Every index must already have a holder in tabViews.
                for (int i = 0; i < presenter.getTimeLimits().size(); i++) {
                    if (position == i) {
                        tabViews.get(i).setSelected(true);
                    } else {
                        tabViews.get(i).setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Wraps one inflated tab layout and switches its selected look: the root's selected state, the
     * title colour and the indicator's visibility.
     */
    private static class TabViewHolder {
        public View root;
        public TextView titleView;
        public TextView subtitleView;
        public View indicatorView;

        public TabViewHolder(View root) {
            this.root = root;
            titleView = (TextView) root.findViewById(R.id.b3a);
            subtitleView = (TextView) root.findViewById(R.id.b3b);
            indicatorView = root.findViewById(R.id.awp);
        }

        public void setSelected(boolean selected) {
            root.setSelected(selected);
            titleView.setTextColor(root.getResources().getColor(selected ? R.color.uh : R.color.e2));
            indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public View getRootView() {
            return root;
        }
    }
}
