/*
 * Runs the main camera recording screen. It finds and wires the buttons, the GL preview surface,
 * the progress bar and the focus overlay, and passes user actions on to a
 * RecordContract.RecordPresenter. The presenter must be set through setPresenter before
 * attachView, because attachView takes the handler and the session from it. initPanels creates the
 * sub-panels once and registers them with the activity's FragmentComponentManager. switchPanel
 * then hides every registered panel and reveals one. Messages that reach handleMessage first go to
 * every registered BaseDelegate and are then turned into control refreshes here. UI work requested
 * off the main thread is posted to the presenter's handler.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltatro.common.bus.event.MainThreadEvent;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.ZoomTipsController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.delegate.AudioDownloadPresenter;
import com.zaltatro.fanxing.shortvideo.widget.RecordImageView;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.ShortVideoGLSurfaceView;
import com.zaltatro.fanxing.shortvideo.widget.SvFocusingEfficiencyView;
import com.zaltatro.fanxing.shortvideo.widget.gesture.CameraScaleGesture;
import com.zaltatro.fanxing.shortvideo.widget.gesture.CameraScrollGesture;
import com.zaltatro.fanxing.shortvideo.widget.gesture.ZoomController;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.FragmentComponentManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.imageloader.RoundBitmapDrawable;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.widget.ScrollableViewpager;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicCallback;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicDelegate;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicWithoutLyricDelegate;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterPagerDelegate;
import com.zaltatro.shortvideoapp.module.record.beauty.panel.SvRecordBeautyPanelDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.RecordOption;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

import java.util.List;

/**
 * Serves as the view side of the record contract. BasePresenter lifecycle callbacks are passed to
 * the presenter and to the GL surface, and clicks, gestures and presenter messages are turned into
 * control and panel changes.
 */
public class RecordMainViewDelegate extends BasePresenter implements View.OnClickListener, RecordContract.RecordViewCallback {

    private static final String TAG = "SvRecordMainViewDelegat";

    /**
     * Set through setPresenter. Most methods here use it without a null check, so it has to be set
     * before attachView or any lifecycle callback runs.
     */
    private RecordContract.RecordPresenter presenter;
    /**
     * Taken from the presenter in attachView. UI updates are posted to it whenever the presenter
     * reports that the caller is not on the main thread.
     */
    private Handler mainHandler;

    /**
     * Each panel field stays null until initPanels creates it and is then kept. Only audioPanel is
     * ever replaced, by onRetry and reloadAudioPanel.
     */
    private BgMusicPanel musicPanel;
    private FilterPagerDelegate filterPanel;
    private PropPanel propPanel;
    private EffectPanel effectPanel;
    private CutMusicDelegate audioPanel;
    private AudioDownloadPresenter audioDownloadPanel;
    private UploadPanel uploadPanel;
    private TipPanel tipPanel;
    private SvRecordBeautyPanelDelegate beautyPanel;
    private CountdownDelegate countdownPanel;
    private RecordLyricDelegate lyricPanel;
    /**
     * Holds every panel delegate. hideAllDelegates and getDelegates on it drive panel switching
     * and message fan-out.
     */
    private FragmentComponentManager fragmentHost;
    /**
     * Keeps the full root passed to attachView, because findViews narrows the rootView field to an
     * inner container. Audio panels rebuilt later and the zoom tips attach to this full root.
     */
    private View delegateRootView;

    public RecordMainViewDelegate(Activity activity) {
        super(activity);
        // The cast requires the hosting activity to be an AbsSlideFragmentActivity; any other
        // activity throws ClassCastException here.
        this.fragmentHost = ((AbsSlideFragmentActivity) activity).getDelegate();
    }

    private TextView titleText;
    private TextView durationText;

    private SvTextImageView downcountButton;
    private SvTextImageView switchButton;
    private SvTextImageView djButton;
    private RecordImageView recordButton;
    private SvTextImageView backButton;
    private SvTextImageView musicButton;
    private TextView deleteButton;
    private SvTextImageView filterButton;
    private SvTextImageView propButton;
    private SvTextImageView thumbButton;
    private SvTextImageView saveButton;
    private ScrollableViewpager viewPager;
    /**
     * When true, a pinch gesture locks viewPager paging while it runs and unlocks it shortly after
     * the gesture ends.
     */
    private boolean isInViewPager = true;
    private View saveHintView;
    private View recordTipView;
    private TextView countdownText;

    private RecordProgressView progressView;
    private SvFocusingEfficiencyView focusView;
    private RecordingLayout recordingLayout;

    /**
     * Created on the first long-press recording and then reused.
     */
    private ZoomTipsController zoomTipsController;
    private GLSurfaceView glSurfaceView;
    /**
     * Attached to the record button. It turns a press-and-drag into camera zoom, and its zoom
     * start also begins long-press recording.
     */
    private CameraScrollGesture pinchZoomHelper;

    /**
     * Each dialog field holds the latest dialog of its kind, so dismissDialog and onDestroy can
     * close it later.
     */
    private Dialog confirmDialog;
    private Dialog loadingDialog;
    private Dialog exitDialog;
    private Dialog messageDialog;
    private Dialog uploadTipDialog;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Toggles the inner control container that findViews assigned to rootView.
        // applyPanelVisibility calls this with false to bring the main controls back for panel 0.
        rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressView != null) {
            // Rebinds the progress bar to whatever session the presenter returns now, before the
            // presenter itself resumes.
            progressView.setSession(presenter.getRecordSession());
        }
        presenter.onResume();
        // GLSurfaceView needs onResume and onPause forwarded from the host lifecycle so it can
        // restart and pause its render thread.
        glSurfaceView.onResume();
        // The controls are refreshed first. The model-blacklist upload tip is then checked again
        // on every resume.
        refreshRecordState();
        showUploadTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        glSurfaceView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (zoomTipsController != null) zoomTipsController.stop();
        // Resets the camera zoom to 0.0 when the screen stops, the same value the switch button
        // applies before opening feedback.
        presenter.setCameraZoom(-1, 0.0F);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All five dialogs are closed before the presenter is destroyed. dismissSafely asks the
        // presenter for the current thread, so the presenter must still answer at this point.
        dismissSafely(confirmDialog);
        dismissSafely(loadingDialog);
        dismissSafely(exitDialog);
        dismissSafely(messageDialog);
        dismissSafely(uploadTipDialog);
        presenter.onDestroy();
    }

    @Override
    public void attachView(View rootView) {
        // The order matters: bindListeners and initSession use the views that findViews looks up,
        // and the handler must exist before any off-main-thread post.
        delegateRootView = rootView;
        mainHandler = presenter.getHandler();
        findViews(rootView);
        bindListeners();
        initSession();
    }

    private void initSession() {
        RecordSession session = presenter.getRecordSession();
        progressView.setSession(session);
        // In multi-show mode the view R.id.a34 is hidden and the music button disabled.
        // updateControlsState also keeps the button disabled in this mode through its audioLocked
        // flag.
        if (session.isMultiShowMode()) {
            rootView.findViewById(R.id.a34).setVisibility(View.GONE);
            musicButton.setEnabled(false);
        }
    }

    private void findViews(View rootView) {
        // progressView, recordingLayout, focusView and viewPager are looked up in the outer root.
        // The other controls come from the inner container R.id.a3b, which replaces rootView here.
        progressView = rootView.findViewById(R.id.avt);
        this.rootView = rootView.findViewById(R.id.a3b);
        ViewStub viewStub = rootView.findViewById(R.id.aus);
        // Inflating a ViewStub removes the stub from the hierarchy. A later call therefore finds
        // no stub and looks up R.id.b1s directly.
        if (viewStub != null) {
            glSurfaceView = viewStub.inflate().findViewById(R.id.b1s);
        } else {
            glSurfaceView = rootView.findViewById(R.id.b1s);
        }
        // setSizeMode(1) is applied only when the inflated surface is the ShortVideoGLSurfaceView
        // subclass.
        if (glSurfaceView instanceof ShortVideoGLSurfaceView) {
            ((ShortVideoGLSurfaceView) glSurfaceView).setSizeMode(1);
        }
        djButton = this.rootView.findViewById(R.id.a2v);
        downcountButton = this.rootView.findViewById(R.id.a4n);
        switchButton = this.rootView.findViewById(R.id.a2t);
        backButton = this.rootView.findViewById(R.id.a4j);
        recordTipView = this.rootView.findViewById(R.id.xv);
        recordButton = this.rootView.findViewById(R.id.avq);
        countdownText = this.rootView.findViewById(R.id.auz);
        propButton = this.rootView.findViewById(R.id.a3c);
        filterButton = this.rootView.findViewById(R.id.a2h);
        musicButton = this.rootView.findViewById(R.id.a4i);
        thumbButton = this.rootView.findViewById(R.id.a4o);
        // The cast assumes the thumbnail's image view sits in a LinearLayout. The image then gets
        // an equal 8 dp margin on all four sides.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbButton.getImageView().getLayoutParams();
        if (layoutParams != null) {
            int dp8 = DeviceUtils.dpToPx(getContext(), 8.0F);
            layoutParams.rightMargin = dp8;
            layoutParams.leftMargin = dp8;
            layoutParams.bottomMargin = dp8;
            layoutParams.topMargin = dp8;
        }
        saveButton = this.rootView.findViewById(R.id.a2x);
        saveHintView = this.rootView.findViewById(R.id.zo);
        deleteButton = this.rootView.findViewById(R.id.a2u);

        recordingLayout = rootView.findViewById(R.id.a21);
        titleText = this.rootView.findViewById(R.id.a3g);
        durationText = this.rootView.findViewById(R.id.a3d);

        focusView = rootView.findViewById(R.id.a2y);
        viewPager = rootView.findViewById(R.id.a4s);
    }

    private void loadPropIcon() {
        // Uses a remote config string with an empty default. When the value is empty nothing is
        // loaded, and the icon from the layout stays.
        String iconUrl = DkConfigHelper.getString("record_prop_icon_url", "");
        if (!TextUtils.isEmpty(iconUrl)) {
            // R.drawable.ag9 serves as the placeholder while loading. The failure callback sets
            // the same drawable back explicitly.
            AppManager.getImageLoader().displayImageWithCallback(iconUrl, propButton.getImageView(), R.drawable.ag9, new ImageLoadCallback() {
                @Override
                public void onLoadingFailed(String imageUrl, View loadedImage, String failedType) {
                    super.onLoadingFailed(imageUrl, loadedImage, failedType);
                    if (propButton != null)
                        propButton.setSrcDrawable(getContext().getResources().getDrawable(R.drawable.ag9));
                }
            });
        }
    }

    private void initZoomControls(Context context) {
        // One ZoomController is shared by the pinch gesture and the record-button drag, so both
        // read and write the same presenter zoom.
        ZoomController zoomCtrl = new ZoomController(new ZoomController.ZoomCallback() {
            @Override
            public void setZoom(float zoom, boolean smooth) {
                // Rounds to two decimals before the zoom reaches the camera. For example, 1.23456
                // becomes round(123.456) = 123, then 123 / 100f = 1.23.
                zoom = Math.round(zoom * 100) / 100f;
                presenter.setCameraZoom(-1, zoom);
            }

            @Override
            public float getZoom() {
                return presenter.getCameraZoom();
            }
        });

        CameraScaleGesture gScaleHelper = new CameraScaleGesture(context);
        gScaleHelper.attachTo(focusView);
        gScaleHelper.setZoomController(zoomCtrl);
        gScaleHelper.setExtraScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The zoom-change event is logged only while the session flag is still false, and
                // the flag is set right after. Pinch zoom is therefore logged at most once per
                // session.
                if (!presenter.getRecordSession().isChangeCameraZoom) {
                    EventLogger.onEvent("dk_change_camera_zoom");
                }
                presenter.getRecordSession().isChangeCameraZoom = true;
                // Paging is turned off during a pinch so that two-finger movement cannot also
                // swipe the view pager.
                if (RecordMainViewDelegate.this.viewPager != null && RecordMainViewDelegate.this.isInViewPager) {
                    RecordMainViewDelegate.this.viewPager.setScrollable(false);
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (RecordMainViewDelegate.this.viewPager != null && RecordMainViewDelegate.this.isInViewPager) {
                    // Paging comes back 200 ms after the pinch ends. The inner check runs again
                    // because the pager or the flag may have changed during the delay.
                    RecordMainViewDelegate.this.viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (RecordMainViewDelegate.this.viewPager != null && RecordMainViewDelegate.this.isInViewPager) {
                                RecordMainViewDelegate.this.viewPager.setScrollable(true);
                            }
                        }
                    }, 200L);
                }
                super.onScaleEnd(detector);
            }
        });

        pinchZoomHelper = new CameraScrollGesture(context);
        // Dragging half the display height is the full distance the gesture helper maps onto zoom.
        pinchZoomHelper.setMaxDistance(DeviceUtils.getDisplayHeight(AppManager.getApplication()) / 2);
        // recordTouchListener is passed along so that releasing or cancelling the press ends the
        // long-press recording.
        pinchZoomHelper.attachTo(recordButton, recordTouchListener);
        pinchZoomHelper.setZoomController(zoomCtrl);
        pinchZoomHelper.setZoomListener(new CameraScrollGesture.ScrollZoomListener() {
            @Override
            public void onZoomStart() {
                if (!presenter.getRecordSession().isChangeCameraZoom) {
                    EventLogger.onEvent("dk_change_camera_zoom");
                }
                presenter.getRecordSession().isChangeCameraZoom = true;
                EventLogger.onEvent("dk_change_camera_zoom");
                // A drag zoom hides every panel and the record button, then tries to start
                // recording. recordTouchListener shows the button again on release.
                fragmentHost.hideAllDelegates();
                recordButton.setVisibility(View.INVISIBLE);
                startLongPress();
            }

            @Override
            public void onZoom() {
            }

            @Override
            public void onZoomEnd() {

            }
        });
    }

    private void bindListeners() {
        // Every button sends its clicks to onClick, which tells them apart by reference or by id.
        djButton.setOnClickListener(this);
        downcountButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordTipView.setOnClickListener(this);
        countdownText.setOnClickListener(this);
        propButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        thumbButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rootView.findViewById(R.id.a3f).setOnClickListener(this);
        rootView.findViewById(R.id.auy).setOnClickListener(this);

        // A focus request on panel 0 or 3 with a point sets the camera focus and consumes the
        // touch. On any other panel the touch only switches back to panel 0. A null point on
        // panels 0 or 3 is ignored.
        focusView.setFocusTarget(viewPager, new SvFocusingEfficiencyView.FocusListener() {
            @Override
            public boolean onFocusRequest(Rect focalRect, PointF focalPoint) {
                if (presenter == null) return false;
                if (presenter.getCurrentPanel() == 0 || presenter.getCurrentPanel() == 3) {
                    if (focalPoint != null) {
                        presenter.setFocusPoint(focalPoint);
                        return true;
                    }
                } else {
                    if (presenter.getCurrentPanel() != 3)
                        presenter.showPanel(0);
                }
                return false;
            }
        });

        // The gesture helpers need recordButton, focusView and viewPager, so they are set up only
        // after findViews has run.
        initZoomControls(activity);
        loadPropIcon();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, so casting the result to Activity, as the exit dialog
        // does, holds.
        return getActivity();
    }

    @Override
    public boolean isActive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void setPresenter(RecordContract.RecordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each panel is created only if its field is still null, so calling this again keeps the
     * existing panels and their registrations.
     */
    @Override
    public void initPanels() {
        RecordSession session = presenter.getRecordSession();
        if (musicPanel == null) {
            musicPanel = new BgMusicPanel(getActivity());
            musicPanel.setPresenter(presenter);
            fragmentHost.addDelegate(musicPanel);
        }
        if (filterPanel == null) {
            filterPanel = new FilterPagerDelegate(getActivity(), presenter);
            fragmentHost.addDelegate(filterPanel);
        }
        if (propPanel == null) {
            propPanel = new PropPanel(getActivity());
            propPanel.setPresenter(presenter);
            fragmentHost.addDelegate(propPanel);
        }
        if (uploadPanel == null) {
            uploadPanel = new UploadPanel(getActivity());
            uploadPanel.setPresenter(presenter);
            fragmentHost.addDelegate(uploadPanel);
        }
        if (beautyPanel == null) {
            beautyPanel = new SvRecordBeautyPanelDelegate(getActivity());
            beautyPanel.receive(presenter);
            fragmentHost.addDelegate(beautyPanel);
        }
        if (audioPanel == null) {
            // The factory picks the audio panel type for the session. Its minimum clip length is
            // set to the presenter's maximum recording duration, and its callback is the shared
            // audioClipListener.
            audioPanel = CutMusicDelegate.create(getActivity(), session);
            audioPanel.setMinDurationMs(presenter.getMaxDuration());
            fragmentHost.addDelegate(audioPanel);
            audioPanel.setCallback(audioClipListener);
        }
        if (countdownPanel == null) {
            countdownPanel = new CountdownDelegate(getActivity());
            countdownPanel.setPresenter(presenter);
            fragmentHost.addDelegate(countdownPanel);
        }
        if (tipPanel == null) {
            tipPanel = new TipPanel(getActivity());
            tipPanel.setPresenter(presenter);
            fragmentHost.addDelegate(tipPanel);
        }
        if (effectPanel == null) {
            effectPanel = new EffectPanel(getActivity());
            effectPanel.setRecordMode(true);
            effectPanel.setPresenter(presenter);
            fragmentHost.addDelegate(effectPanel);
        }
        if (audioDownloadPanel == null) {
            audioDownloadPanel = new AudioDownloadPresenter(getActivity());
            audioDownloadPanel.setPresenter(presenter);
            fragmentHost.addDelegate(audioDownloadPanel);
        }
        if (lyricPanel == null) {
            lyricPanel = new RecordLyricDelegate(getActivity());
            lyricPanel.setPresenter(presenter);
            fragmentHost.addDelegate(lyricPanel);
        }
    }

    /**
     * Shared by every audio panel built in this class, including the replacements made in onRetry
     * and reloadAudioPanel.
     */
    private CutMusicCallback audioClipListener = new CutMusicCallback() {
        @Override
        public void onClipConfirmed(long start, long end) {
            // Stores the confirmed clip range in the session and turns on cut-music mode after
            // going back to panel 0. It then notifies the presenter with message 28.
            EventLogger.onEvent("dk_record_clip_song_success");
            presenter.showPanel(0);
            RecordSession session = presenter.getRecordSession();
            session.setStartMls(start);
            session.setEndMls(end);
            session.setCutMusicMode(true);
            presenter.sendMessage(28, Message.obtain());
        }

        @Override
        public void onCancel() {
            presenter.showPanel(0);
        }

        @Override
        public void onRetry() {
            // Retrying replaces the current audio panel with a CutMusicWithoutLyricDelegate. The
            // old panel is hidden, destroyed and unregistered first, so the host never holds both.
            if (audioPanel != null) {
                audioPanel.hideDelegate();
                audioPanel.onDestroy();
                fragmentHost.removeDelegate(audioPanel);
                audioPanel = null;
            }
            if (presenter != null) {
                audioPanel = new CutMusicWithoutLyricDelegate(activity, presenter.getRecordSession());
                audioPanel.setMinDurationMs(presenter.getMaxDuration());
                audioPanel.setCallback(this);
                // The new panel is created after the screen was attached, so it attaches to the
                // saved full root itself. showPanel(8) then reveals it through
                // applyPanelVisibility.
                audioPanel.attachView(delegateRootView);
                fragmentHost.addDelegate(audioPanel);
                presenter.showPanel(8);
            }
        }
    };

    @Override
    public void onFilterSelected(int index) {
        // The selected filter index goes to both the filter panel and the beauty panel, each only
        // if it has been created.
        if (filterPanel != null) {
            filterPanel.onFilterSelected(index);
        }
        if (beautyPanel != null) {
            beautyPanel.onFilterSelected(index);
        }
    }

    @Override
    public GLSurfaceView getRecordSurface() {
        return glSurfaceView;
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void showText(CharSequence pStr) {
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        ToastUtils2.showMessage(getContext(), String.valueOf(pStr));
    }

    @Override
    public void showTextRes(int resId) {
        showText(getContext().getString(resId));
    }

    @Override
    public void showDialog(final int type) {
        // Dialogs are built on the main thread only. Off-thread callers have the work posted to
        // mainHandler.
        if (isMainThreadMode()) {
            showDialogNow(type);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialogNow(type);
                }
            });
        }
    }

    /**
     * The type numbers here match the ones dismissDialog uses to dismiss the same dialogs.
     */
    private void showDialogNow(int type) {
        switch (type) {
            case 0:
                // Types 0 and 2 share confirmDialog, so showing either one first closes whichever
                // of the two is still open.
                dismissSafely(confirmDialog);
                confirmDialog = DialogUtils.showThreeTextDialog(
                        getContext(), getContext().getString(R.string.aaf),
                        getContext().getString(R.string.aac),
                        getContext().getString(R.string.v0),
                        new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                try {
                                    dismissSafely(confirmDialog);
                                    confirmDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                try {
                                    dismissSafely(confirmDialog);
                                    confirmDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case 2:
                dismissSafely(confirmDialog);
                confirmDialog = DialogUtils.showTwoButtonDialogOptions(getContext(), "",
                        getContext().getString(R.string.a_v),
                        getContext().getString(R.string.a_u),
                        getContext().getString(R.string.a9d), false, true,
                        new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // Confirming here calls deleteSegment(true), while the delete
                                // button in onClick calls deleteSegment(false) directly.
                                presenter.deleteSegment(true);
                                dismissSafely(confirmDialog);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dismissSafely(confirmDialog);
                            }
                        });
                break;
            case 1:
                messageDialog = DialogUtils.showThreeTextDialog(
                        getContext(), (CharSequence) null,
                        (CharSequence) getContext().getString(R.string.ag6),
                        "确定",
                        (DialogUtils.ButtonListener) new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dismissSafely(messageDialog);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dismissSafely(messageDialog);
                            }
                        });
                // Only the dialog's buttons can close it, because back presses and outside touches
                // are ignored.
                messageDialog.setCancelable(false);
                break;
            case 3:
                dismissSafely(loadingDialog);
                loadingDialog = DialogUtils.showMessage(getContext(),
                        (CharSequence) getContext().getResources().getString(R.string.a9x));
                // The loading dialog cannot be cancelled, so it closes only through
                // dismissDialog(3) or onDestroy.
                loadingDialog.setCancelable(false);
                break;
            case 4:
                exitDialog = DialogUtils.showTwoButtonDialogOptions(
                        getContext(), null,
                        getContext().getString(R.string.a9p),
                        "退出",
                        getContext().getString(R.string.a9c),
                        false, true, new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dialog.dismiss();
                                // The session manager's cache is cleared before the activity
                                // finishes, so leaving throws away the cached recording state.
                                RecordSessionManager.getInstance().clearCache();
                                ((Activity) getContext()).finish();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * Dismisses the dialog that showDialog created for the same type.
     */
    @Override
    public void dismissDialog(int type) {
        // Types 0 and 2 both close confirmDialog, matching how showDialogNow stores them. Unknown
        // types do nothing.
        switch (type) {
            case 0:
                dismissSafely(confirmDialog);
                break;
            case 2:
                dismissSafely(confirmDialog);
                break;
            case 1:
                dismissSafely(messageDialog);
                break;
            case 3:
                dismissSafely(loadingDialog);
                break;
            case 4:
                dismissSafely(exitDialog);
                break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        // every panel sees the message first
        List<ActivityEvent> fragmentPanels = fragmentHost.getDelegates();
        // Delegates that are not BaseDelegate instances are skipped.
        for (ActivityEvent fm : fragmentPanels) {
            if (fm instanceof BaseDelegate) {
                ((BaseDelegate) fm).handleMessage(message);
            }
        }
        presenter.getRecordSession();
        switch (message.what) {
            // Only the message codes listed here change controls in this class. Any other code
            // stops after the panel fan-out.
            case 18:
                updateDjButton();
                break;
            case 22:
                // arg1 equal to 1 enables tap-to-focus; any other value disables it.
                setFocusable(message.arg1 == 1);
                break;
            case 25:
                refreshRecordState();
                break;
            case 37:
                if (recordButton != null) {
                    recordButton.setVisibility(View.VISIBLE);
                }
                break;
            case 39:
                // The bitmap travels in obj and is always posted to mainHandler, even on the main
                // thread. A null bitmap leaves the current thumbnail in place.
                final Bitmap bitmap = (Bitmap) message.obj;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            thumbButton.setSrcDrawable(
                                    new RoundBitmapDrawable(
                                            getContext().getResources(), bitmap));
                        }
                    }
                });
                break;
            case 29: {

                int maxDurationMs = presenter.getMaxDuration();
                // Integer division truncates the seconds, so 15999 ms shows as 15 followed by the
                // unit text.
                durationText.setText((maxDurationMs / 1000) + "秒");

                // The progress bar gets both bounds before updateControlsState runs, so enabling
                // the save button already uses the new minimum.
                progressView.setMinDuration(presenter.getMinDuration());
                progressView.setMaxMls(presenter.getMaxDuration());
                updateControlsState();
                break;
            }
            case 30:
                RecordOption option = presenter.getRecordOption();
                // A null option leaves the current title unchanged.
                if (option != null) titleText.setText(option.label);
                break;
            case 31:
                // The music button is updated first. The audio panel is then refreshed in place or
                // rebuilt to match the session's lyric mode.
                updateMusicButton();
                reloadAudioPanel();
                break;
        }
    }


    @Override
    public void switchPanel(int panel) {
        // Panel switching touches views, so off-thread calls are posted to mainHandler.
        if (isMainThreadMode()) {
            applyPanelVisibility(panel);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPanelVisibility(panel);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FxLogger.debug(TAG, "onBackPressed");
        // The base back handling runs first, then the presenter decides what back does on this
        // screen.
        presenter.handleBackPressed();
        EventLogger.onEvent("dk_record_tab_back");
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by ActionThrottle are dropped before any state is read, so a quick double
        // tap acts only once.
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        RecordSession session = presenter.getRecordSession();
        int id = v.getId();
        if (v == djButton) {
            // Sends the opposite of the button's current checked state. updateDjButton then reads
            // the value back from the session, so the button shows what the session actually
            // holds.
            boolean djMode = djButton.isChecked();
            presenter.setDjMode(!djMode);
            updateDjButton();
            if (djButton.isChecked()) {
                EventLogger.onEvent("dk_record_dj_click");
            }
        } else if (v == downcountButton) {
            // The countdown button and the record button behave the same way: both need canRecord
            // and both open panel 3.
            if (!presenter.canRecord()) {
                showText("暂不可录");
                return;
            }
            presenter.showPanel(3);
            EventLogger.onEvent("dk_record_tab_downcount");
        } else if (v == switchButton) {
            // Zoom is reset before the feedback page opens.
            presenter.setCameraZoom(-1, 0.0F);
            presenter.openFeedBack();
            EventLogger.onEvent("dk_record_tab_switch");
        } else if (v == backButton) {
            // the back button has no action here
        } else if (v == recordButton) {
            if (!presenter.canRecord()) {
                ToastUtils2.showMessage(getContext(), "暂不可录");
                return;
            }
            presenter.showPanel(3);
            EventLogger.onEvent("dk_record_tab_downcount");
        } else if (v == propButton) {
            // With the lyrics shown, recording is stopped before the prop panel opens.
            if (presenter.isLyricShown()) {
                presenter.stopRecord();
            }
            presenter.showPanel(4);
            EventLogger.onEvent("dk_record_tab_prop");
        } else if (v == filterButton) {
            presenter.showPanel(1);
            EventLogger.onEvent("dk_record_tab_filter");
        } else if (v == musicButton) {
            // With music already chosen, panel 11 opens; without music the presenter starts music
            // selection.
            if (session.hasMusic()) {
                presenter.showPanel(11);
            } else presenter.selectMusic();
        } else if (v == thumbButton) {
            // Does nothing until initPanels has created the upload panel.
            if (uploadPanel != null) uploadPanel.startUpload();
        } else if (v == saveButton) {
            presenter.saveRecord();
            EventLogger.onEvent("dk_record_tab_save");
        } else if (v == deleteButton) {
            presenter.deleteSegment(false);
            EventLogger.onEvent("dk_record_tab_delete");
        } else if (id == R.id.auy) {
            onBackPressed();
        } else if (id == R.id.a3f) {
            presenter.showPanel(10);
        } else if (v == countdownText) {
            presenter.onCountdownTextClicked();
        } else if (v == recordTipView) {
            presenter.showPanel(10);
        }
    }

    private void applyPanelVisibility(int panel) {
        // Every panel is hidden first, then at most one is revealed. A number not handled here
        // leaves all panels hidden.
        fragmentHost.hideAllDelegates();
        switch (panel) {
            case 0:
                // Panel 0 shows the main controls again, refreshes their state and reveals the
                // filter panel.
                onHiddenChanged(false);
                updateControlsState();
                if (filterPanel != null)
                    filterPanel.onHiddenChanged(false);
                break;
            case 1:
                if (beautyPanel != null)
                    beautyPanel.onHiddenChanged(false);
                break;
            case 3:
                if (musicPanel != null)
                    musicPanel.onHiddenChanged(false);
                break;
            case 8:
                // Message 20 goes to the presenter before the audio panel is revealed.
                presenter.sendMessage(20, Message.obtain());
                if (audioPanel != null)
                    audioPanel.onHiddenChanged(false);
                break;
            case 10:
                if (propPanel != null)
                    propPanel.onHiddenChanged(false);
                break;
            case 11:
                if (effectPanel != null)
                    effectPanel.onHiddenChanged(false);
                break;
        }
    }

    private void refreshRecordState() {
        if (isMainThreadMode()) {
            updateControlsState();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateControlsState();
                }
            });
        }
    }

    /**
     * Everything below is skipped while the lyrics are shown.
     */
    private void updateControlsState() {
        // The progress bar is redrawn even while the lyrics are shown.
        if (progressView != null) {
            progressView.invalidate();
        }
        RecordSession session = presenter.getRecordSession();
        if (!presenter.isLyricShown()) {
            // A segment list that is null or empty counts as nothing to delete.
            boolean canDelete = session.getFileSegments() != null &&
                    !session.getFileSegments().isEmpty();
            if (canDelete) {
                deleteButton.setVisibility(View.VISIBLE);
                if (tipPanel != null) tipPanel.onSegmentsExist();
            } else {
                deleteButton.setVisibility(View.GONE);
                if (tipPanel != null) tipPanel.onSegmentsEmpty();
            }
            recordingLayout.stopRecording();
            recordButton.setVisibility(View.VISIBLE);
            // Recorded segments or multi-show mode lock the music choice, which disables the music
            // button.
            boolean audioLocked = canDelete || session.isMultiShowMode();
            musicButton.setEnabled(!audioLocked);
            boolean uploadEnabled = presenter.isUploadEnabled();
            // The comparison is strict. For example, with a minimum of 3000 and exactly 3000
            // recorded, saving stays disabled until more is recorded.
            boolean overMinDuration = session.getRecordedDuration() > presenter.getMinDuration();
            saveButton.setEnabled(canDelete && overMinDuration);
            // With upload enabled, the thumbnail and its hint show until music is locked, and
            // after that the save button replaces them. Without upload, only the save button
            // shows.
            if (uploadEnabled) {
                saveButton.setVisibility(audioLocked ? View.VISIBLE : View.GONE);
                thumbButton.setVisibility(audioLocked ? View.GONE : View.VISIBLE);
                saveHintView.setVisibility(audioLocked ? View.GONE : View.VISIBLE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                thumbButton.setVisibility(View.GONE);
                saveHintView.setVisibility(View.GONE);
            }
            countdownText.setVisibility(View.GONE);
            recordButton.setEnabled(presenter.canRecord());
        }
    }

    /**
     * Null dialogs and dialogs that are not showing are skipped. Off the main thread the check and
     * the dismiss are posted instead. Any exception on the calling thread is printed and
     * swallowed.
     */
    private void dismissSafely(final Dialog dialog) {
        try {
            if (presenter.isMainThread()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only release and cancel, returning false for every other action so the press keeps
     * its normal handling.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Visibility is read before the button is made visible again. The release is
                    // consumed only when a drag zoom had hidden the button.
                    result = !recordButton.isShown();
                    stopLongPress();
                    recordButton.setVisibility(View.VISIBLE);
                    // After each release the view goes back to panel 0, whether or not recording
                    // had started.
                    presenter.showPanel(0);
                    break;
            }
            return result;
        }
    };

    /**
     * Starts only when the lyrics are not shown and recording is allowed.
     */
    private void startLongPress() {
        if (!presenter.isLyricShown() && presenter.canRecord()) {
            // The zoom tips are shown before the presenter starts recording with argument 0. The
            // recording layout then switches to its recording state.
            startZoomTips();
            presenter.startRecord(0);
            recordingLayout.startRecording();
            EventLogger.onEvent("dk_record_start_longpress");
        }
    }

    private void stopLongPress() {
        if (presenter.isLyricShown()) {
            // Tears down in the reverse order of startLongPress: tips first, then the presenter's
            // recording, then the recording layout.
            stopZoomTips();
            if (FxLogger.isDebug) FxLogger.debug(TAG, "stop record : onLongPressEnd()");
            presenter.stopRecord();
            recordingLayout.stopRecording();
        }
    }

    private void startZoomTips() {
        // Built lazily on the full root and kept, so later long presses reuse the same controller.
        if (zoomTipsController == null) {
            zoomTipsController = new ZoomTipsController(delegateRootView);
        }
        zoomTipsController.setActive(true);
        zoomTipsController.start();
    }

    private void stopZoomTips() {
        if (zoomTipsController != null) {
            zoomTipsController.setActive(false);
            zoomTipsController.stop();
        }
    }

    private void setFocusable(final boolean focusable) {
        if (isMainThreadMode()) {
            // focusView may still be null before findViews runs, so both branches check it.
            if (focusView != null) {
                focusView.setCanFocus(focusable);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        focusView.setCanFocus(focusable);
                    }
                }
            });
        }
    }

    /**
     * Asks the presenter which thread the caller is on; every show, switch and refresh here
     * depends on this answer.
     */
    private boolean isMainThreadMode() {
        return presenter.isMainThread();
    }

    private void updateDjButton() {
        RecordSession session = presenter.getRecordSession();
        boolean visible = true;
        // The DJ button shows only when the session has a DJ source and accompaniment is not open.
        if (!session.hasDJSource() || session.isOpenAccompany())
            visible = false;
        djButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        boolean djMode = session.isAddDJAudio();
        djButton.setChecked(djMode);
        djButton.setText(djMode ? "DJ模式/开" : "DJ模式/关");
    }

    private void updateMusicButton() {
        RecordSession session = presenter.getRecordSession();
        boolean hasMusic = session.hasMusic();
        String name = "选音乐", cover = null;
        AudioEntity entity;
        // In multi-show music mode, the audio comes from the multi-show data and counts as music
        // even when hasMusic is false.
        if (session.isMultiShowMusicMode()) {
            entity = session.getSVMultiShowData().audio;
            hasMusic = true;
        } else {
            entity = session.getAudioEntity();
        }
        if (entity != null) {
            // Type 3 takes its name and image from song_name and img. Any other type uses
            // audio_name and cover.
            boolean isSong = entity.audio_type == 3;
            name = isSong ? entity.song_name : entity.audio_name;
            cover = isSong ? entity.img : entity.cover;
        }
        if (hasMusic) {
            // The cover URL is resized to 200x200 before loading, with R.drawable.aap as the
            // placeholder.
            String resizeImgUrl = CloudImageHelper.resizeImageUrl(cover, "200x200");
            AppManager.getImageLoader().displayImage(resizeImgUrl,
                    musicButton.getImageView(), R.drawable.aap);
            musicButton.setText(name);
        } else {
            musicButton.setText("选音乐");
            musicButton.setSrcDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.f0));
        }

        // With music, the image is 30 dp square with a 5 dp margin on each side. Without music, it
        // is 40 dp square with no margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                musicButton.getImageView().getLayoutParams();
        if (layoutParams != null) {
            int dp5 = DeviceUtils.dpToPx(getContext(), 5.0F),
                    dp30 = DeviceUtils.dpToPx(getContext(), 30.0F),
                    dp40 = DeviceUtils.dpToPx(getContext(), 40.0F);
            int margin = hasMusic ? dp5 : 0;
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            int size = hasMusic ? dp30 : dp40;
            layoutParams.height = size;
            layoutParams.width = size;
        }

        // The DJ button is refreshed as well, because its visibility and checked state depend on
        // the same session audio.
        updateDjButton();
    }

    private void reloadAudioPanel() {
        RecordSession session = presenter.getRecordSession();
        boolean lyricMode = session.hasLyricMode();
        DeviceUtils.hideSoftInput(getActivity());
        // Switches back to panel 0 before the audio panel is touched, so a rebuilt panel is never
        // the one showing.
        if (presenter.getCurrentPanel() != 0)
            presenter.showPanel(0);
        if (audioPanel != null) {
            // When the lyric mode still matches, the panel keeps its instance and only takes new
            // data. A mismatch rebuilds it through the factory, re-attaches it to the full root
            // and registers it again with the shared callback.
            if (audioPanel.isLyricMode() == lyricMode) {
                AudioEntity audioEntity = session.getAudioEntity();
                if (audioEntity != null) {
                    audioPanel.setData(audioEntity);
                    audioPanel.setMinDurationMs(presenter.getMaxDuration());
                }
                audioPanel.refreshInfo();
            } else {
                audioPanel.hideDelegate();
                audioPanel.onDestroy();
                fragmentHost.removeDelegate(audioPanel);
                audioPanel = CutMusicDelegate.create(getActivity(), session, lyricMode);
                audioPanel.setMinDurationMs(presenter.getMaxDuration());
                audioPanel.attachView(delegateRootView);
                fragmentHost.addDelegate(audioPanel);
                audioPanel.setCallback(audioClipListener);
            }
        }
    }

    private void showUploadTip() {
        // The tip appears only on models in the blacklist. The dialog is built once, and each
        // later resume shows it again if it was closed.
        if (ShootBanManager.getInstance().isInModelBlacklist()) {
            if (uploadTipDialog != null) {
                if (!uploadTipDialog.isShowing()) {
                    uploadTipDialog.show();
                }
            } else {
                uploadTipDialog = DialogUtils.showTwoButtonDialogOptions(getContext(), "",
                        "本机型的拍摄功能内测中，可使用“上传视频“创建作品",
                        "上传视频", "取消", false, false,
                        new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // Upload starts without dismissing the tip dialog. Cancelling
                                // closes it and finishes the activity.
                                if (uploadPanel != null) {
                                    uploadPanel.startUpload();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                                finishActivity();
                            }
                        });
            }
        }
    }


    public void onEventMainThread(MainThreadEvent event) {
        // Refreshes the controls directly, without the main-thread check that refreshRecordState
        // makes.
        updateControlsState();
    }

    @Override
    public GLSurfaceView getPreviewSurface() {
        // Callers get no surface from this method; the GL surface is returned by getRecordSurface.
        return null;
    }
}
