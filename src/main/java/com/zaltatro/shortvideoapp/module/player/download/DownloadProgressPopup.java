/*
 * Shows a small popup window that tracks one download. onDownloadStart resets it to a progress
 * view with the opus cover and shows it at the anchor, and onDownloadProgress updates the ring and
 * the percent text. Success either dismisses it or switches to a finished view that a main-thread
 * handler dismisses one second later, and failure dismisses it at once. The pending delayed
 * dismiss is the only state carried between calls, and a new start cancels it so the previous
 * download's timer cannot hide a fresh one.
 */
package com.zaltatro.shortvideoapp.module.player.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * 下载进度popup
 */

public class DownloadProgressPopup implements DownloadListener2 {

    private PopupWindow popupWindow;
    private View contentView;
    private SimpleDraweeView coverView;
    private RoundProgressBar progressBar;
    private TextView percentText;
    private TextView titleText;
    private View progressContainer;
    private View doneContainer;
    private View anchorView;

    private int gravity;
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * Value of msg.what for the only message the handler posts; onDownloadStart cancels it and the
     * callback acts only on it.
     */
    private final int dismissWhat = 1;

    /**
     * Defaults: top-left gravity with offsets of 5 dp across and 25 dp down, converted to pixels
     * for the current density.
     */
    public DownloadProgressPopup(View anchorView) {
        this(anchorView, Gravity.LEFT | Gravity.TOP, DeviceUtils.dpToPx(AppManager.getContext(), 5.0F), DeviceUtils.dpToPx(AppManager.getContext(), 25.0F));
    }

    public DownloadProgressPopup(View anchorView, int gravity, int xOffset, int yOffset) {
        // The views are built before the placement fields are set; initPopup uses none of them.
        initPopup();
        this.gravity = gravity;
        this.yOffset = yOffset;
        this.xOffset = xOffset;
        this.anchorView = anchorView;
    }

    private void initPopup() {
        initViews();
        popupWindow = new PopupWindow();
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        // The popup sizes itself to the inflated content on both axes.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews() {
        contentView = LayoutInflater.from(AppManager.getContext()).inflate(R.layout.cu, null);
        coverView = (SimpleDraweeView) contentView.findViewById(R.id.b4s);
        progressBar = (RoundProgressBar) contentView.findViewById(R.id.b4u);
        percentText = (TextView) contentView.findViewById(R.id.b4v);
        titleText = (TextView) contentView.findViewById(R.id.b4x);
        progressContainer = contentView.findViewById(R.id.b4t);
        doneContainer = contentView.findViewById(R.id.b4w);
    }

    @Override
    public void onDownloadStart(DownloadItem item, OpusInfo opus) {
        // Without an opus nothing is shown, so setOpus on the manager must happen before the
        // download starts.
        if (item == null || opus == null) {
            return;
        }
        handler.removeMessages(dismissWhat);
        progressContainer.setVisibility(View.VISIBLE);
        doneContainer.setVisibility(View.INVISIBLE);
        String gifImage = null;
        if(!TextUtils.isEmpty(opus.getGif())) {
            gifImage = CloudImageHelper.resizeImageUrl(opus.getGif(), "200x200");
        }

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(gifImage)
                .setOldController(coverView.getController()).build();
        coverView.setController(controller);
        titleText.setText(contentView.getContext().getString(R.string.ac1));

        progressBar.setProgress(0);
        percentText.setText("0%");

        // showAtLocation places the popup relative to the anchor's window, not to the anchor view
        // itself.
        popupWindow.showAtLocation(anchorView, gravity, xOffset, yOffset);
    }

    @Override
    public void onDownloadProgress(DownloadItem item) {
        if (item == null) {
            return;
        }
        // Float ratio scaled to a percent and truncated: 512 of 2048 bytes gives 0.25 * 100 = 25,
        // and 2047 of 2048 gives 99.
        int progress = (int) (((1.0f * item.getDownloadedSize()) / (1.0f * item.getTotalSize()) * 100));
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    @Override
    public void onDownloadSuccess(DownloadItem item) {
        if (item == null) {
            return;
        }
        // Type 2 downloads skip the finished state, and the popup is dismissed right away.
        if (item.getTaskType() == 2) {
            popupWindow.dismiss();
        } else {
            progressContainer.setVisibility(View.INVISIBLE);
            doneContainer.setVisibility(View.VISIBLE);
            titleText.setText(contentView.getContext().getString(R.string.ac2));
            // The dismiss is posted after 1000 ms on the main looper; onDownloadStart removes it
            // if another download begins first.
            handler.sendEmptyMessageDelayed(dismissWhat, 1000);
        }
    }


    @Override
    public void onDownloadFailed() {
        popupWindow.dismiss();
    }

    /**
     * Created as a field initializer, so it exists before the constructor body and any callback;
     * it is bound to the main looper so the dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == dismissWhat) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
            return true;
        }
    });

}
