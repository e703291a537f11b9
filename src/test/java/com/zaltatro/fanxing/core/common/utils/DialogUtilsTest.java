package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The styled dialog shows its buttons in the colours the caller asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void styledDialogButtonsTakeTheColoursAskedFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = DialogUtils.showStyledDialog(activity, null, "m", "", Color.BLACK, "no", "yes", true,
                Color.RED, Color.BLUE, null, null);
        assertEquals(Color.RED, ((Button) dialog.findViewById(android.R.id.button3)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((Button) dialog.findViewById(android.R.id.button1)).getCurrentTextColor());
    }
}
