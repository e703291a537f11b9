/*
 * Shows transient tip views centered in an Activity's content area, one at a time per Activity.
 * create builds a tip and makes sure the Activity has a shared container LinearLayout and a
 * TipQueue in the static queues map. The container is found by id a8h under android.R.id.content,
 * or inserted there. setShowIcon then stores the icon flag and appends the tip to that queue. When
 * the queue was empty, the main-thread handler starts a cycle: ShowTask scales the head tip in,
 * DismissTask fades it out after its duration, and the end of the fade removes the head and
 * schedules the next tip. cancelAll drops the pending callbacks and the Activity's map entry.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Activity 级的顶部tip条
 * 
 */
public class ActivityTip {

    /**
     * Top and bottom padding applied to the container only in the branch where this class creates
     * it; a container that already exists keeps its own padding.
     */
    private static int paddingTop;
    private static int paddingBottom;

    /**
     * Bound to the main looper; the show and dismiss tasks and the off-main-thread calls of show
     * and showLong all run through it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One TipQueue per Activity, keyed by the Activity object; the constructor adds entries and
     * only cancelAll removes them.
     */
    private static Map<Activity, TipQueue> queues = new HashMap<Activity, TipQueue>();

    /**
     * Holds the Activity passed to the constructor and serves as the key for this tip's TipQueue
     * in queues.
     */
    private Context activity;
    /**
     * Either the caller's custom view or the shared default view with id a8g inside the container.
     */
    private View view;
    private ViewGroup contentView;
    /**
     * Found by id, so once it exists every tip of the same Activity uses this one container.
     */
    private LinearLayout container;

    private ImageView iconView;
    private Drawable icon;
    private String message;

    /**
     * Decides how showing and dismissing work: true toggles the visibility of the shared default
     * view, false adds and removes the caller's view.
     */
    private boolean useDefaultView = true;
    /**
     * Delay in milliseconds from posting the show task to running the dismiss task; create
     * overwrites it.
     */
    private int durationMs = 2000;
    private boolean showIcon = false;

    private ActivityTip(Activity context, View view) {
        this.activity = context;

        contentView = (ViewGroup) context.findViewById(android.R.id.content);
        // The lookup runs under the content view, so a second tip in the same Activity reuses the
        // container the first one inserted.
        container = (LinearLayout) contentView.findViewById(R.id.a8h);
        // 不存在就在内容View上动态插入
        if (container == null) {
            container = new LinearLayout(context);
            container.setId(R.id.a8h);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);

            // A freshly created container has no parent, so this check passes and it becomes the
            // content view's last child.
            if (contentView.indexOfChild(container) < 0) {
            	contentView.addView(container, params);
            }
            container.setPadding(0, paddingTop, 0, paddingBottom);

            // Stays hidden until showView makes it visible; the fade-out end hides it again.
            container.setVisibility(View.GONE);
        }

        // A custom view is not attached here: showView adds it to the container and the end of the
        // fade removes it.
        if (view != null) {
            useDefaultView = false;
            this.view = view;
        } else {
            useDefaultView = true;

            // The default view is inflated once per container and reused by later default tips,
            // which only change its text and icon visibility.
            this.view = container.findViewById(R.id.a8g);
            if (this.view == null) {
                this.view = context.getLayoutInflater().inflate(R.layout.q1, null);
                this.view.setVisibility(View.GONE);
                this.view.setId(R.id.a8g);
                container.addView(this.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Only default tips get iconView; with a custom view it stays null and showView skips
            // the icon step.
            iconView = (ImageView) this.view.findViewById(R.id.azq);
        }

        // The queue is created on an Activity's first tip, and again on the first tip after
        // cancelAll removed it.
        TipQueue tipQueue = queues.get(context);
        if (tipQueue == null) {
            queues.put(context, new TipQueue(context));
        }
    }

    /**
     * Builds the tip without showing it; it appears once setShowIcon queues it. The duration code
     * is resolved here: 1 gives 3500 ms, 0 gives 2000 ms, and any other value, e.g. 5000, is used
     * as milliseconds.
     */
    public static ActivityTip create(Activity context, String msg, int duration, View view) {
        ActivityTip tip = new ActivityTip(context, view);
        // 0 短时间显示；1 长时间显示；其他值为显示的毫秒数
        if (duration == 1) {
            tip.durationMs = 3500;
        } else if (duration == 0) {
            tip.durationMs = 2000;
        } else {
            tip.durationMs = duration;
        }

        tip.message = msg;

        return tip;
    }

    /**
     * Queues a 2000 ms tip without an icon; off the main thread, the whole creation, view lookups
     * included, is posted to the main looper.
     */
    public static void show(final Activity context, final String msg) {
        if (isMainThread()) {
            create(context, msg, 0, null).setShowIcon(false);
        } else {
            if (handler != null) {
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        create(context, msg, 0, null).setShowIcon(false);
                    }
                });
            }
        }
    }

    /**
     * Same as show but with duration code 1, so the tip stays 3500 ms.
     */
    public static void showLong(final Activity context, final String msg) {
        if (isMainThread()) {
            create(context, msg, 1, null).setShowIcon(false);
        } else {
            if (handler != null) {
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        create(context, msg, 1, null).setShowIcon(false);
                    }
                });
            }
        }
    }

    /**
     * Besides storing the flag, this appends the tip to its Activity's queue, so calling it is
     * what makes a created tip appear; show and showLong call it right after create.
     */
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;

        TipQueue tipQueue = queues.get(activity);
        LinkedList<ActivityTip> queue = tipQueue.queue;
        if (queue != null) {
            // Caps the backlog: when 51 entries are waiting, the head is dropped before the new
            // tip is added, so the queue stays at 51 or fewer.
            if (queue.size() > 50) {
                queue.poll();
            }
            queue.offer(this);

            // A size of 1 means the queue was empty and no show/dismiss cycle is running, so one
            // is started here; otherwise the tip waits until the fade-outs ahead of it call
            // scheduleNext.
            if (1 == queue.size()) {
                scheduleNext(tipQueue);
            }
        }
    }

    /**
     * Runs from ShowTask for the tip at the head of the queue; a null head, for example when the
     * queue was emptied before the task ran, is ignored.
     */
    private static void showView(ActivityTip tip) {
        if (tip == null) {
            return;
        }
        if (tip.container == null) {
            return;
        }

        // The default view is shared, so it is only made visible and given this tip's message.
        if (tip.useDefaultView) {
            tip.view.setVisibility(View.VISIBLE);
            tip.setText(tip.message);
        } else {
            tip.container.addView(tip.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tip.container.setVisibility(View.VISIBLE);

        if (tip.iconView != null) {
            if (tip.showIcon && tip.icon != null) {
                tip.iconView.setVisibility(View.VISIBLE);
                tip.iconView.setImageDrawable(tip.icon);
            } else {
                tip.iconView.setVisibility(View.GONE);
            }
        }

        // Scales the whole container from 0 to full size about its center over 400 ms.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(400);                               // 400ms
        tip.container.startAnimation(anim);
    }

    /**
     * Runs from DismissTask and fades the container out over 400 ms; the next tip starts only
     * after the fade. Example: two 2000 ms tips queued together appear at about 0 ms and 2400 ms.
     */
    private static void dismissCurrent(final LinkedList<ActivityTip> queue) {
        final ActivityTip current = queue.peek();
        if (current == null) {
            return;
        }
        if (current.container == null) {
            return;
        }

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);                          // 400ms
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (current.container != null) {
                    if (current.useDefaultView) {
                        current.view.setVisibility(View.GONE);
                    } else {
                        current.container.removeView(current.view);
                    }
                    current.container.setVisibility(View.GONE);
                }

                // The head is polled only when the fade ends. Until then the queue size stays
                // non-zero, so setShowIcon does not start a second cycle during the animation.
                queue.poll();
                TipQueue tipQueue = queues.get(current.activity);
                // If cancelAll ran during the fade, the map entry is gone or a new TipQueue holds
                // a different list; in both cases this old list must not restart the cycle.
                if (tipQueue != null && tipQueue.queue == queue) {
                    scheduleNext(tipQueue);
                }
            }
        });
        current.container.startAnimation(animation);
    }

    /**
     * Posts the head tip's show now and its dismiss after that tip's durationMs. Both runnables
     * are the TipQueue's single instances, which is what lets clear remove them with
     * removeCallbacks.
     */
    private static void scheduleNext(TipQueue tipQueue) {
        ActivityTip next = tipQueue.queue.peek();
        if (next != null) {
            handler.post(tipQueue.showTask);
            handler.postDelayed(tipQueue.dismissTask, next.durationMs);
        }
    }

    /**
     * Clears the Activity's waiting tips and pending callbacks and removes its queue; the next tip
     * created for that Activity makes a new one.
     */
    public static void cancelAll(Context context) {
        TipQueue tipQueue = queues.get(context);
        if (tipQueue != null) {
            tipQueue.clear();
        }

        queues.remove(context);
    }

    /**
     * Looks up the message TextView with id azr inside the tip's view; a view without that id is
     * left unchanged.
     */
    public void setText(CharSequence msg) {
        if (view == null)
            return;
        TextView messageView = (TextView) view.findViewById(R.id.azr);
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Groups one Activity's pending tips with the task objects that act on that same list.
     */
    private static class TipQueue {
        public LinkedList<ActivityTip> queue;
        public ShowTask showTask;
        public DismissTask dismissTask;
        public ScheduleTask scheduleTask;

        public TipQueue(Activity activity) {
            queue = new LinkedList<ActivityTip>();
            showTask = new ShowTask(queue);
            dismissTask = new DismissTask(queue);
            scheduleTask = new ScheduleTask(activity);
        }

        /**
         * Pending callbacks are removed before the tasks lose their list references, so a task
         * already posted to the handler cannot run after the clear.
         */
        public void clear() {
            if (queue != null) {
                queue.clear();
            }

            if (showTask != null) {
                handler.removeCallbacks(showTask);
                showTask.queue = null;
                showTask = null;
            }

            if (dismissTask != null) {
                handler.removeCallbacks(dismissTask);
                dismissTask.queue = null;
                dismissTask = null;
            }

            if (scheduleTask != null) {
                handler.removeCallbacks(scheduleTask);
                scheduleTask.tipQueue = null;
                scheduleTask = null;
            }
        }
    }

    private static class ShowTask implements Runnable {
        private LinkedList<ActivityTip> queue;

        public ShowTask(LinkedList<ActivityTip> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // Reads the head when the task runs, not when it was posted.
            showView(queue.peek());
        }
    }

    private static class DismissTask implements Runnable {
        public LinkedList<ActivityTip> queue;

        public DismissTask(LinkedList<ActivityTip> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            dismissCurrent(queue);
        }
    }

    private static class ScheduleTask implements Runnable {

        public TipQueue tipQueue;

        public ScheduleTask(Activity activity) {
            tipQueue = queues.get(activity);
        }

        @Override
        public void run() {
            scheduleNext(tipQueue);
        }
    }
}
