/*
 * A single process-wide instance owns a popup window and its countdown timer and can cancel and
 * dismiss both. When the instance is created, it reads a stored "need to show the same-style pop"
 * preference, which defaults to true, and writes it back as false. This way the flag is seen as
 * true at most once for each time it is stored as true.
 */
package com.zaltatro.shortvideoapp.module.homepage.home;

import android.widget.PopupWindow;

import com.zaltatro.fanxing.shortvideo.timer.CountDownTimer;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

/**
 * 弹窗管理类
 */
public class SameStylePopManager {

    public static SameStylePopManager instance;
    private PopupWindow popupWindow;
    private boolean popupShowing = false;
    // 是否需要显示"同款"弹窗，首次读取后即清除本地标记
    private boolean needShowSameStylePop;
    private CountDownTimer popupTimer;

    /**
     * Lazy creation under a class lock. The first call also consumes the stored preference through
     * the constructor.
     */
    public static SameStylePopManager getInstance() {
        if (instance == null) {
            synchronized (SameStylePopManager.class) {
                if (instance == null) {
                    instance = new SameStylePopManager();
                }
            }
        }
        return instance;
    }

    private SameStylePopManager() {
        needShowSameStylePop = readAndClearNeedShowFlag();
    }

    private boolean readAndClearNeedShowFlag(){
        // A missing key counts as true, so the first run after a fresh install sees true. The
        // write happens only when the value was true, which avoids a redundant write.
        boolean needShow = (boolean) PrefsUtils.get(AppManager.getApplication(), "is_need_show_same_style_pop", true);
        if(needShow){
            PrefsUtils.put(AppManager.getApplication(), "is_need_show_same_style_pop", false);
        }
        return needShow;
    }

    private void dismissPopup(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * 隐藏已显示的各种弹窗
     */
    public void hidePopups(){
        // Both steps are null-guarded, so calling this when no popup or timer exists does nothing.
        // The timer is cancelled before the window is dismissed.
        if(popupTimer != null){
            popupTimer.cancel();
        }
        dismissPopup();
    }
}
