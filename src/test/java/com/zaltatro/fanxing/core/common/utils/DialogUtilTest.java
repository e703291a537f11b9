package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirm dialogs of the login and profile screens: a tap closes the dialog and reaches the
 * listener under the name the screen uses; a one-button dialog has no negative button.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void tapsReachTheListenerAndCloseTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<String>();
        Dialog two = DialogUtil.showDialog(activity, "t", "m", "yes", "no", true, false,
                new DialogUtil.OnDialogClickListener() {
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        taps.add("negative");
                    }
                });
        two.findViewById(android.R.id.button3).performClick();
        assertFalse(two.isShowing());

        Dialog one = DialogUtil.showOneButtonDialog(activity, null, "wrong password", "OK",
                new DialogUtil.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        taps.add("positive");
                    }
                });
        assertEquals(View.GONE, one.findViewById(android.R.id.button3).getVisibility());
        one.findViewById(android.R.id.button1).performClick();
        assertEquals("[negative, positive]", taps.toString());
    }
}
