/*
 * Dismisses a popup window only while it is showing, and dismissAll also cancels a countdown
 * timer; each step is skipped when its field is null.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.widget.PopupWindow;

import com.zaltatro.fanxing.shortvideo.timer.CountDownTimer;

public class PopupController {
    private PopupWindow popupWindow;
    private CountDownTimer countDownTimer;
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissAll() {
        dismissPopup();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
