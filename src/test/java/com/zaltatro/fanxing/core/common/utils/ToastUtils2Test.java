package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Callers pass a duration (Toast.LENGTH_SHORT/LONG) or a gravity (Gravity.CENTER) after the text;
 * both must reach the toast, and empty text shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastUtils2Test {

    @Test
    public void thirdArgumentIsDurationOrGravity() {
        Application app = RuntimeEnvironment.getApplication();
        Toast centered = ToastUtils2.show(app, "hello", Gravity.CENTER);
        assertEquals(Gravity.CENTER, centered.getGravity());
        assertEquals(Toast.LENGTH_SHORT, centered.getDuration());
        Toast longOne = ToastUtils2.showToast(app, "bye", Toast.LENGTH_LONG);
        assertEquals(Toast.LENGTH_LONG, longOne.getDuration());
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
        assertNull(ToastUtils2.showToast(app, ""));
    }
}
