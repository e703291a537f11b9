/*
 * Drives the short-video edit preview screen: it binds the header buttons and bottom control pairs
 * from the layout, sends clicks and check changes to the RecordActivityPresenter handed in through
 * receive(), and creates sub-delegates lazily, adding each to the activity's
 * FragmentComponentManager. receive() must run before attachView(), because wiring the listeners
 * asks the presenter to refresh editor state. initDelegates() needs the presenter's session, and
 * it creates the player, music cutter, volume, background-music and filter delegates. Panels that
 * cover the screen call onHiddenChanged(true) and restore it on cancel. Back goes first to an open
 * music cutter, then to a save-or-discard dialog whose save path finishes the activity through a
 * posted ShortVideoMarker.
 */
package com.zaltatro.fanxing.shortvideo.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.PublishFragment;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityContract;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.e.PublishDelegate;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.marker.ShortVideoMarker;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.FragmentComponentManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicCallback;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicDelegate;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicWithoutLyricDelegate;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.delegate.VolumeDelegate;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterListDialog;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterPagerDelegate;
import com.zaltatro.shortvideoapp.module.player.helper.RotateAnimator;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BgMusicPanel;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogDelegate;
import com.zaltatro.shortvideoapp.module.ugc.ClipListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SvPreviewEditDelegate extends BasePresenter implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener, RecordActivityContract.RecordActivityView, CutMusicCallback, ClipListener {
    /**
     * Each delegate field below stays null until initDelegates() builds it, so every use checks
     * for null first.
     */
    private VolumeDelegate volumeDelegate;
    private BgMusicPanel bgMusicPanel;
    private View rootView2;
    private FilterPagerDelegate filterPagerDelegate;
    private RecordActivityContract.RecordActivityPresenter editController;
    private CutMusicDelegate cutMusicDelegate;
    private Handler handler;
    private FilterListDialog filterDelegate;
    private PublishDelegate multiShowDelegate;
    private FragmentComponentManager componentManager;
    private Dialog backDialog;
    private Dialog loadingDialog;
    /**
     * 切换音乐对话框
     */
    private Dialog changeMusicDialog;

    /**
     * Each pair joins a control view with the view beside it in the same LinearLayout; see
     * ControlPair.reLayout for how visibility changes reshape the row.
     */
    private ControlPair musicPair, djPair;
    private ControlPair lyricPair, filterPair, effectPair, trimPair, volumePair;
    private View contentPanel;
    private RotateAnimator musicCoverAnimator;
    private TextView musicNameText;
    private ImageView musicCoverView;
    /**
     * Only read in onDestroy, where it is removed from the handler if set.
     */
    private Runnable pendingRunnable;
    /**
     * Set by setMusicInfo; it picks the music-button branch in onClick, the cover size, and
     * whether onResume restarts the cover rotation.
     */
    private boolean hasTrack;
    /**
     * Static, so it is shared by every instance; it is true only between choosing "save and exit"
     * and the next constructor or onDestroy.
     */
    public static boolean isExiting = false;

    /**
     * The cast fails with ClassCastException unless the host activity is an
     * AbsSlideFragmentActivity, whose delegate manager owns all sub-delegates created here.
     */
    public SvPreviewEditDelegate(Activity activity) {
	super(activity);
	componentManager = ((AbsSlideFragmentActivity) activity).getDelegate();
	isExiting = false;
    }

    @Override
    public void attachView(View view) {
	rootView2 = view;
	initHeader(view);
	initPlaceholder(view);
	initBottomPanel(view);
	initMusicPanel(view);
	initListener();
    }

    @Override
    public void setLyricChecked(boolean checked) {
	lyricPair.setChecked(checked);
	lyricPair.setLabel(checked ? "字幕/开" : "字幕/关");
    }

    private void initBottomPanel(View view) {
	// Shown or hidden by updateFunctionPanel.
	contentPanel = view.findViewById(R.id.a2d);

	djPair = new ControlPair(view.findViewById(R.id.as2), view.findViewById(R.id.a1q));
	lyricPair = new ControlPair(view.findViewById(R.id.as3), view.findViewById(R.id.a23));
	effectPair = new ControlPair(view.findViewById(R.id.as4), view.findViewById(R.id.a1u));
	trimPair = new ControlPair(view.findViewById(R.id.a06), view.findViewById(R.id.a07));
	volumePair = new ControlPair(view.findViewById(R.id.a5o), view.findViewById(R.id.a1m));

	musicPair = new ControlPair(view.findViewById(R.id.ary), view.findViewById(R.id.a1h));
	// Starts hidden; setVisible also runs reLayout on the row that holds the pair.
	musicPair.setVisible(View.GONE);
	filterPair = new ControlPair(view.findViewById(R.id.a1x), view.findViewById(R.id.a1y));
    }

    private void initMusicPanel(View view) {
	musicNameText = (TextView) view.findViewById(R.id.as1);
	musicCoverView = (ImageView) view.findViewById(R.id.arz);
    }

    private void initListener() {
	musicPair.setClickListener(this);

	djPair.setCheckListener(this);
	lyricPair.setCheckListener(this);

	effectPair.setClickListener(this);
	trimPair.setClickListener(this);
	volumePair.setClickListener(this);
	filterPair.setClickListener(this);

	// Throws NullPointerException unless receive() has already supplied the presenter.
	editController.refreshEditorState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
	super.onHiddenChanged(hidden);
	rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
	if (filterPagerDelegate != null) {
	    filterPagerDelegate.onHiddenChanged(hidden);
	}
    }

    @Override
    public Context getContext() {
	return getActivity();
    }

    @Override
    public boolean isActivityFinishing() {
	// A missing activity counts as finishing, so isActive is then false.
	return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public boolean isActive() {
	return !isActivityFinishing();
    }

    @Override
    public void receive(RecordActivityContract.RecordActivityPresenter presenter) {
	editController = presenter;
    }

    @Override
    public void onClick(View v) {
	if (!ActionThrottle.tryAcquire1s()) {
	    return;
	}
	int id = v.getId();
	if (v == effectPair.firstView) {
	    editController.openSoundEffectPicker();
	    EventLogger.onEvent("dk_video_editor_effect_click");
	} else if (v == trimPair.firstView) {
	    editController.openShortVideoEditor();
	} else if (v == volumePair.firstView) {
	    if (volumeDelegate != null) {
		EventLogger.onEvent("dk_publish_volume_click");
		volumeDelegate.show();
	    }
	} else if (v == musicPair.firstView) {
	    // With a track set and either no track song entity or UGC mode, the background-music panel
	    // opens, with a confirmation first when the recorded original accompaniment is still
	    // unchanged; any other case opens the music picker.
	    if (hasTrack && (editController.getRecordSession().getTrackSongEntity() == null || editController.getRecordSession().isUgcMode())) {
		if (!editController.getRecordSession().isAudioChanged() && editController.getRecordSession().isOrgAccompanyMode) {
		    showChangeMusicDialog();
		} else {
		    updateRecordOptions();
		}
	    } else {
		editController.openMusicPicker();
		EventLogger.onEvent("dk_video_editor_select_music_show");
	    }
	} else if (id == R.id.a2g) {
	    PublishFragment.start(getContext(), new Bundle());
	} else if (id == R.id.as5) {
	    onBackClicked();
	} else if (v == filterPair.firstView) {
	    // Hides this screen before the filter list shows; the list's onCancel listener in
	    // initDelegates brings it back.
	    onHiddenChanged(true);
	    if (this.filterDelegate != null) {
		this.filterDelegate.onHiddenChanged(false);
	    }
	    EventLogger.onEvent("dk_video_editor_filter_click");
	}
    }

    @Override
    public void selectDjEffect(int position) {
	if (filterPagerDelegate != null) {
	    filterPagerDelegate.onFilterSelected(position);
	}
    }

    @Override
    public void selectFilter(int position) {
	if (filterDelegate != null) {
	    filterDelegate.onFilterSelected(position);
	}
    }

    private void showChangeMusicDialog() {
	// Built on the first call and reused after that; the positive button goes on to the
	// background-music panel.
	if (changeMusicDialog == null) {
	    changeMusicDialog = DialogUtils.showTwoButtonDialog(getContext(), "", "修改音乐\n你录制的音乐将会被更换！", "确认修改",
		    "取消",
		    new DialogUtils.ButtonListener() {
			@Override
			public void onPositive(DialogInterface dialog) {
			    dismissChangeMusicDialog();
			    updateRecordOptions();
			}

			@Override
			public void onNegative(DialogInterface dialog) {
			    dismissChangeMusicDialog();
			}

		    });

	}
	changeMusicDialog.show();
	//沉浸式状态栏
	DialogUtils.setImmersiveMode(changeMusicDialog.getWindow());

    }

    /**
     * Sections come from the session: cut-music needs music and no accompany mode,
     * restore-accompaniment needs original accompany mode with changed audio, and clear needs a
     * user voice or origin 2. Does nothing before initDelegates.
     */
    private void updateRecordOptions() {
	if (bgMusicPanel != null) {
	    RecordSession session = editController.getRecordSession();
	    final boolean hasMusic = session.hasMusic();
	    bgMusicPanel.setCutMusicVisible(hasMusic && !session.isAccompanyMode());
	    bgMusicPanel.setAccompanyVisible(session.isOrgAccompanyMode && session.isAudioChanged());
	    bgMusicPanel.setClearVisible(session.hasUserVoice() || session.getOrigin() == 2);
	    bgMusicPanel.show();
	}
    }

    private void dismissChangeMusicDialog() {
	if (changeMusicDialog != null) {
	    changeMusicDialog.dismiss();
	}
    }

    @Override
    public void showCutMusic() {
	onHiddenChanged(true);
	editController.toggleBgmMute();
	if (cutMusicDelegate != null) {
	    cutMusicDelegate.showDelegate();
	}
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
	if (buttonView == lyricPair.firstView) {
	    editController.setLyricShown(checked);
	} else if (buttonView == djPair.firstView) {
	    editController.applyDjEffect(checked, true);
	    EventLogger.onEvent("dk_publish_tab_dj_click");
	}
    }

    @Override
    public void setDjChecked(boolean checked) {
	djPair.setChecked(checked);
	djPair.setLabel(checked ? "DJ模式/开" : "DJ模式/关");
    }

    @Override
    public void resetCutMusic(boolean isLyricMode) {
	DeviceUtils.hideSoftInput(getActivity());
	componentManager.hideAllDelegates();
	onHiddenChanged(false);
	RecordSession session = editController.getRecordSession();
	if (cutMusicDelegate != null) {
	    if (cutMusicDelegate.isLyricMode() == isLyricMode) {
		AudioEntity entity = session.getAudioEntity();
		if (entity != null) {
		    cutMusicDelegate.setData(entity);
		    cutMusicDelegate.setMinDurationMs((int) session.getVideoDuration());
		}
		cutMusicDelegate.refreshInfo();
	    } else {
		cutMusicDelegate.hideDelegate();
		cutMusicDelegate.onDestroy();
		componentManager.removeDelegate(cutMusicDelegate);
		cutMusicDelegate = CutMusicDelegate.create(getActivity(), session, isLyricMode);
		cutMusicDelegate.attachView(rootView2);
		componentManager.addDelegate(cutMusicDelegate);
		cutMusicDelegate.setCallback(this);
		cutMusicDelegate.setClipListener(this);
	    }
	}
    }

    @Override
    public Handler getHandler() {
	if (handler == null) {
	    handler = new Handler();
	}
	return handler;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void showToast(CharSequence cs, int duration) {
	ToastUtils2.show(getContext(), cs, duration);
    }

    @Override
    public void initDelegates() {
	RecordSession session = editController.getRecordSession();
	if (session == null) {
	    finishActivity();
	    return;
	}
	if (multiShowDelegate == null) {
	    multiShowDelegate = new PublishDelegate(getActivity(), session);
	    multiShowDelegate.setPlayerListener(editController);
	    componentManager.addDelegate(multiShowDelegate);
	}
	// No music cutter exists for sessions from Ting UGC or in multi-show mode; cutMusicDelegate
	// stays null and every use checks for that.
	if (cutMusicDelegate == null && !session.isUgcFromTing() && !session.isMultiShowMode()) {
	    cutMusicDelegate = CutMusicDelegate.create(getActivity(), session);
	    componentManager.addDelegate(cutMusicDelegate);
	    cutMusicDelegate.setCallback(this);
	    cutMusicDelegate.setClipListener(this);
	}
	if (volumeDelegate == null) {
	    volumeDelegate = new VolumeDelegate(getActivity());
	    volumeDelegate.setPresenter(editController);
	    // The volume and background-music panels hide this screen when they show and restore it on
	    // cancel; the filter list only restores, because onClick has already hidden the screen.
	    volumeDelegate.setListener(new com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogDelegate
		    .DialogListener() {
		@Override
		public void onShow() {
		    onHiddenChanged(true);
		}

		@Override
		public void onCancel() {
		    onHiddenChanged(false);
		}
	    });
	    componentManager.addDelegate(volumeDelegate);
	}
	if (bgMusicPanel == null) {
	    bgMusicPanel = new BgMusicPanel(getActivity());
	    bgMusicPanel.setPresenter(editController);
	    bgMusicPanel.setListener(new DialogDelegate.DialogListener() {
		@Override
		public void onShow() {
		    onHiddenChanged(true);
		}

		@Override
		public void onCancel() {
		    onHiddenChanged(false);
		}
	    });
	    componentManager.addDelegate(bgMusicPanel);
	}
	if (filterPagerDelegate == null) {
	    filterPagerDelegate = new FilterPagerDelegate(getActivity(), editController);
	    componentManager.addDelegate(filterPagerDelegate);
	}
	if (filterDelegate == null) {
	    filterDelegate = new FilterListDialog(getActivity());
	    filterDelegate.setPresenter(editController);
	    filterDelegate.setListener(new DialogDelegate.DialogListener() {
		@Override
		public void onShow() {
		}

		@Override
		public void onCancel() {
		    onHiddenChanged(false);
		}
	    });
	    componentManager.addDelegate(filterDelegate);
	}
    }

    @Override
    public void finishActivity() {
	getActivity().finish();
    }

    @Override
    public void handle(Message msg) {
	if (msg.what == 1 && cutMusicDelegate != null) {
	    cutMusicDelegate.setMinDurationMs(msg.arg1);
	}
    }

    @Override
    public void onClipConfirmed(long newStart, long newEnd) {
	onCancel();
	RecordSession session = editController.getRecordSession();
	editController.replaceBgm(session.getAudioEntity(), false);
	EventLogger.onEvent("dk_video_editor_music_clip_success");
    }

    @Override
    public void onCancel() {
	onHiddenChanged(false);
	if (cutMusicDelegate != null) {
	    cutMusicDelegate.hideDelegate();
	}
	editController.toggleBgmMute();
    }

    @Override
    public void onBackClicked() {
	// An open music cutter gets the back press first; the exit dialog appears only when it is
	// closed.
	if (cutMusicDelegate != null && cutMusicDelegate.isShowing()) {
	    cutMusicDelegate.onBackPressed();
	    return;
	}
	handleBackPress();
    }

    @Override
    public LyricView getLyricView() {
	return null;
    }

    @Override
    public void onRetry() {
	if (cutMusicDelegate != null) {
	    componentManager.removeDelegate(this.cutMusicDelegate);
	    cutMusicDelegate.hideDelegate();
	    cutMusicDelegate.onDestroy();
	    cutMusicDelegate = null;
	}
	if (editController != null) {
	    cutMusicDelegate = new CutMusicWithoutLyricDelegate(getActivity(), editController.getRecordSession());
	    cutMusicDelegate.setCallback(this);
	    cutMusicDelegate.setClipListener(this);
	    cutMusicDelegate.attachView(rootView2);
	    componentManager.addDelegate(cutMusicDelegate);
	    cutMusicDelegate.showDelegate();
	}
    }

    private void dismissBackDialog() {
	if (backDialog != null) {
	    backDialog.dismiss();
	    backDialog = null;
	}
    }

    @Override
    public void showToastRes(int resourceId) {
	ToastUtils2.showRes(getActivity(), resourceId);
    }

    @Override
    public void setMusicInfo(String trackName, String trackCoverUrl, boolean hasMusic) {
	this.hasTrack = hasMusic;
	if (!hasMusic) {
	    musicCoverView.setImageResource(R.drawable.f0);
	    if (musicCoverAnimator != null) {
		musicCoverAnimator.cancel();
		musicCoverAnimator.end();
	    }
	} else {
	    if (musicCoverAnimator == null) {
		musicCoverAnimator = new RotateAnimator(musicCoverView);
	    }
	    String url = CloudImageHelper.resizeImageUrl(trackCoverUrl, "200x200");
	    AppManager.getImageLoader().displayImage(url, musicCoverView, R.drawable.aap);
	    if (musicCoverAnimator != null) {
		musicCoverAnimator.start();
	    }
	}
	// Skipped when the cover has no layout params yet.
	ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) musicCoverView
		.getLayoutParams();
	if (lp != null) {
	    int dp5 = DeviceUtils.dpToPx(getContext(), 5);
	    int dp30 = DeviceUtils.dpToPx(getContext(), 30);
	    int dp40 = DeviceUtils.dpToPx(getContext(), 40);
	    if (!hasTrack) {
		dp5 = 0;
	    }
	    lp.bottomMargin = dp5;
	    lp.rightMargin = dp5;
	    lp.topMargin = dp5;
	    lp.leftMargin = dp5;
	    if (!hasTrack) {
		dp30 = dp40;
	    }
	    lp.height = dp30;
	    lp.width = dp30;
	}
	// An empty track name shows the "choose music" prompt; setSelected(true) is what lets a
	// marquee-ellipsized TextView scroll.
	String name = TextUtils.isEmpty(trackName) ? "选音乐" : trackName;
	musicNameText.setText(name);
	musicNameText.setSelected(true);
    }

    @Override
    public void setTrimVisible(boolean show) {
	trimPair.setVisible(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEffectVisible(boolean show) {
	effectPair.setVisible(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateFunctionPanel(boolean show) {
	contentPanel.setVisibility(show ? View.GONE : View.VISIBLE);

	RecordSession session = editController.getRecordSession();
	if (session.hasDJSource() && !session.hasUserVoice()) {
	    djPair.setVisible(View.VISIBLE);
	} else {
	    djPair.setVisible(View.GONE);
	}
	lyricPair.setVisible(session.hasLyricMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVolumeVisible(boolean show) {
	volumePair.setVisible(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(boolean show) {
	if (show) {
	    showLoadingDialog();
	} else {
	    dismissLoadingDialog();
	}
    }

    private void showLoadingDialog() {
	// Any earlier loading dialog is closed first, so only one is tracked. The back key is
	// consumed, so the user cannot dismiss it. Errors are printed and swallowed.
	try {
	    dismissLoadingDialog();
	    loadingDialog = DialogUtils.showMessage(getContext(), getContext().getString(R.string.a9g));
	    loadingDialog.setCanceledOnTouchOutside(false);
	    loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		    }
		    return false;
		}
	    });
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void dismissLoadingDialog() {
	try {
	    if (loadingDialog != null) {
		loadingDialog.dismiss();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void onClipChanged(long newStart, long newEnd, long songDuration, int timeShift) {
    }

    /**
     * The first view is tagged with its pair so reLayout can get back to the pair from the
     * parent's children.
     */
    static class ControlPair {
	View firstView, secondView;

	public ControlPair(View firstView, View secondView) {
	    this.firstView = firstView;
	    this.secondView = secondView;
	    this.firstView.setTag(this);
	}

	/**
	 * Both views change together, then the whole row is re-weighted.
	 */
	void setVisible(int visible) {
	    this.firstView.setVisibility(visible);
	    this.secondView.setVisibility(visible);
	    reLayout();
	}

	void setClickListener(View.OnClickListener l) {
	    firstView.setOnClickListener(l);
	}

	void setCheckListener(CompoundButton.OnCheckedChangeListener l) {
	    if (firstView instanceof CheckBox) {
		((CheckBox) firstView).setOnCheckedChangeListener(l);
	    }
	}

	void setChecked(boolean isChecked) {
	    if (firstView instanceof CheckBox) {
		((CheckBox) firstView).setChecked(isChecked);
	    }
	}

	/**
	 * A non-CheckBox first view is searched for a child text view with id as1; if none is found,
	 * the label is dropped.
	 */
	void setLabel(String label) {
	    if (firstView instanceof CheckBox) {
		((CheckBox) firstView).setText(label);
	    } else {
		TextView v = (TextView) firstView.findViewById(R.id.as1);
		if (v != null) {
		    v.setText(label);
		}
	    }
	}

	/**
	 * Spaces get weight 1, and visible CheckBox or RelativeLayout children get weight 0 and are
	 * counted. Each such child must carry a ControlPair tag, or the cast fails. With three or more
	 * visible, only the last pair's second view is zeroed; with one, the first pair's second view
	 * is zeroed. With exactly two, both pairs' second views are zeroed and their first views get
	 * weight 1.
	 */
	private void reLayout() {
	    Log.d("SvPreviewEditDelegate", "reLayoutFunc: ");
	    LinearLayout parent = (LinearLayout) firstView.getParent();
	    int visibility;
	    int visibleCount = 0;
	    int count = parent.getChildCount();
	    ControlPair lastPair = null;
	    ControlPair firstPair = null;
	    for (int i = 0; i < count; ++i) {
		View child = parent.getChildAt(i);
		if (child instanceof Space) {
		    ((LinearLayout.LayoutParams) child.getLayoutParams()).weight = 1f;
		}
		if (child instanceof CheckBox || child instanceof RelativeLayout) {
		    visibility = child.getVisibility();
		    if (visibility == View.VISIBLE) {
			((LinearLayout.LayoutParams) child.getLayoutParams()).weight = 0;
			++visibleCount;
			if (firstPair == null) {
			    firstPair = (ControlPair) child.getTag();
			}
			lastPair = (ControlPair) child.getTag();
		    }
		}
	    }
	    if (visibleCount > 2 && lastPair != null) {
		((LinearLayout.LayoutParams) lastPair.secondView.getLayoutParams()).weight = 0;
	    } else if (visibleCount < 2 && lastPair != null) {
		((LinearLayout.LayoutParams) firstPair.secondView.getLayoutParams()).weight = 0;
	    } else {
		if (lastPair != null && firstPair != null) {
		    ((LinearLayout.LayoutParams) lastPair.secondView.getLayoutParams()).weight = 0;
		    ((LinearLayout.LayoutParams) lastPair.firstView.getLayoutParams()).weight = 1f;
		    ((LinearLayout.LayoutParams) firstPair.secondView.getLayoutParams()).weight = 0;
		    ((LinearLayout.LayoutParams) firstPair.firstView.getLayoutParams()).weight = 1f;
		}
	    }
	    parent.requestLayout();
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	editController.onResume();
	if (musicCoverAnimator != null && hasTrack) {
	    musicCoverAnimator.start();
	}
    }

    @Override
    public void onPause() {
	super.onPause();
	editController.onPause();
	if (musicCoverAnimator != null) {
	    musicCoverAnimator.cancel();
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (pendingRunnable != null) {
	    getHandler().removeCallbacks(pendingRunnable);
	}
	getHandler().removeCallbacksAndMessages(null);
	editController.onDestroy();
	dismissChangeMusicDialog();
	isExiting = false;
    }

    private void initHeader(View view) {
	// rootView, the inherited field, becomes the header container that onHiddenChanged toggles;
	// the two buttons reach onClick and are told apart by id.
	rootView = view.findViewById(R.id.a2e);
	view.findViewById(R.id.a2g).setOnClickListener(this);
	view.findViewById(R.id.as5).setOnClickListener(this);
    }

    private void initPlaceholder(View view) {

    }

    private void handleBackPress() {
	// Dismisses any earlier exit dialog, so only one is tracked in backDialog.
	EventLogger.onEvent("dk_publish_tab_back");
	dismissBackDialog();
	showExitConfirm();
    }

    private void showExitConfirm() {
	// "Save and exit" sets isExiting, starts an async draft save whose listener does nothing, and
	// posts ShortVideoMarker; finishing comes from that event, not from the save result. "Exit
	// directly" tells the presenter whether the session is a draft and finishes at once.
	backDialog = DialogUtils.showTwoButtonDialogOptions(getContext(), null,
		"是否保存草稿箱",
		"保存并退出", "直接退出", true, true, new DialogUtils.ButtonListener() {
		    @Override
		    public void onPositive(DialogInterface dialog) {
			isExiting = true;
			dialog.dismiss();
			saveDraft();
			EventBus.getDefault().post(new ShortVideoMarker());
		    }

		    @Override
		    public void onNegative(DialogInterface dialog) {
			dialog.dismiss();
			editController.goBack(RecordSessionManager.getInstance().isSessionDraft());
			finishActivity();
		    }
		});
	//沉浸式状态栏
	DialogUtils.setImmersiveMode(backDialog.getWindow());
    }

    /**
     * 草稿箱回调处理器
     */
    private DraftManager.DraftListener draftListener = new DraftManager.DraftListener() {
	@Override
	public void onAllDeleted(boolean done) {
	}

	@Override
	public void onDraftDeleted(boolean done, VideoDraft draft) {
	}

	@Override
	public void onDraftSaved(boolean done, VideoDraft draft) {
	}

	@Override
	public void onDraftsLoaded(List<VideoDraft> drafts) {

	}
    };

    /**
     * The save goes through the RecordSessionManager singleton, which reports to draftListener.
     */
    public void saveDraft() {
	RecordSessionManager.getInstance().saveDraftAsync(draftListener);
    }

    /**
     * Going by EventBus's main-thread naming rule, every ShortVideoMarker delivered here finishes
     * the activity, including the one posted by the exit dialog.
     */
    public void onEventMainThread(ShortVideoMarker shortVideoMarker) {
	finishActivity();
    }

    @Override
    public void hideBgMusicPanel() {
	if (bgMusicPanel != null) {
	    bgMusicPanel.hide();
	}
    }

}
