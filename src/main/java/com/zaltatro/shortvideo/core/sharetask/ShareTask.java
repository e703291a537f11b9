/*
 * Base for a share task that runs against an Activity. Subclasses implement start() and report
 * outcomes through the static postEvent helpers. These helpers post ShareEvent2 objects to the
 * default EventBus, so subscribers learn the result without holding the task.
 */
package com.zaltatro.shortvideo.core.sharetask;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.shortvideo.core.sharetask.event.ShareEvent2;

import de.greenrobot.event.EventBus;

public abstract class ShareTask {

    protected final Activity activity;

    public ShareTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取状态
     */
    public abstract int getStatus(boolean isHorizontal);

    /**
     * @return 分享站点名
     */
    public abstract String getName();

    /**
     * 启动分享
     * <p>
     * <p>请在获得数据后通过<br/>
     * {@link #postEvent(int, String, String, String)}<br/>
     * 或者<br/>
     * {@link #postEvent(int)}<br/>
     * 来投递结果</p>
     */
    public abstract void start();

    /**
     * 停止任务
     */
    public void stop() {

    }

    /**
     * 处理Activity Result结果
     */
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 分享成功时调用该函数
     */
    public static void postEvent(int errorCode, String errorMsg, String title, String desc) {
        // Builds a TYPE_RESULT event: errorCode becomes code, and errorMsg, title and desc fill
        // extra1, extra2 and extra3.
        EventBus.getDefault().post(new ShareEvent2(errorCode, errorMsg, title, desc));
    }

    public static void postEvent(int errorCode, String errorMsg) {
        // Type -1 equals ShareEvent2.TYPE_ERROR; the extras stay null.
        EventBus.getDefault().post(new ShareEvent2(-1, errorCode, errorMsg));
    }

    public static void postEvent(int errorCode) {
        // Type 0 equals ShareEvent2.TYPE_START, so this posts a start event with errorCode as its
        // code and no message.
        EventBus.getDefault().post(new ShareEvent2(0, errorCode, null));
    }

}
