package com.zaltatro.fanxing.b.b.share;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.share.ShareEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A share dialog shown over a panel closes the panel once the share reports its result. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogBaseTest {

    @Test
    public void aShareResultClosesThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog panel = new Dialog(activity);
        panel.show();
        ShareDialogBase share = new ShareDialogBase(activity) {
            @Override
            protected String buildTitle() {
                return "Counting to ten";
            }
        };
        share.dialog = panel;
        share.show();

        EventBus.getDefault().post(new ShareEvent(0, 10, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        share.dismiss();
    }
}
