/*
 * Drives the normal recording mode of the recorder screen. bindViews wires the buttons, the filter
 * pager, the speed radio group and the time-limit selector to the controller, and it expects every
 * view field to be set first. refreshRecordState recomputes which buttons are enabled from the
 * session's segments, its recorded duration and the recording state, and shows or hides the chrome
 * through updateBottomViews. The delete flow spans two calls: showDeleteMask detaches the click
 * listeners and animates a mask over the last segment on the progress bar, then onAnimationEnd
 * refreshes state and reattaches them. skipScrollEvent is shared between bindViews and the pager
 * callbacks so that the initial programmatic page change is not reported.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.click.ClickGuard;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.shortvideo.adapter.BeautyPagerAdapter;
import com.zaltatro.fanxing.shortvideo.adapter.TimeLimitAdapter;
import com.zaltatro.fanxing.shortvideo.controller.BaseSubFunc;
import com.zaltatro.fanxing.shortvideo.controller.RecordLimitProvider;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoSession;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.utils.RecordHelper;
import com.zaltatro.fanxing.shortvideo.widget.RecordImageView;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.fanxing.shortvideo.widget.RecorderMenuItem;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.SvAutoLocateHorizontalView;
import com.zaltatro.fanxing.shortvideo.widget.SvFocusingEfficiencyView;
import com.zaltatro.fanxing.shortvideo.widget.anim.RecordMaskAnimator;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.widget.ScrollableViewpager;
import com.zaltatro.shortvideoapp.module.cutmuisc.event.MusicLimitChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * @description 正常录制模式时的相关控制
 */
public class NormalModeSubFuncImpl extends BaseSubFunc
        implements View.OnClickListener, ViewPager.OnPageChangeListener,
        Animation.AnimationListener, RadioGroup.OnCheckedChangeListener {

    private View djView;
    private View clipMusicView;//裁剪音乐按钮
    private RecorderMenuItem effectButton;
    private CheckBox djCheckBox;//dj音效按钮的复选框
    private RecorderMenuItem reverseButton;
    private TextView deleteButton;
    private View secondaryRecordButton;
    private RecordImageView recordButton;
    private View nextButton;
    private View cutButton;
    private RecordProgressView timeLimitView;//进度条
    private GLSurfaceView glView;
    private ImageView flashView;
    private View topBar;
    private View panelTop;
    private View bottomBar;
    private SvFocusingEfficiencyView efficiencyView;//对焦效果
    private ScrollableViewpager viewPager;
    private View indicatorView;
    private View indicatorParent;
    private RadioGroup speedGroup;
    private TextView pageTitleText;//美颜标题
    private View bottomView;

    private View maskView;
    private ObjectAnimator indicatorAnimator;
    private RecordingLayout recordingLayout;
    private View limitContainer;
    private SvAutoLocateHorizontalView locateView;
    private TextView limitText;

    private View multiShowView;//合拍按钮
    private RecordMaskAnimator maskAnimator;
    private SharedPreferences prefs;
    private RecordHelper recordHelper;
    private Dialog exitDialog;//退出dialog

    /**
     * Bound to the record button through maskAnimator both when the delete mask starts and when
     * its animation ends.
     */
    private View.OnTouchListener touchListener;
    private TimeLimitAdapter limitAdapter;//时间控件adapter
    /**
     * Set true just before bindViews calls setCurrentItem. The next onPageScrolled then only
     * clears it instead of forwarding a scroll to the controller, and an idle scroll state also
     * clears it.
     */
    private boolean skipScrollEvent;//是否跳过
    /**
     * While false, onPageScrollStateChanged leaves the filter title's visibility unchanged.
     */
    private boolean pageScrolling;
    /**
     * Radio id of the last selected speed, passed to animateIndicator so the indicator slides
     * under that button.
     */
    private int checkedSpeedId;//录制速度
    private AnimationSet maskAnimationSet;
    private PageListener pageListener;
    private LinearLayout lyricView;
    private CheckBox krcCheckBox;//歌词


    @Override
    public void bindViews() {
        flashView.setOnClickListener(this);
        djView.setOnClickListener(this);
        clipMusicView.setClickable(true);
        clipMusicView.setOnClickListener(this);
        // The clip-music view is hidden only when the session has no music; otherwise it keeps its
        // layout visibility.
        if (!getController().getSession().hasMusic()) {
            clipMusicView.setVisibility(View.GONE);
        }

        effectButton.setClickable(true);
        effectButton.setOnClickListener(this);

        reverseButton.setClickable(true);
        reverseButton.setOnClickListener(this);

        deleteButton.setClickable(true);
        deleteButton.setOnClickListener(this);

        secondaryRecordButton.setClickable(true);
        secondaryRecordButton.setOnClickListener(this);

        recordButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        lyricView.setOnClickListener(this);


        viewPager.setAdapter(new BeautyPagerAdapter(getController().getFilterProvider(),
                getController().getContext()));

        // Must be set before setCurrentItem, so the scroll callback that follows the initial page
        // jump is swallowed rather than sent to onFilterScrolled.
        skipScrollEvent = true;
        viewPager.setCurrentItem(getController().getFilterProvider().getCurrentIndex());
        // The listener is attached after the initial page is set, so onPageSelected does not run
        // for the restored filter index.
        viewPager.setOnPageChangeListener(this);
        getController().setSurfaceView(glView);

        speedGroup.setOnCheckedChangeListener(this);
        // Called by hand so the controller's speed and the indicator match whichever radio button
        // the layout already checks. If none is checked, the id matches no branch and the speed is
        // left unchanged. This call also logs the speed statistics event.
        onCheckedChanged(speedGroup, speedGroup.getCheckedRadioButtonId());

        setupTimeLimit();

        efficiencyView.setVisibility(View.VISIBLE);

        recordButton.requestFocus();
    }

    /**
     * 时间控件的初始化
     */
    private void setupTimeLimit() {
        if (getController().getSession().isMultiShowMode()) {
            multiShowView.setVisibility(View.GONE);//合拍按钮
        }
        // The controller itself serves as the limit provider, so the limit and index set here are
        // read back through getController elsewhere.
        final RecordLimitProvider limitProvider = getController();
        limitAdapter = new TimeLimitAdapter();
        limitAdapter.setData(limitProvider.getTimeLimits());
        int mCurrentLocateIndex = limitProvider.getLimitIndex();
        locateView.setInitPos(mCurrentLocateIndex);
        // The selector is configured to show 5 items, independent of how many limits the adapter
        // holds.
        locateView.setItemCount(5);
        locateView.setAdapter(limitAdapter);
        limitAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FxLogger.debug("ISubFunc", "onItemClick: " + position);
                // A tap only moves the selector. Checking and applying the new limit happens in
                // the selected-position listener below.
                locateView.moveToPosition(position);
            }
        });

        timeLimitView.setMinDuration(limitProvider.getMinDuration());//最小时间
        timeLimitView.setMaxMls(limitProvider.getMaxDuration());

        // Publishes the starting limit once, so listeners begin with the current value before any
        // change is made.
        EventBus.getDefault().post(new MusicLimitChangedEvent(limitProvider.getTimeLimit()));
        locateView.setOnSelectedPositionChangedListener(new SvAutoLocateHorizontalView.OnSelectedPositionChangedListener(){
            @Override
            public void selectedPositionChanged(int pos) {
                FxLogger.debug("ISubFunc", "selectedPositionChanged: " + pos);
                boolean isOverMinLimit = false;//是否超出选择的最大录制时长
                // Re-read on every change so that a rejected choice snaps back to the most
                // recently accepted index, not the one from setup time.
                int mCurrentLocateIndex = limitProvider.getLimitIndex();
                SvRecordTimeLimit limit = (SvRecordTimeLimit) limitAdapter
                        .getItemAt(pos);
                // A null limit or a null session leaves everything unchanged, and the selector
                // stays wherever it was moved.
                if (limit != null) {
                    RecordSession session = getController().getSession();
                    if (session != null) {
                        // For example, with 16000 ms already recorded, a limit whose max is 15000
                        // is rejected: the selector moves back and a toast is shown. A duration
                        // exactly equal to the max is accepted, because the test is strictly
                        // greater.
                        if (session.getRecordedDuration() > limit.getMaxMs()) {//如果录制的时长比最大时长值大
                            isOverMinLimit = true;
                        }
                        if (isOverMinLimit) {//如果录制的时长超过最大时长限制
                            locateView.moveToPosition(mCurrentLocateIndex);
                            ToastUtils.show(getController().getContext(), "\u5f53\u524d\u5f55\u5236\u65f6\u957f\u5df2\u8d85\u51fa\u9009\u62e9\u7684\u6700\u5927\u5f55\u5236\u65f6\u957f");
                        } else {
                            // The limit is stored before the min and max durations are read back,
                            // so the progress bar gets the new bounds. refreshRecordState then
                            // re-evaluates the cut button against the new minimum.
                            limitProvider.setTimeLimit(limit);
                            mCurrentLocateIndex = pos;
                            limitProvider.setLimitIndex(mCurrentLocateIndex);
                            timeLimitView.setMinDuration(limitProvider
                                    .getMinDuration());
                            timeLimitView.setMaxMls(limitProvider
                                    .getMaxDuration());
                            refreshRecordState();
                            EventBus.getDefault().post(new MusicLimitChangedEvent(limit));
                        }
                    }

                }
            }
        });

        if (limitProvider.isLimitAdjustable()) {//是否可以调节时长
            limitContainer.setVisibility(View.VISIBLE);
            // Integer division drops the remainder: both 15000 and 15999 ms display as "15s".
            limitText.setText(limitProvider.getMaxDuration() / 1000 + "s");
        } else {
            limitContainer.setVisibility(View.GONE);
        }

    }


    @Override
    public void onInitAction() {

    }

    @Override
    public void onStartAction() {

    }

    @Override
    public void onPauseAction() {

    }

    @Override
    public void refreshSession() {
        // Rebinds the progress bar to the session, which may be a new object, and enables reverse
        // only while segments exist.
        timeLimitView.setSession(getController().getSession());
        reverseButton.setEnable(getController().hasSegments());
    }

    @Override
    public void onResumeAction() {
        if (pageListener != null) {
            pageListener.onResume();
        }
        // The same playback update is made before switching cameras.
        getController().updateMusicPlayback(-1, 0.0F);
    }

    @Override
    public void onDestroyAction() {
        super.onDestroyAction();
        if (indicatorAnimator != null) {
            // Stops the indicator slide so it does not keep animating a view of a destroyed
            // screen.
            indicatorAnimator.cancel();
        }
        if (exitDialog != null) {
            // exitDialog stays set after its first showing, so this dismisses the exit
            // confirmation if it is still open when the screen goes away.
            exitDialog.dismiss();
        }
        if (recordHelper!=null)
        recordHelper.release();
    }

    @Override
    public void onStopAction() {

    }

    /**
     * False when there is no controller or a recording is in progress; the record-button path in
     * onClick uses it to ignore taps during recording.
     */
    private boolean canRecord() {
        return getController() != null && !getController().isRecording();
    }

    private void refreshRecordState() {
        RecordSession session = getController().getSession();

        // In multi-show mode the progress bar's maximum is replaced by the session's multi-show
        // limit, narrowed to int, but only when the two differ.
        if (session.isMultiShowMode() && timeLimitView.getMaxMls() != session.getMultiShowRecordLimit()) {
            timeLimitView.setMaxMls((int) session.getMultiShowRecordLimit());
        }

        // The layout listener removes itself on its first callback, so each refresh adds at most
        // one callback for the next layout pass.
        reverseButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (prefs != null && !prefs.getBoolean("fx_reverse_guide_shown", false)) {

                }

                reverseButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Null-safe: a missing or empty segment list counts as no segments.
        boolean hasSegment = getController().getSession().getFileSegments() != null && !getController().getSession().getFileSegments().isEmpty();
        boolean isRecording = getController().isRecording();
        // Next is usable only when at least one segment exists and recording is not in progress.
        if (hasSegment && !isRecording) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // Music clipping is allowed only before the first segment is recorded.
        clipMusicView.setEnabled(!hasSegment);

        // Strictly greater: with a 2000 ms minimum, 3000 ms recorded enables cut (given segments
        // and no recording), while exactly 2000 ms keeps it disabled.
        boolean beyondExpectedTime = getController().getSession().getRecordedDuration() > getController().getMinDuration();//录制时长是否超过最小时间
        if (hasSegment && !isRecording && beyondExpectedTime) {
            cutButton.setEnabled(true);
        } else {
            cutButton.setEnabled(false);
        }

        // Redraws the progress bar only while this sub-function is the controller's current one.
        if (timeLimitView != null && getController().getCurrentSubFunc() == this) {
            timeLimitView.invalidate();
        }

        FxLogger.debug("ISubFunc", "isRecording " + getController().isRecording());
        // The surrounding controls are shown when not recording and hidden while recording.
        updateBottomViews(session, getController().isRecording() ? false : true);

        reverseButton.setEnable(getController().hasSegments());

    }

    /**
     * 底部按钮的状态切换
     */
    private void updateBottomViews(RecordSession session, boolean isShow) {
        if (isShow) {
            flashView.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            panelTop.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            speedGroup.setVisibility(View.VISIBLE);

            bottomBar.setVisibility(View.VISIBLE);

            // DJ and multi-show buttons follow the feature config. Multi-show mode then hides the
            // multi-show button even when the feature is enabled.
            if (!RecordFeatureConfig.getInstance().isDjHidden()) {
                djView.setVisibility(View.VISIBLE);
            } else {
                djView.setVisibility(View.GONE);
            }

            if (RecordFeatureConfig.getInstance().isMultiShowEnabled()) {
                multiShowView.setVisibility(View.VISIBLE);
            } else {
                multiShowView.setVisibility(View.GONE);
            }
            if (session.isMultiShowMode()) {
                multiShowView.setVisibility(View.GONE);
            }

            // Resets the recording layout each time the controls are shown again.
            recordingLayout.reset();

            // Both record buttons share one enabled state, taken from the controller.
            if (getController().isRecordEnabled()) {
                FxLogger.info("ISubFunc", "mBottomStartRecordIgv enable");
                recordButton.setEnabled(true);
                secondaryRecordButton.setEnabled(true);
            } else {
                FxLogger.debug("ISubFunc", "mBottomStartRecordIgv disable");
                recordButton.setEnabled(false);
                secondaryRecordButton.setEnabled(false);

            }
        } else {
            // Hiding leaves the record buttons' enabled state and the recording layout as they
            // were.
            djView.setVisibility(View.GONE);
            flashView.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            panelTop.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            speedGroup.setVisibility(View.GONE);
            multiShowView.setVisibility(View.GONE);

            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // The clip-music view is matched by reference and every other view by id. Most branches go
        // through ClickGuard.canClick, while the av3 and av_ toggles act on every click.
        if (v == clipMusicView) {
            if (ClickGuard.canClick()) {
                StatisticsUtil.onEvent("dk_recorder_clip_music_click");
                getController().showPanel(8);
            }
        } else if (v.getId() == R.id.av2) {
            if (ClickGuard.canClick()) {
                getController().updateMusicPlayback(-1, 0.0F);
                getController().switchCamera();
                StatisticsUtil.onEvent("dk_record_tab_switch");
            }
        } else if (v.getId() == R.id.av5) {
            if (ClickGuard.canClick()) {
                getController().showPanel(1);
                StatisticsUtil.onEvent("dk_record_tab_filter");
            }
        } else if (v.getId() == R.id.avr) {
            if (ClickGuard.canClick()) {
                getController().saveRecord();
                StatisticsUtil.onEvent("dk_record_tab_save");
            }
        } else if (v.getId() == R.id.av8) {
            if (ClickGuard.canClick()) {
                // When recording is disabled, a toast is shown instead of opening the panel.
                if (!getController().isRecordEnabled()) {
                    ToastUtils.show(getController().getContext(), "\u6682\u4e0d\u53ef\u5f55");
                } else {
                    getController().showPanel(3);
                    StatisticsUtil.onEvent("dk_record_tab_downcount");
                }
            }
        } else if (v.getId() == R.id.avp) {
            if (ClickGuard.canClick()) {
                getController().deleteSegment(false);
                StatisticsUtil.onEvent("dk_record_tab_delete");
            }
        } else if (v.getId() == R.id.auy) {
            if (ClickGuard.canClick()) {
                StatisticsUtil.onEvent("dk_record_tab_back");
                // Leaving with no session or no recorded segments clears the shared session and
                // finishes at once. With segments, it finishes directly only when
                // shouldExitDirectly allows it; otherwise a confirmation dialog is shown. The
                // casts require the controller's context to be an Activity.
                if (getController().getSession() == null || getController().getSession().getFileSegments() == null || getController()
                        .getSession().getFileSegments().isEmpty()) {
                    ShortVideoSession.getInstance().clear();
                    ((Activity) getController().getContext()).finish();
                } else {
                    if (ShortVideoSession.getInstance().shouldExitDirectly()) {
                        ShortVideoSession.getInstance().clear();
                        ((Activity) getController().getContext()).finish();
                    } else {

                        // Kept in a field so onDestroyAction can dismiss it. Confirm clears the
                        // session and finishes, and cancel only closes the dialog.
                        exitDialog = DialogUtil.showConfirmDialog(getController().getContext(), null,
                                getController().getContext().getString(R.string.a9p), "\u9000\u51fa",
                                getController().getContext().getString(R.string.a9c), false,
                                true, new DialogUtil.OnConfirmListener() {

                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        ShortVideoSession.getInstance().clear();
                                        ((Activity) getController().getContext()).finish();
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        } else if (v.getId() == R.id.avq) {
            // Same as the av8 branch, except taps are ignored while a recording is in progress.
            if (ClickGuard.canClick() && canRecord()) {
                if (!getController().isRecordEnabled()) {
                    ToastUtils.show(getController().getContext(), "\u6682\u4e0d\u53ef\u5f55");
                } else {
                    getController().showPanel(3);
                    StatisticsUtil.onEvent("dk_record_tab_downcount");
                }

            }
        } else if (v.getId() == R.id.av4) {
            if (ClickGuard.canClick()) {
                // Any running recording is stopped before panel 4 opens.
                if (getController().isRecording()) {
                    getController().stopRecord();
                }
                getController().showPanel(4);
                StatisticsUtil.onEvent("dk_record_tab_prop");
            }
        } else if (v.getId() == R.id.av6) {
            if (ClickGuard.canClick()) {
                showDeleteMask();
            }
        } else if (v.getId() == R.id.av3) {//dj音效
            // The checkbox has already toggled when the click arrives. toggleDjEffect may force it
            // back to unchecked, so the event below is logged only if it is still checked
            // afterwards.
            toggleDjEffect(djCheckBox.isChecked());
            if (djCheckBox.isChecked()) {
                StatisticsUtil.onEvent("dk_record_dj_click");
            }
        } else if (v.getId() == R.id.av_) {
            getController().setKrcEnabled(krcCheckBox.isChecked());
            // The reported value is "0" when lyrics are turned on and "1" when they are turned
            // off.
            StatisticsUtil.onValueEvent("dk_record_tab_krc", krcCheckBox.isChecked() ? "0" : "1");
        } else if (v.getId() == R.id.auz) {
            if (ClickGuard.canClick()) {
                PageLauncher.startLogin(getController().getContext());
            }
        }
    }

    private void showDeleteMask() {
        // Acts only when the controller has segments and returns a last segment; otherwise the
        // click does nothing.
        if (getController().hasSegments()) {
            RecordFileSegment segment = getController().getLastSegment();

            if (segment != null) {
                // Every click target is detached so that no other action can run while the mask
                // animates. onAnimationEnd reattaches them.
                flashView.setOnClickListener(null);
                clipMusicView.setOnClickListener(null);
                effectButton.setOnClickListener(null);
                djCheckBox.setOnClickListener(null);
                reverseButton.setOnClickListener(null);
                deleteButton.setOnClickListener(null);
                secondaryRecordButton.setOnClickListener(null);
                recordButton.setOnClickListener(null);
                nextButton.setOnClickListener(null);
                cutButton.setOnClickListener(null);
                lyricView.setOnClickListener(null);

                // Removing the long-click listener and binding touchListener through maskAnimator
                // changes how the record button handles touches during the mask.
                recordButton.setOnLongClickListener(null);
                if (maskAnimator != null) {
                    maskAnimator.bindTouchListener(recordButton, touchListener);
                }
                maskView.clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) maskView
                        .getLayoutParams();
                // The mask covers the last segment on the progress bar. For example, a start X of
                // 120.4 and a last divider X of 200.9 give a left margin of 120 and a width of
                // (int) 80.5 = 80, with a height of 10dp.
                lp.setMargins((int) timeLimitView.getLastSegmentStartX(),
                        lp.topMargin, lp.rightMargin, lp.bottomMargin);

                lp.width = (int) (timeLimitView.getLastDivX() - timeLimitView
                        .getLastSegmentStartX());
                lp.height = DisplayUtil.dip2px(maskView.getContext(), 10.0F);
                FxLogger.debug("ISubFunc", "mask width:" + lp.width + " h:" + lp.height + " leftMargin:" + lp.leftMargin);
                // Reversed segments use a different mask color.
                maskView.setBackgroundColor(segment.isReversed() ? maskView
                        .getResources().getColor(R.color.qx) : maskView
                        .getResources().getColor(R.color.so));

                maskView.setLayoutParams(lp);
                maskView.setVisibility(View.VISIBLE);
                maskView.startAnimation(maskAnimationSet);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        FxLogger.debug("ISubFunc", "onPageScrolled: pos=" + position + ",offset=" + positionOffset);
        // The first scroll callback after bindViews only clears the skip flag. Later ones pass the
        // page count, current item, position and offset to the controller for filter previewing.
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (skipScrollEvent) {
                skipScrollEvent = false;
            } else {
                int count = viewPager.getAdapter().getCount();
                int curIndex = viewPager.getCurrentItem();
                getController().onFilterScrolled(count, curIndex, position, positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Does nothing until deleteButton is assigned. Otherwise it stores the selected filter
        // index and shows that filter's name in the title.
        if (deleteButton != null) {
            if (getController().getFilterProvider().getCurrentIndex() != position) {
            }

            getController().setFilterIndex(position);
            pageTitleText.setText(getController().getFilterProvider().getName(position));

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When enabled, the title is visible while dragging or settling and is hidden once the
        // pager is idle, and idle also clears the skip flag.
        if (pageScrolling) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                skipScrollEvent = false;
                pageTitleText.setVisibility(View.GONE);
            } else {
                pageTitleText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to speed values: avf to 4, avg to 3, ave to 0, avh to 2 and avi to 1. An
        // unmatched id leaves the speed unchanged, but the stored id, the indicator and the
        // statistics event are still updated.
        if (checkedId == R.id.avf) {
            getController().setSpeed(4);
            String.valueOf(4);
        } else if (checkedId == R.id.avg) {
            getController().setSpeed(3);
            String.valueOf(3);
        } else if (checkedId == R.id.ave) {
            getController().setSpeed(0);
            String.valueOf(0);

        } else if (checkedId == R.id.avh) {
            getController().setSpeed(2);
            String.valueOf(2);
        } else if (checkedId == R.id.avi) {
            getController().setSpeed(1);
            String.valueOf(1);
        }

        if (checkedSpeedId != checkedId) {
        }

        checkedSpeedId = checkedId;
        animateIndicator(checkedSpeedId);
        StatisticsUtil.onEvent("dk_record_tab_speed");

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // State is refreshed first so the buttons reflect the segment list after deletion. Then
        // the mask is hidden and the listeners that showDeleteMask removed are reattached.
        refreshRecordState();

        maskView.setVisibility(View.GONE);
        timeLimitView.invalidate();
        maskView.clearAnimation();
        flashView.setOnClickListener(this);
        clipMusicView.setClickable(true);
        clipMusicView.setOnClickListener(this);

        effectButton.setClickable(true);
        effectButton.setOnClickListener(this);

        reverseButton.setClickable(true);
        reverseButton.setOnClickListener(this);

        deleteButton.setClickable(true);
        deleteButton.setOnClickListener(this);

        secondaryRecordButton.setClickable(true);
        secondaryRecordButton.setOnClickListener(this);

        recordButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        lyricView.setOnClickListener(this);

        maskAnimator.bindTouchListener(recordButton, touchListener);
        djCheckBox.setOnClickListener(this);
        Toast toast = new Toast(getController().getContext());
        // Gravity 49 is Gravity.TOP (48) combined with Gravity.CENTER_HORIZONTAL (1), so the
        // custom toast view appears at the top center.
        toast.setGravity(49, 0, 0);
        toast.setView(View.inflate(getController().getContext(), R.layout.og, null));
        toast.show();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Does nothing when the parent is null or no child has this id.
     */
    private void animateIndicator(int checkId) {
        if (indicatorParent != null) {
            final View child = indicatorParent.findViewById(checkId);
            if (child != null) {
                float x = child.getX();
                float pivotX = child.getPivotX();
                float translationX = child.getTranslationX();
                Log.d("ISubFunc", "(x,pivotX,translationX)=(" + x + "," + pivotX + "," + translationX + ")");
                float startX = indicatorView.getTranslationX();
                // Moves the indicator so its x matches the child's x. For example, a child x of
                // 300 and an indicator x of 100 with translation 40 give endX = 300 - 100 + 40 =
                // 240. Since x = left + translation, the left is 60, and 60 + 240 = 300.
                float endX = x - indicatorView.getX() + startX;
                // One animator is reused: a running slide is cancelled, then it restarts from the
                // current translation. The 300 ms duration is set only when it is first created.
                if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                    indicatorAnimator.cancel();
                }
                if (indicatorAnimator == null) {
                    indicatorAnimator = ObjectAnimator.ofFloat(indicatorView, "translationX",
                            startX, endX);
                    indicatorAnimator.setDuration(300);

                } else {
                    indicatorAnimator.setFloatValues(startX, endX);
                }
                Log.d("ISubFunc", "(startX,endX)=(" + startX + "," + endX + ")");
                indicatorAnimator.start();
            }
        }
    }

    private void toggleDjEffect(boolean isCheckedExpected) {
        // In accompaniment mode DJ stays off. The warning toast appears only when the user tried
        // to turn it on.
        if (getController().getSession().isOpenAccompany()) {
            setCheckState(djCheckBox, false);
            if (isCheckedExpected) {
                ToastUtils.showWithGravity(getController().getContext(), "\u97f3\u4e50\u4f34\u594f\u6a21\u5f0f\u65f6\u6682\u4e0d\u652f\u6301DJ\u97f3\u6548", Gravity.CENTER);
            }
        } else {
            if (getController() != null) {
                // The checkbox follows the controller's result, so a failed attempt to enable
                // leaves it unchecked.
                boolean success = getController().setDjEffect(isCheckedExpected);
                if (success) {
                    setCheckState(djCheckBox, isCheckedExpected);
                } else {
                    setCheckState(djCheckBox, false);
                }
            }
        }
    }

    private void setCheckState(CheckBox view, boolean isChecked) {
        final int id = view.getId();
        // Only the DJ (av3) and lyric (av_) checkboxes are handled, each with its own pair of
        // label strings. Any other checkbox is left unchanged.
        if (id == R.id.av3) {
            view.setChecked(isChecked);
            view.setText(isChecked ? R.string.act : R.string.acs);
        } else if (id == R.id.av_) {
            view.setChecked(isChecked);
            view.setText(isChecked ? R.string.acw : R.string.acv);
        }

    }

}
