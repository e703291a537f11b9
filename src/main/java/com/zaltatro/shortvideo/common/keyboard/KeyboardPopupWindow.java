/*
 * Builds the invisible full-screen popup that KeyboardStateMonitor measures: its window resizes
 * with the soft keyboard, while it takes no focus or touches.
 */
package com.zaltatro.shortvideo.common.keyboard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaltatro.shortvideo.resources.ResourceIds;

public class KeyboardPopupWindow extends PopupWindow {

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        setContentView(View.inflate(activity, ResourceIds.fa_keyboard_popview, null));
        // ADJUST_RESIZE shrinks this window when the keyboard opens, so its visible frame reveals
        // the keyboard height.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
