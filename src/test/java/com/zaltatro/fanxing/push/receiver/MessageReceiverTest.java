/*
 * Feeds MessageReceiver a tapped Mi push message and reads back the activity it started from
 * Robolectric's shadow application. Every tap opens FxCoreLiveActivity with the push's message id.
 * The action and topic id that choose the screen travel in a bundle stored under
 * ActionBundles.KEY_EXTRA_DATAS.
 */
package com.zaltatro.fanxing.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.liveroom.ActionBundles;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A tapped push opens the screen its type names: 110 the short-video home, 111 a topic.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        // Code that asks AppManager for the application gets the Robolectric one.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        app = RuntimeEnvironment.getApplication();
    }

    private Bundle tap(String type, String topicId) {
        final Map<String, String> extras = new HashMap<>();
        extras.put("type", type);
        extras.put("msgid", "9");
        extras.put("topicId", topicId);
        // The anonymous subclass's instance initializer sets the message's fields directly. extras
        // is final so the initializer can capture it, and a null topicId stays in the map as a
        // null value.
        MiPushMessage message = new MiPushMessage() {
            {
                messageId = "m1";
                title = "title";
                description = "text";
                extra = extras;
            }
        };
        new MessageReceiver().onNotificationMessageClicked(app, message);
        // getNextStartedActivity removes the intent it returns, so each call to tap checks only
        // its own start.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FxCoreLiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m1", started.getStringExtra("KEY_FROM_NOTIFICATION_ID"));
        return started.getBundleExtra(ActionBundles.KEY_EXTRA_DATAS);
    }

    @Test
    public void pushTypeChoosesTheScreen() {
        // Type 110 with no topic id gives the home action.
        assertEquals(ActionBundles.KEY_ACTION_OPEN_SV_HOME, tap("110", null).getString(ActionBundles.KEY_EXTRA_ACTION));
        Bundle topic = tap("111", "7");
        assertEquals(ActionBundles.KEY_ACTION_OPEN_SV_TOPIC, topic.getString(ActionBundles.KEY_EXTRA_ACTION));
        assertEquals("7", topic.getString(ActionBundles.KEY_SV_TOPIC_ID));
    }
}
