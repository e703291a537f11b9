/*
 * Drives an effect-editing screen. attachView looks up the buttons, the frame editor and the
 * effect list inside a given root view, and loads two animations. bindController then builds an
 * EffectDelegate once, registers it with a lifecycle dispatcher and hands its player view to the
 * controller. It also wires the list so that long-pressing an item presses an effect and lifting
 * the finger releases it. Clicks and seek-bar events go first to the EditView controller and then
 * to the delegate, and lifecycle callbacks go to the dispatcher. attachView must run before
 * bindController, because bindController uses rootView and cornerMaskView.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.common.base.LifecycleDispatcher;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.adapter.GifAdapter;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.PreviewController;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.b.EffectDelegate;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.common.base.FragmentComponentManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.common.HollowOutDialog;
import com.zaltatro.shortvideoapp.module.player.helper.VideoViewResizeHelper;

public class EditEffectViewImpl implements View.OnClickListener, PreviewController, FrameEditorView.ProgressListener {
    /**
     * Set by each bindController call; most handlers dereference it through getController, so they
     * depend on binding having happened.
     */
    private EditView controller;

    private ImageView backButton;
    private TextView saveButton;
    private CornerMaskView cornerMaskView;
    private ImageView overlayButton;
    private FrameEditorView frameEditorView;
    private FxHorizontalListView effectListView;
    private EditPlayerView playerView;
    private View contentView;

    private ImageView deleteButton;
    private ImageView toolButton;
    /**
     * Created in the first bindController call and kept across later binds.
     */
    private EffectDelegate effectDelegate;

    private View rootView;
    /**
     * Null until bindController, so the lifecycle callbacks at the end do nothing before then.
     */
    private FragmentComponentManager lifecycle;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Background view of the most recently long-pressed list item, kept so action-up can hide its
     * marker and the next long press can stop its animation.
     */
    private View selectedItemView;
    private VideoViewResizeHelper resizeHelper = new VideoViewResizeHelper();

    /**
     * Set once fitViewSize has resized the content; later calls then return at once.
     */
    private boolean layoutApplied = false;

    @Override
    public void attachView(View rootView) {
        this.rootView = rootView;
        backButton = (ImageView) rootView.findViewById(R.id.ap3);
        saveButton = (TextView) rootView.findViewById(R.id.ap5);
        cornerMaskView = (CornerMaskView) rootView.findViewById(R.id.ap9);
        overlayButton = (ImageView) rootView.findViewById(R.id.ap_);
        frameEditorView = (FrameEditorView) rootView.findViewById(R.id.apa);
        effectListView = (FxHorizontalListView) rootView.findViewById(R.id.ape);
        deleteButton = (ImageView) rootView.findViewById(R.id.apd);
        deleteButton.setEnabled(false); // 删除按钮初始状态为false
        toolButton = (ImageView) rootView.findViewById(R.id.ap8);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Both animations are loaded once and shared by every list item; clearAnimation is called
        // on a view before each restart.
        showAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.ae);
        hideAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.af);
    }

    private void addLayoutListener() {
        // Waits for the first global layout, when contentView has been measured.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters itself on the first callback, so the body runs once; the isAlive
                // check avoids calling an observer that is no longer alive, which throws
                // IllegalStateException.
                if (rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Only in multi-show double mode does the content get a background and a
                    // fitted size; otherwise the listener just removes itself.
                    if (controller.getSession().isMultiShowDoubleMode()) {
                        final int width = contentView.getMeasuredWidth();
                        final int height = contentView.getMeasuredHeight();

                        contentView.setBackgroundResource(R.color.h8);
                        // The measured size is used as the target size; when measured and laid-out
                        // sizes match, a 1080x1920 view gives ratioW 0.5625 and width (int)(1920 *
                        // 0.5625) = 1080, so the params are pinned to 1080x1920 and the corner
                        // mask is shown at that size.
                        fitViewSize(contentView, new int[]{width, height});
                    }
                }
            }
        });
    }

    private void initEffectList() {
        // The frame editor shares the controller's effect list and reports its seek-bar events
        // back to this class.
        frameEditorView.setEffectList(controller.getEffectList());
        frameEditorView.setOnProgressChangedListener(this);
        final GifAdapter.Listener listener = new GifAdapter.Listener() {
            @Override
            public void onSelect(int id) {
                // The id received here is the provider's sort-order value for the pressed
                // position, not the raw position.
                getController().onEffectPressed(id);
                EventLogger.onEvent("dk_publish_videoeffect_add");
            }

            @Override
            public void onDismiss() {
                getController().onEffectReleased();
            }
        };
        effectListView.setAdapter(new GifAdapter(getController().getActivity(), getController().getEffectProvider(), listener, null));
        effectListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

                FxLogger.log("EditEffectViewImpl", "on item " + position + " long clicked.");
                // Stops the animation of any previously pressed item before highlighting the new
                // one.
                if (selectedItemView != null) {
                    selectedItemView.clearAnimation();
                }

                // Items lacking this background view are ignored: nothing is highlighted, pressed
                // or played.
                final View bgView = view.findViewById(R.id.apt);
                if (bgView != null) {
                    bgView.findViewById(R.id.apu).setVisibility(View.VISIBLE);
                    bgView.clearAnimation();
                    bgView.startAnimation(showAnimation);
                    selectedItemView = bgView;
                    // The position goes through the provider's sort order before pressing; with
                    // EffectResourceProvider, position 0 presses effect 3.
                    listener.onSelect(getController().getEffectProvider().getSortOrder(position));
                    if (effectDelegate != null) {
                        // The delegate plays while an effect is held and pauses again on
                        // action-up.
                        effectDelegate.startPlay();
                    }
                }

                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });
        effectListView.setActionListener(new FxHorizontalListView.ActionListener() {
            @Override
            public void onActionUp() {
                FxLogger.log("EditEffectViewImpl", "on item action up.");
                // Read before onDismiss releases the effect, so the hide animation runs only if an
                // effect was held when the finger lifted; the marker is hidden either way.
                boolean hasSelected = getController().isEffectPressed();
                listener.onDismiss();
                if (effectDelegate != null) {
                    effectDelegate.pausePlay();
                }
                if (selectedItemView != null) {
                    // selectedItemView is the background view, so its marker child is looked up
                    // again and hidden if present.
                    if (selectedItemView.findViewById(R.id.apu) != null) {
                        selectedItemView.findViewById(R.id.apu).setVisibility(View.INVISIBLE);
                    }
                    selectedItemView.clearAnimation();
                    if (hasSelected) {
                        selectedItemView.startAnimation(hideAnimation);
                    }
                }
            }
        });

        // On first open, a guide dialog with a hole over the first item's apq child is posted 200
        // ms later so the list can lay out its children; the null checks below cover a list that
        // still has none.
        if (RecordSessionManager.getInstance().isFirstOpen()) {
            effectListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing to anchor to if the list has no children yet when the delay ends.
                    final View firstChild = effectListView.getChildAt(0);
                    if (firstChild == null) {
                        return;
                    }
                    final View returnV = firstChild.findViewById(R.id.apq);
                    if (returnV == null) {
                        return;
                    }
                    Rect rect = new Rect();
                    int[] location = new int[2];
                    returnV.getHitRect(rect);
                    // The hit rect is used only for width and height; the screen location supplies
                    // the position.
                    returnV.getLocationOnScreen(location);
                    final int returnLeft = location[0] - 20;
                    // Subtracts the status-bar height from the screen y, then pads 15 px upward.
                    final int returnTop = location[1] - DeviceUtils.getStatusBarHeight(getController().getActivity()) - 15;
                    // Pads the target 20 px on the left and right and 15 px above and below.
                    // Example: location (100, 500), status bar 60 and hit rect (0, 0, 80, 40) give
                    // returnLeft 80, returnTop 425 and holeRect (80, 425, 200, 495), so the hole
                    // radius is 35.
                    final Rect holeRect = new Rect(returnLeft - 0, returnTop,
                            returnLeft + 0 + Math.abs(rect.right) - Math.abs(rect.left) + 40,
                            returnTop + Math.abs(rect.bottom) - Math.abs(rect.top) + 30);
                    // The hole radius is half the hole height, hole x is fixed at 20 and hole y is
                    // item height minus vertical offset; showAt receives the rect's right, bottom,
                    // top and left in that order.
                    new HollowOutDialog(getController().getActivity()) {
                        @Override
                        protected Bitmap createGuideBitmap() {
                            return BitmapFactory.decodeResource(getController().getActivity().getResources(), R.drawable.ab0);
                        }

                        @Override
                        public int getHoleRadius() {
                            return holeRect.height() / 2;
                        }

                        @Override
                        protected int computeHoleX(int left, int itemW) {
                            return 20;
                        }

                        @Override
                        protected int computeHoleY(int top, int itemH, int verticalOffset) {
                            return itemH - verticalOffset;
                        }
                    }.showAt(holeRect.right, holeRect.bottom, holeRect.top, holeRect.left);
                }
            }, 200);
        }

        getController().setSeekBar(frameEditorView.getSeekBar());
        final int gifWidth = DeviceUtils.dpToPx(getController().getActivity(), 50);
        // Sizes the gaps so 4.5 items of 50 dp fit across the screen minus 15 dp, with 4 gaps; if
        // 50 dp is 150 px and 15 dp is 45 px on a 1080 px screen, (1080 - 45 - 0 - 675) / 4 = 90
        // px.
        final float div = (DeviceUtils.getScreenWidth(getController().getActivity()) - DeviceUtils.dpToPx(getController().getActivity(), 15) - DeviceUtils.dpToPx(getController().getActivity(), 0) - gifWidth * 4.5f) / 4f;
        FxLogger.log("EditEffectViewImpl", "listview reset div width to " + div);
        effectListView.setDividerWidth((int) div);
        // Delete is enabled only when the controller already holds effects.
        setDeleteEnabled(controller.hasEffects());
    }

    @Override
    public void release() {
        // Release forwards only to onDestroy, which in turn goes to the dispatcher.
        onDestroy();
    }

    @Override
    public void bindController(EditView controller) {
        this.controller = controller;
        // The delegate, player and content views, corner-mask listener and layout listener are set
        // up on the first bind only; a later bind replaces controller but keeps the delegate built
        // with the first one.
        if (effectDelegate == null) {
            effectDelegate = new EffectDelegate(controller.getActivity(), controller);
            effectDelegate.setView(rootView);
            playerView = effectDelegate.getPlayerView();
            contentView = effectDelegate.getContainerView();
            cornerMaskView.setOnClickListener(this);
            addLayoutListener();

            if (lifecycle == null) {
                lifecycle = new LifecycleDispatcher();
            }
            lifecycle.addComponent(effectDelegate);
        }
        // Runs on every bind, so a repeated bind re-attaches the adapter and listeners and, on
        // first open, posts the guide again.
        getController().setPlayerView(playerView);
        initEffectList();
    }

    public EditView getController() {
        return controller;
    }

    @Override
    public void setProgress(int currentMs) {
        FxLogger.log("EditEffectViewImpl", "setProgress: " + currentMs);
        frameEditorView.setProgress(currentMs);
    }

    @Override
    public void setPlaying(boolean visible) {
        // While playing, the overlay (play) button is hidden, and it shows otherwise.
        if (visible) {
            overlayButton.setVisibility(View.GONE);
        } else {
            overlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshEffects() {
        frameEditorView.invalidateEffects();
        setDeleteEnabled(controller.hasEffects());
    }

    @Override
    public void showLoading(boolean visible) {
        toolButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDuration(long progressMaxValue) {
        FxLogger.log("EditEffectViewImpl", "updateProgressMaxValue: " + progressMaxValue);
        // frameEditorView is null before attachView, so a duration set earlier is dropped.
        if (frameEditorView != null) {
            frameEditorView.setMaxProgressValue(progressMaxValue);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch drops the click when ActionThrottle.tryAcquire1s refuses it or while an
        // effect is held, so buttons cannot act during a press.
        if (v.getId() == R.id.ap3) {
            if (!ActionThrottle.tryAcquire1s()) return;
            if (getController().isEffectPressed()) return;
            getController().onBack();
            EventLogger.onEvent("dk_publish_videoeffect_back");
        } else if (v.getId() == R.id.ap5) {
            if (!ActionThrottle.tryAcquire1s()) return;
            if (getController().isEffectPressed()) return;
            getController().save();
            EventLogger.onEvent("dk_publish_videoeffect_save");
            if (getController().getSession().isLocalUpload()) {
                EventLogger.onEvent("dk_upload_tab_videoeffect_save");
            }
        } else if (v.getId() == R.id.ap_) {
            if (!ActionThrottle.tryAcquire1s()) return;
            if (getController().isEffectPressed()) return;
            // Controller playback and the delegate run opposite each other: pausing the controller
            // starts the delegate, and starting the controller pauses it.
            if (getController().isPlaying()) {
                getController().pausePlay();
                if (effectDelegate != null) {
                    effectDelegate.startPlay();
                }
            } else {
                getController().startPlay(true);
                if (effectDelegate != null) {
                    effectDelegate.pausePlay();
                }
            }
        } else if (v.getId() == R.id.apd) {
            if (!ActionThrottle.tryAcquire1s()) return;
            if (getController().isEffectPressed()) return;
            getController().removeEffect();
            EventLogger.onEvent("dk_publish_videoeffect_delete");
        } else if (v == cornerMaskView) {
            if (!ActionThrottle.tryAcquire1s()) return;
            if (getController().isEffectPressed()) return;
            if (!getController().isPlaying()) {
                getController().startPlay(true);
                if (effectDelegate != null) {
                    effectDelegate.pausePlay();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each seek-bar event reaches the controller first, then the delegate if it has been
        // built.
        getController().onProgressChanged(seekBar, progress, fromUser);
        if (effectDelegate != null) {
            effectDelegate.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        getController().onStartTrackingTouch(seekBar);
        if (effectDelegate != null) {
            effectDelegate.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getController().onStopTrackingTouch(seekBar);
        if (effectDelegate != null) {
            effectDelegate.onStopTrackingTouch(seekBar);
        }
    }

    public void fitViewSize(View videoView, int[] size) {
        if (layoutApplied) return; // 只执行一次
        if (playerView == null) return;

        int videoWidth = size[0];
        int videoHeight = size[1];

        // A zero dimension would make the ratios infinite, so nothing is resized and layoutApplied
        // stays false.
        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }
        float ratioW = videoWidth * 1.0f / videoHeight;
        float ratioH = videoHeight * 1.0f / videoWidth;

        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();
        // Landscape sizes fit the view's width and shrink to its height if too tall; other sizes
        // fit the height and shrink to the width. Example: size 1920x1080 in a 1080x1500 view
        // gives height (int)(1080 * 0.5625) = 607, so 1080x607.
        if (videoWidth > videoHeight) {
            viewHeight = (int) (viewWidth * ratioH);
            if (viewHeight > videoView.getHeight()) {
                viewHeight = videoView.getHeight();
                viewWidth = (int) (viewHeight * ratioW);
            }
        } else {
            // Example: size 720x1280 in a 1080x1500 view gives width (int)(1500 * 0.5625) = 843,
            // which fits, so 843x1500.
            viewWidth = (int) (viewHeight * ratioW);
            if (viewWidth > videoView.getWidth()) {
                viewWidth = videoView.getWidth();
                viewHeight = (int) (viewWidth * ratioH);
            }
        }
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        videoView.setLayoutParams(layoutParams);
        videoView.requestLayout();
        // The corner mask is sized to the content and made visible only here.
        cornerMaskView.setInnerSize(viewWidth, viewHeight);
        cornerMaskView.setVisibility(View.VISIBLE);
        layoutApplied = true;
    }

    private void setDeleteEnabled(boolean enabled) {
        // Guards calls made before attachView has found the button.
        if (deleteButton == null) return;
        deleteButton.setEnabled(enabled);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {
        // Each lifecycle callback is a no-op until bindController creates the dispatcher.
        if (lifecycle != null) {
            lifecycle.onResume();
        }
    }

    @Override
    public void onPause() {
        if (lifecycle != null) {
            lifecycle.onPause();
        }
    }

    @Override
    public void onStart() {
        if (lifecycle != null) {
            lifecycle.onStart();
        }
    }

    @Override
    public void onStop() {
        if (lifecycle != null) {
            lifecycle.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (lifecycle != null) {
            lifecycle.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if(lifecycle != null) {
            lifecycle.onBackPressed();
        }
    }
}
