/*
 * Draws a red dot in the top-right corner while any of its config keys has a red key in
 * RedDotManager. Keys come from a comma-separated XML attribute or from setConfigs. The view is
 * registered with EventBus only while it is attached. An EventMessage whose key is one of the
 * configured keys triggers a recheck, and a redraw happens only when the dot state flips.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fanxing.reddot.event.EventMessage;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.resources.CornerMaskStyleable;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 需要时使用 {@link #setConfigs(List)}方法设置 {@link EventMessage#key}
 * <p>
 * 或 xml 属性 configs="xxx,xxx,xxx,..." 也可用逗号分隔
 */
public class RedPointEventView extends View {

    public RedPointEventView(Context context) {
        this(context, null);
    }

    public RedPointEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 8.0F);
        dotOffsetX = DeviceUtils.dpToPx(getContext(), 4f);
        dotOffsetY = DeviceUtils.dpToPx(getContext(), 3f);
        dotRadius = DeviceUtils.dpToPx(getContext(), 3f);
        TypedArray a = context.obtainStyledAttributes(attrs, CornerMaskStyleable.FXRedPointView, defStyleAttr, 0);
        String configs = a.getString(0);
        // The attribute is split on commas and empty pieces are dropped, so "a,,b" gives the keys
        // a and b.
        if (!TextUtils.isEmpty(configs)) {
            String[] splits = configs.split(",");
            for (String key : splits) {
                if (!TextUtils.isEmpty(key))
                    configKeys.add(key);
            }
        }
        a.recycle();
    }

    private boolean hasRedPoint = false;
    /**
     * As a set, duplicate keys from XML or setConfigs are stored once.
     */
    private HashSet<String> configKeys = new HashSet<String>();

    private Paint paint;
    private int dotOffsetX;
    private int dotOffsetY;
    private int dotRadius;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasRedPoint)
            canvas.drawCircle(getWidth() - dotOffsetX, dotOffsetY, dotRadius, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // Rechecks on attach because events sent while detached were never received.
        refreshRedPoint();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置过滤的关键字
     */
    public void setConfigs(List<String> configs) {
        // Keys are only ever added, never replaced.
        configKeys.addAll(configs);
        refreshRedPoint();
    }

    /**
     * EventBus calls this method on the main thread, which is why invalidate can be called
     * directly.
     */
    public void onEventMainThread(EventMessage event) {
        if (configKeys.isEmpty()) {
            return;
        }
        String config = event.key;
        if (!configKeys.contains(config)) {
            return;
        }
        refreshRedPoint();
    }

    private void refreshRedPoint() {
        boolean lastState = hasRedPoint;
        boolean curState = false;
        Iterator<String> it = configKeys.iterator();
        while (it.hasNext()) {
            String config = it.next();
            // Stops at the first configured key that has a red key, so one match is enough to show
            // the dot.
            if (RedDotManager.getInstance().hasRedKey(config)) {
                curState = true;
                break;
            }
        }
        // The redraw is skipped when the state is unchanged.
        if (lastState == curState)
            return;
        hasRedPoint = curState;
        invalidate();
    }
}
