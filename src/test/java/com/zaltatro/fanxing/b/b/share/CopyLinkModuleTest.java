/*
 * Checks that CopyLinkModule.share, given a share built from text only, leaves exactly that text
 * as the first item of the clipboard's primary clip. A bare Robolectric Activity is the only
 * context; no application delegate or event bus is set up.
 */
package com.zaltatro.fanxing.b.b.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.zaltatro.fanxing.core.common.share.ShareBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Copy link" puts the text the player's share panel builds (ShareBuilder.text) on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class CopyLinkModuleTest {

    @Test
    public void theSharedTextIsOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CopyLinkModule(activity).share(ShareBuilder.create().text("Counting to ten http://127.0.0.1/v/5002").build());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Read back through the system clipboard service, so the check covers what the module
        // actually stored.
        assertEquals("Counting to ten http://127.0.0.1/v/5002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
