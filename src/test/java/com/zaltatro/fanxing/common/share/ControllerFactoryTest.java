/*
 * Builds a ControllerFactory over a bare Robolectric activity and checks the share targets it
 * hands out. The test object is registered on the default EventBus and records every ShareEvent
 * the share modules post. share() runs one target with a fixed url and desc, then returns the last
 * event posted. An AppDelegate is installed first so that code reaching
 * AppManager.getApplication() gets the Robolectric application.
 */
package com.zaltatro.fanxing.common.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.core.share.ShareModule;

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
 * The share targets a screen offers, in the order it asks for them; WeChat and Weibo targets go
 * through their own SDKs, which report that the app is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerFactoryTest {
    /**
     * Written by onEvent and cleared at the start of each share() call.
     */
    private final List<ShareEvent> events = new ArrayList<>();
    private Activity activity;
    private ControllerFactory factory;

    @Before
    public void setUp() {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Registered before any share runs, so no event is lost. The default bus is process-wide,
        // which is why tearDown unregisters.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        factory = new ControllerFactory(activity);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to this method because it is public and named onEvent with a ShareEvent
     * parameter.
     */
    public void onEvent(ShareEvent event) {
        events.add(event);
    }

    private ShareEvent share(int type) {
        Bundle params = new Bundle();
        params.putString("url", "http://127.0.0.1/v/1");
        params.putString("desc", "a video");
        events.clear();
        factory.getTask(type).share(params);
        // Only the last event counts, so a target that posts several events is judged by its final
        // status. If nothing was posted, this get throws.
        return events.get(events.size() - 1);
    }

    @Test
    public void targetsComeInTheOrderAsked() {
        // Type 99 has no target and is dropped, so five types give four modules. The modules keep
        // the order asked: the first is 3 and the last is 2.
        List<ShareModule> tasks = factory.getTasks(3, 4, 1, 2, 99);
        assertEquals(4, tasks.size());
        assertEquals(3, tasks.get(0).getType());
        assertEquals(2, tasks.get(3).getType());
    }

    @Test
    public void weChatAndWeiboTargetsUseTheirOwnSdk() {
        ShareEvent weChat = share(3);
        // Both targets report status 3. WeChat's message is the string resource pw, and Weibo's
        // message is null.
        assertEquals(3, weChat.status);
        assertEquals(activity.getString(com.zaltatro.coolchild.R.string.pw), weChat.message);
        ShareEvent weibo = share(5);
        assertEquals(3, weibo.status);
        assertEquals(null, weibo.message);
    }
}
