package com.zaltatro.uilib.widget.popupwindow;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePopupWindowTest {

    @Test
    public void aDismissedPopupTellsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow window = new PopupWindow(new TextView(activity), 100, 100);
        final boolean[] told = {false};
        new BasePopupWindow(window) {
        }.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                told[0] = true;
            }
        });
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        window.dismiss();
        assertTrue(told[0]);
    }
}
