/*
 * Draws the invite task's progress as a custom view: a rounded track with a fill for
 * progress/maxProgress, and evenly spaced milestone labels, each after the first with a dot and a
 * state icon underneath. setMilestones rebuilds the labels without redrawing, and setProgress
 * stores the value and invalidates. Callers set milestones first, then progress. Height is fixed
 * at 56dp, and onDraw derives every x position from the view width and the first label's text
 * width.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 邀请任务的进度组件
 */
public class InviteProgressView extends View {

    private Paint paint;
    /**
     * Baseline of the label text in dp, measured from the view's top; the track and dots are
     * placed below it.
     */
    final int textBaseline = 14;
    /**
     * Diameter in dp of the milestone dot, or of the circle drawn in its place.
     */
    final int iconSize = 15;
    /**
     * The defaults fit the default labels, so 11 of 15 is drawn before any setter is called.
     */
    private int maxProgress = 15;
    private int progress = 11;
    final int spacing = 22;
    /**
     * Corner radius in dp, also used as the track's thickness, so both ends come out fully round.
     */
    final int cornerRadius = 5;

    private Bitmap dotBitmap, activeBitmap, inactiveBitmap;
    private String[] labels = new String[]{"0个", "5个", "10个", "15个"};

    public InviteProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public InviteProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Labels run from 0 in steps of milestonePer, and integer division drops any remainder: (15,
     * 5) gives 0,5,10,15, and (16, 5) also stops at 15. A milestonePer of 0 throws
     * ArithmeticException.
     */
    public void setMilestones(int maxProgress, int milestonePer) {
        this.maxProgress = maxProgress;
        labels = new String[maxProgress / milestonePer + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (milestonePer * i) + "个";
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    public void initResources() {
        paint = new Paint();
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yd);
        activeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a0c);
        inactiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a0k);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DeviceUtils.dpToPx(getContext(), 56f), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fraction of the track to fill, e.g. 11/15 ≈ 0.733; progress above maxProgress makes the
        // fill run past the track.
        float pathRate = progress * 1f / maxProgress;
        paint.setTextSize(DeviceUtils.dpToPx(getContext(), 10f));
        // The track length is the view width minus half of (first label width + active icon width)
        // minus 10px, which reserves that space on the right.
        int endTransX = (int) ((paint.measureText(labels[0]) + activeBitmap.getWidth()) / 2f);
        int overlength = endTransX + 10;
        overlength = getWidth() - overlength;
        int startTrans = DeviceUtils.dpToPx(getContext(), textBaseline);
        paint.setColor(getResources().getColor(R.color.ji));
        int radius = DeviceUtils.dpToPx(getContext(), cornerRadius);
        int offsetY = 7;
        offsetY = DeviceUtils.dpToPx(getContext(), offsetY);
        // The track starts under the centre of the first label; the text size must be set before
        // this measurement.
        float left = paint.measureText(labels[0]) / 2f;

        float top = startTrans + offsetY;
        float right = left + overlength;
        float bottom = top + radius;
        // The background track is drawn first, then the fill over it with the same top, bottom and
        // radius.
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.uh));
        canvas.drawRoundRect(left, top, (overlength * pathRate) + left, bottom, radius, radius, paint);

        // Labels are spaced overlength/(labels.length - 1) apart from the track's left end, so the
        // last label sits at its right end.
        float centerX = paint.measureText(labels[0]) / 2f;
        for (int i = 0; i < labels.length; i++) {
            String dayStr = labels[i];
            int iconWidth = iconSize;
            iconWidth = DeviceUtils.dpToPx(getContext(), iconWidth);
            int iconHeight = iconWidth;
            // The text colour is reset on each pass because the circle branch below changes the
            // paint colour.
            paint.setColor(Color.parseColor("#FF888888"));
            canvas.drawText(dayStr, centerX - paint.measureText(dayStr) / 2f, startTrans, paint);
            Bitmap iconRes = null;
            if (i > 0) {
                // Markers start at index 1. The dot test divides by labels.length, while the icon
                // test below divides by labels.length - 1: with four labels at 11/15, dots show
                // for i = 1 and 2 (0.25, 0.5) but not for i = 3 (0.75).
                int iconTop = DeviceUtils.dpToPx(getContext(), 2f) + startTrans;
                //绘制进度圆点
                if (pathRate > i * 1f / labels.length) {
                    canvas.drawBitmap(dotBitmap, centerX - iconWidth / 2f, iconTop, paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.sy));
                    // A corner radius equal to the height turns the rounded rect into a circle.
                    canvas.drawRoundRect(centerX - iconWidth / 2f, iconTop, centerX + iconWidth / 2f, iconTop + iconHeight, iconHeight, iconHeight, paint);
                }
                // Active once the fill reaches this label's position: at 11/15 with four labels,
                // the thresholds 1/3 and 2/3 pass and 1.0 does not.
                if (pathRate >= (i * 1f / (labels.length - 1))) {
                    iconRes = activeBitmap;
                } else {
                    iconRes = inactiveBitmap;
                }
                // State icons sit at a fixed 4dp + 29dp from the view's top, not relative to the
                // text.
                int stateIconTop = DeviceUtils.dpToPx(getContext(), 4f);
                int iconReal = DeviceUtils.dpToPx(getContext(), 29f);
                stateIconTop += iconReal;
                canvas.drawBitmap(iconRes, centerX - iconRes.getWidth() / 2f, stateIconTop, paint);
            }
            centerX = centerX + (overlength * 1f / (labels.length - 1));
        }
    }
}
