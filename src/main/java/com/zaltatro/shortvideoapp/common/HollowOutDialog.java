/*
 * Subclasses supply the guide picture, the hole's corner radius and where the picture sits
 * relative to the hole. showAt builds a full-screen translucent dialog whose only view, HoleView,
 * paints the dim layer, erases the hole and draws the picture.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A one-time guide over the whole screen: the screen is dimmed except for a rounded hole over the
 * control being explained, and a guide picture is drawn beside the hole. A tap closes it.
 */
public abstract class HollowOutDialog {
    private final Activity activity;

    public HollowOutDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract Bitmap createGuideBitmap();

    public abstract int getHoleRadius();

    /**
     * The picture's x offset from the hole's left edge.
     */
    protected abstract int computeHoleX(int left, int itemW);

    /**
     * The picture's y offset from the hole's top edge, given the picture's height.
     */
    protected abstract int computeHoleY(int top, int itemH, int verticalOffset);

    /**
     * Arguments come in the order right, bottom, top, left and are used as given, in the dialog
     * view's coordinates. Nothing is shown when the activity is null or finishing.
     */
    public void showAt(int right, int bottom, int top, int left) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        HoleView view = new HoleView(activity, new RectF(left, top, right, bottom), createGuideBitmap());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                // Every event is consumed, so the down is accepted and the up that dismisses the
                // dialog arrives. Touches never reach the screen below, and a tap inside the hole
                // closes the guide like any other.
                return true;
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // A clear window background leaves HoleView's drawing as the only thing covering the
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    private class HoleView extends View {
        private final RectF hole;
        private final Bitmap guide;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HoleView(Context context, RectF hole, Bitmap guide) {
            super(context);
            this.hole = hole;
            this.guide = guide;
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Drawn in software so the CLEAR paint erases this view's pixels to transparent,
            // letting the hole show what lies beneath.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xB3000000);
            float radius = getHoleRadius();
            canvas.drawRoundRect(hole, radius, radius, clearPaint);
            if (guide != null) {
                // The offsets are added to the hole's top-left corner. For example, a hole at left
                // 100 and top 400, with computeHoleX returning -20 and computeHoleY returning 150,
                // puts the picture's top-left at (80, 550). computeHoleY's third argument is the
                // picture's height.
                int x = (int) hole.left + computeHoleX((int) hole.left, (int) hole.width());
                int y = (int) hole.top + computeHoleY((int) hole.top, (int) hole.height(), guide.getHeight());
                canvas.drawBitmap(guide, x, y, null);
            }
        }
    }
}
