/*
 * Calls each share module with the same Bundle and reads the outcome from the ShareEvent it posts
 * on the default EventBus. The test instance registers itself in setUp and collects events in
 * onEvent; share clears the list first and returns the last event posted. AppManager gets a
 * delegate returning the Robolectric application, for modules that reach the application through
 * it.
 */
package com.zaltatro.fanxing.b.b.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Each share target goes to its own channel: QQ and Qzone through the QQ SDK, which reports that
 * QQ is missing; copy link puts the link on the clipboard and reports success for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetsTest {
    /**
     * Filled by onEvent on the posting thread, so the list already holds the events when a
     * module's share returns.
     */
    private final List<ShareEvent> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration needs the public onEvent below; unregistering in tearDown keeps this
        // instance from receiving events after its test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * This EventBus finds the handler by the name onEvent and by its ShareEvent parameter.
     */
    public void onEvent(ShareEvent event) {
        events.add(event);
    }

    private ShareEvent share(BaseModuleController target) {
        Bundle params = new Bundle();
        params.putString("url", "http://127.0.0.1/v/1");
        params.putString("desc", "a video");
        events.clear();
        target.share(params);
        // Only the last event counts; if share posts nothing, get throws and the test fails.
        return events.get(events.size() - 1);
    }

    @Test
    public void qqTargetsGoThroughQq() {
        ShareEvent qq = share(new QqModule(activity));
        // Both modules report status 1 with the same message when the app they need is not
        // installed.
        assertEquals(1, qq.status);
        assertEquals("QQ is not installed", qq.message);
        ShareEvent qzone = share(new QzoneModule(activity));
        assertEquals(1, qzone.status);
        assertEquals("QQ is not installed", qzone.message);
    }

    @Test
    public void copyLinkCopiesTheLink() {
        ShareEvent copied = share(new CopyLinkModule(activity));
        // A copy is expected to report status 0 with type 10; of the bundle, only url reaches the
        // clipboard, not desc.
        assertEquals(0, copied.status);
        assertEquals(10, copied.type);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/v/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
