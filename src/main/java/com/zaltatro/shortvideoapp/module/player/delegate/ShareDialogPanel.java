/*
 * Base popup for share channels. The first show builds a view holding a channel grid from
 * getShareItems, a close button and an optional "more" button. A channel click is throttled and
 * network-checked, then startShare dispatches on the channel type. Type 10 shares text only, and
 * types 11, 12 and 13 go to subclass hooks. Other types load the cover image, or use a capture
 * result, and build a Bundle with ShareBuilder. launchShare sets awaitingShareResult, so only the
 * next ShareEvent reaches onShareChannelSelected.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.share.ControllerFactory;
import com.zaltatro.fanxing.core.common.share.ShareBuilder;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.core.entity.CoreEntity;
import com.zaltatro.fanxing.modul.mobilelive.dialog.BasePopupDialog;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareModule;
import com.zaltatro.shortvideoapp.module.player.event.IndexValue;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class ShareDialogPanel extends BasePopupDialog {
    protected final String shareUrl = "https://h5.app.example/child/index.html";
    private final float coverHeight = 238.f;
    /**
     * Zero until the first show; refreshGrid divides it among the grid columns.
     */
    private int screenWidth = 0;
    private int dialogHeight = 0;
    private View moreButton;
    /**
     * Kept so a setMoreVisible call made before the view exists still applies in createView.
     */
    private boolean moreVisible = false;
    /**
     * Reused between shares; showLoading creates it when none exists.
     */
    private Dialog loadingDialog = null;
    private String shareTitle;
    private String shareDescription = "";
    private boolean hasPendingTask = false;
    protected String defaultShareText = null;
    private String coverUrl;
    /**
     * Takes precedence in getShareText when non-empty; EventMessage 257 or 260 clears it.
     */
    protected String customShareText = null;
    /**
     * True between launchShare and the first ShareEvent handled after it.
     */
    private boolean awaitingShareResult = false;
    protected boolean shareWithCapture = false;
    /**
     * Runs the 5-second loading timeout; onDestroy clears it.
     */
    private Handler handler = new Handler();
    private View shareView;
    private ShareManager shareChannelManager;

    public ShareDialogPanel(Activity activity) {
        super(activity);
        // Source of the channel modules that getTasks returns.
        shareChannelManager = new ControllerFactory(getContext());
    }
    public String getShareTitle() {
        return shareTitle;
    }

    public static interface ShareDialogListener {
        void onShareDialogClick(View view, Dialog dialog);
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    protected ShareManager getShareManager() {
        return shareChannelManager;
    }

    /**
     * Works before and after the view exists, since createView reads moreVisible.
     */
    public void setMoreVisible(boolean visible) {
        moreVisible = visible;
        if (moreButton != null) {
            moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected View createContentView() {
        // Null until the first show builds the view.
        return shareView;
    }

    public void show() {
        showDialog();
    }

    protected List<ShareModule> getShareItems() {
        // Default channel types in display order.
        return shareChannelManager.getTasks(3, 4, 1, 2);
    }
    private void showDialog() {
        // Only the first show measures the screen.
        if (screenWidth == 0) {
            screenWidth = DeviceUtils.getScreenWidth(activity);
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (shareView == null) {
            createView(screenWidth, dialogHeight);
        }
        ((ScrollView) shareView.findViewById(R.id.yy)).scrollTo(0, 0);
        // The share text is prepared after the dialog is shown.
        showDialog(screenWidth, dialogHeight, true).show();

        prepareShareText();
    }

    private void createView(int width, int height) {
        // Inflated once; later shows reuse this view and the grid inside it.
        shareView = activity.getLayoutInflater().inflate(R.layout.on, null);
        shareView.findViewById(R.id.pb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        moreButton = shareView.findViewById(R.id.at_);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here getDialogListener returns null, so the "more" button only calls reset
                // unless a subclass supplies a listener.
                if (getDialogListener() != null) {
                    getDialogListener().onShareDialogClick(view, dialog);
                } else {
                    reset();
                }
            }
        });
        if (moreVisible) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        refreshGrid();
    }

    /**
     * Does nothing before the view exists. Otherwise it clears and refills the grid. Each item is
     * screenWidth / column count wide, e.g. a 1080 px screen and 4 columns give 270 px.
     */
    public void refreshGrid() {
        if (shareView != null) {
            List<ShareModule> modules = getShareItems();
            GridLayout gridLayout = shareView.findViewById(R.id.hp);
            gridLayout.removeAllViews();
            int columnWidth = screenWidth / gridLayout.getColumnCount();
            if (shareChannelManager != null) {
                for (final ShareModule item : modules) {
                    addShareItem(gridLayout, columnWidth, item);
                }
            }
        }
    }

    private void addShareItem(final GridLayout gridLayout, int columnWidth, final ShareModule item) {
        View view = activity.getLayoutInflater().inflate(R.layout.ar, gridLayout, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareItemClick(item);
            }
        });
        ImageView icon = view.findViewById(R.id.e7);
        TextView txt = view.findViewById(R.id.e8);
        // The module's code is used as the icon's drawable resource id.
        icon.setImageResource(item.getCode());
        txt.setText(item.getName());
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtils.dpToPx(gridLayout.getContext(), 10);
        gridLayout.addView(view, layoutParams);
    }

    protected void onShareItemClick(final ShareModule item) {
        FxLog.debug("Share", "onShareItemClick");
        // A tap within 500 ms of the last acquired action is dropped.
        if (!ActionThrottle.tryAcquire500ms()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
                NetworkUtil.showNoNetworkToast();
            return;
        }

        // The share is started before reset runs. The IndexValue event carries the channel type.
        startShare(item, null);
        reset();
        EventBus.getDefault().post(new IndexValue(item.getType()));
    }

    protected void startShare(final ShareModule item, CaptureResult result) {
        FxLog.debug("Share", "分享第一步");
        // Reset for every share; the branches below set it to true when a capture is involved.
        shareWithCapture = false;
        if (item.getType() == 10) {
            shareTextOnly(item);
        } else if (item.getType() == 12) {
            handleTypeTwelve(item);
        } else if (item.getType() == 11) {
            shareWithCapture = true;
            handleTypeEleven(item);
        } else if (item.getType() == 13) {
            handleTypeThirteen(item);
        } else {
            // The loading dialog hides on the next ShareEvent or after 5 seconds, whichever comes
            // first.
            showLoading();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 5000);
            // A capture result skips loading the cover image.
            if (result != null) {
                shareWithCapture = true;
                shareStepTwo(item, null, result);
            } else {
                shareWithCapture = false;
                getImageLoader().load(coverUrl, new ImageLoadCallback() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        shareStepTwo(item, loadedImage, null);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {
                        // On failure only a toast shows. No share starts, so the loading dialog
                        // waits for the 5-second timeout.
                        ToastUtils2.show(activity, "获取封面图片失败");
                    }
                });
            }
        }
    }

    /**
     * A capture made for sharing is done: the share goes on through the channel whose type is the
     * captured entity's index.
     */
    protected void applyCapture(CoreEntity coreEntity, CaptureResult result) {
        // The first channel whose type equals the captured index wins; with no match nothing is
        // shared.
        for (ShareModule item : getShareItems()) {
            if (item.getType() == coreEntity.getIndex()) {
                startShare(item, result);
                return;
            }
        }
    }

    protected abstract void onShareChannelSelected(int type, boolean isSuccess);

    protected abstract void handleTypeTwelve(ShareModule shareModule);

    protected abstract void handleTypeEleven(ShareModule shareModule);

    protected abstract void handleTypeThirteen(ShareModule shareModule);

    protected abstract String getDefaultShareText();

    protected String getShareText() {
        // A non-empty custom text beats the default; null or "" falls back to defaultShareText.
        return !TextUtils.isEmpty(customShareText) ? customShareText : defaultShareText;
    }

    protected ShareDialogListener getDialogListener() {
        return null;
    }

    private void showLoading() {
        // A hidden existing dialog is shown again; otherwise a new one is created through
        // DialogUtils.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog = DialogUtils.showMessageRes(activity, R.string.ge);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void shareStepTwo(final ShareModule item, Bitmap bitmap, CaptureResult result) {
        FxLog.debug("Share", "分享第二步");
        // A missing or recycled bitmap is replaced by a bundled drawable, so a cover is always
        // present.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sy);

        }

        String title = getShareTitle();
        String description = getShareDescription();
        // For types 4 and 5 the title is also used as the description.
        if (item.getType() == 4 || item.getType() == 5) {
            description = title;
        }
        ShareBuilder shareBuilder = ShareBuilder.create();
        // Without a capture the share carries the cover URL and bitmap. With one it uses type 2,
        // the capture's local path and bitmap, and no cover URL.
        if (result == null) {
            shareWithCapture = false;
            shareBuilder.title(title).description(description).text(getShareText())
                        .coverUrl(coverUrl).cover(bitmap);
        }else{
            shareWithCapture = true;
            shareBuilder.type(2);
            shareBuilder.title(title).description(description).text(getShareText())
                    .coverUrl(null).localPath(result.path).cover(result.bitmap);
        }
        launchShare(item, shareBuilder.build());
    }
    private void shareTextOnly(final ShareModule item) {
        launchShare(item, ShareBuilder.create().text(getShareText()).build());
    }

    public void onEventMainThread(ShareEvent event) {
        // Handles only the first event after launchShare. A null event still clears the flag, and
        // status 0 counts as success.
        if (!awaitingShareResult)
            return;
        awaitingShareResult = false;
        if (event == null)
            return;
        hideLoading();
        onShareChannelSelected(event.type, event.status == 0);

    }

    public void onEventMainThread(EventMessage msg) {
        if (msg.what == 257 || msg.what == 260) {
            // Clearing to "" makes getShareText fall back to the default text.
            customShareText = "";
        }
    }

    private void resetShareText() {
    }

    protected void launchShare(ShareModule shareModule, Bundle bundle) {
        // The flag is set before sharing so a result posted during share() is not ignored.
        awaitingShareResult = true;
        shareModule.share(bundle);
    }
    protected void prepareShareText() {
        // Subclasses can override this to change how the default text is set.
        defaultShareText = getDefaultShareText();
        if (TextUtils.isEmpty(customShareText)) {
            resetShareText();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending loading timeout so it cannot touch the dialog after destroy.
        handler.removeCallbacksAndMessages(null);
        hideLoading();
    }

    @Override
    public void onStateChanged(int oldState) {
        super.onStateChanged(oldState);
        // The grid is rebuilt on every state change, from whatever getShareItems returns then.
        refreshGrid();
    }
}
