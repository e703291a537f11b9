/*
 * Posts a redraw notice to the view's message queue each time an image is converted or set. Each
 * hook schedules the notice and then returns the base class's null. The view must be set through
 * setView before any hook runs. A listener must be set before the posted task executes.
 */
package com.zaltatro.uilib.widget.imageview.helper.plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zaltatro.uilib.widget.imageview.helper.base.DefaultImageViewDrawable;

/**
 * 重新绘图通知
 * 图片设置后,在视图的消息队列中通知监听者重新绘制
 */
public class RedrawHelper extends DefaultImageViewDrawable {

    @Override
    public void setView(@Nullable ImageView view) {
        super.setView(view);
    }

    /**
     * Kept as one instance so removeCallbacks can find and cancel a redraw that is already queued.
     */
    Runnable refreshTask = this::runRedraw;

    private RedrawListener listener;


    @Override
    public Drawable setErrorDrawable(@Nullable Drawable drawable) {
        scheduleRedraw();
        return super.setErrorDrawable(drawable);
    }

    @Override
    public Drawable uriToDrawable(@Nullable Uri uri) {
        scheduleRedraw();
        return super.uriToDrawable(uri);
    }

    @Override
    public Drawable bitmapToDrawable(@Nullable Bitmap bitmap) {
        scheduleRedraw();
        return super.bitmapToDrawable(bitmap);
    }

    @Override
    public Drawable loadPlaceholderDrawableRes(int drawableRes) {
        scheduleRedraw();
        return super.loadPlaceholderDrawableRes(drawableRes);
    }

    private void scheduleRedraw() {
        // Cancelling first merges several hooks fired in one pass into a single onRedraw call.
        view.removeCallbacks(refreshTask);
        view.post(refreshTask);
    }

    private void runRedraw() {
        listener.onRedraw();
    }

    public void setListener(RedrawListener listener) {
        this.listener = listener;
    }

    public interface RedrawListener {
        public void onRedraw();
    }

}
