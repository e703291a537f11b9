/*
 * Hosts a pager of fragments built from the single-player classify list and routes events between
 * those pages, its own controls and a PresenterHost. onEvent first gives each event to
 * handleEvent, which handles back (101), tab switching (114) and the seek bar show/update/hide
 * events (508–510). Only 101 and 114 count as consumed, so all other events, including 508–510,
 * also reach playerHost. onBackPressed sends event 111 to the host while the "first exit"
 * preference is still true, instead of leaving. It only finishes once SwipeHintPresenter has
 * cleared that preference.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.widget.CustomViewPager;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.common.host.PresenterHost;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.HomeFlags;
import com.zaltatro.shortvideoapp.module.homepage.home.HomeTabFactory;

import java.util.List;

public class PlayerActivity extends BaseActivity implements HostProvider {

    private PlayerPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private int currentIndex = 0;
    private long durationMs;
    private TextView durationView;
    private TextView positionView;
    private SeekBar seekBar;
    private Host playerHost;

    private List<FragClassifyEntity> classifyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.ro);
        StatusBarUtils.applyStatusBar(this);
        classifyList = HomeTabFactory.getSinglePlayerClassifies();
        // The classify with id 14 gets its fragment arguments here, before initViews attaches the
        // adapter, because getItem later reads and extends each entity's bundle.
        FragClassifyEntity entity = HomeTabFactory.findClassifyById(classifyList, 14);
        if (entity != null) {
            entity.setBundle(SVMineHomeNestScrollFragment.createArguments(0L, 3));
        }
        initViews();
        // Created after initViews, so onEvent's null check on playerHost drops events that arrive
        // before this point; isReady turns false once the activity is invalid.
        playerHost = new PresenterHost(this) {
            @Override
            public boolean isReady() {
                return !PlayerActivity.this.isActivityInvalid();
            }
        };
    }

    @Override
    protected boolean shouldSetupSlidingMenu() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeFlags.enabled = false;
    }

    @Override
    public void onLoginEvent() {
        super.onLoginEvent();
    }

    private void initViews() {
        pagerAdapter = new PlayerPagerAdapter(this.getSupportFragmentManager());
        viewPager = (CustomViewPager) findView(R.id.b4j);
        // Keeps one page on each side of the current page alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The sliding menu is only enabled while the first page is showing; any other page
                // turns it off.
                if (position != 0) {
                    setSlidingEnabled(false);
                } else {
                    setSlidingEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        durationView = (TextView) findViewById(R.id.yr);
        positionView = (TextView) findViewById(R.id.ys);
        seekBar = (SeekBar) findViewById(R.id.xq);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the SeekBar's own handling.
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is treated as a percentage of durationMs, giving seconds: with
                // durationMs 90000 and progress 50, 90000*50/100/1000 = 45 is formatted.
                // Multiplying before dividing keeps long precision.
                positionView.setText(DeviceUtils.formatDuration(durationMs * progress / 100 / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void finishOnOpened() {
        super.finishOnOpened();
    }

    @Override
    public Host getHost() {
        return playerHost;
    }

    @Override
    public void onEvent(int what, Bundle bundle) {
        if (playerHost != null) {
            if (!handleEvent(what, bundle)) {
                playerHost.onEvent(what, bundle);
            }

        }
    }

    /**
     * Returns true only for 101 and 114. The seek bar events update the controls here but still
     * return false, so onEvent forwards them to playerHost as well.
     */
    private boolean handleEvent(int what, Bundle bundle) {
        if (what == 101) {
            onBackPressed();
            return true;
        }
        if (what == 114) {//切换Fragment
            // Reads the target page from "extra_key_int" and falls back to page 0 when the key is
            // absent.
            int tabIndex = bundle.getInt("extra_key_int", 0);
            viewPager.setCurrentItem(tabIndex);
            return true;
        }
        if (what == 508) {
            seekBar.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            positionView.setVisibility(View.VISIBLE);
            // Cancels a hide scheduled by an earlier 510, so controls just shown are not hidden
            // 300 ms later.
            seekBar.removeCallbacks(hideControlsTask);
            durationMs = bundle.getLong("seek_bar_duration");
            long position = bundle.getLong("seek_bar_pos");
            // The long position is cast to int and used unchanged as progress, which
            // onProgressChanged reads as hundredths of durationMs.
            seekBar.setProgress((int) position);
            // Shown as "/" plus the duration in whole seconds, for example 90000 ms becomes the
            // formatted value of 90.
            durationView.setText("/" + DeviceUtils.formatDuration(durationMs / 1000));

        } else if (what == 509) {
            seekBar.removeCallbacks(hideControlsTask);
            long position = bundle.getLong("seek_bar_pos");
            seekBar.setProgress((int) position);
        } else if (what == 510) {
            long position = bundle.getLong("seek_bar_pos");
            seekBar.setProgress((int) position);
            // Hides the controls 300 ms after 510 unless a later 508 or 509 cancels the task
            // first.
            seekBar.postDelayed(hideControlsTask, 300);
        }
        return false;
    }

    /**
     * Posted and removed on seekBar, so the removeCallbacks calls in handleEvent cancel exactly
     * this task.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            seekBar.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        // The preference defaults to true. SwipeHintPresenter sets it to false when it shows the
        // hint, after which back finishes normally.
        boolean isFirst = PrefsHelper.getBoolean("is_first_exit_short_video", true);
        if (playerHost != null && isFirst) {
            playerHost.onEvent(111, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds one fragment per entry of classifyList, which onCreate fills before initViews creates
     * this adapter.
     */
    private class PlayerPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PlayerPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity entity = classifyList.get(position);
            Bundle bundle = entity.getBundle();
            // The bundle belongs to the entity and is passed as the fragment's arguments, with the
            // page position added under "fragment_index".
            bundle.putInt("fragment_index", position);
            Fragment item = Fragment.instantiate(getActivity(), entity.getFragClass().getName(), bundle);
            return item;
        }

        @Override
        public int getCount() {
            return classifyList.size();
        }
    }

}
