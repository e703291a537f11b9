/*
 * Checks how MsgCenterCache stores messages by kind. recordMessage, for pushed messages, raises
 * the kind's count and sets the unread flag, while saveMessage with false as its last argument
 * does neither. Each test gives AppManager a delegate backed by Robolectric's application,
 * registers on the default EventBus so onEvent can count MsgUpdateEvents, and clears the unread
 * flag.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgUpdateEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterCacheTest {
    /**
     * One MsgUpdateEvent per recorded message is expected, so three after the first test's three
     * calls.
     */
    private int updates;

    @Before
    public void setUp() {
        // The cache reaches its storage through AppManager, so without this delegate it would have
        // no Application to use.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        EventBus.getDefault().register(this);
        // The app's own AppManager set-up keeps one Application, and so its preferences, across
        // tests.
        MsgCenterCache.setUnread(false);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * This EventBus finds subscriber methods by the public name onEvent and the event type, so the
     * method must keep its name, its visibility and its parameter.
     */
    public void onEvent(MsgUpdateEvent event) {
        updates++;
    }

    @Test
    public void pushedMessagesCountAsUnreadAndMergeBySender() {
        // Kind 1 is the bucket getLikes reads.
        MsgCenterCache.recordMessage(1, new MsgContentEntity(0L, "Ann", "", ""), 100L);
        MsgCenterCache.recordMessage(1, new MsgContentEntity(0L, "Bob", "", ""), 200L);
        MsgCenterCache.recordMessage(1, new MsgContentEntity(0L, "Ann", "", ""), 300L);

        SVOfflineMsgEntity likes = MsgCenterCache.getSaveEntity().getLikes();
        // The count and latest time cover every message, 3 and 300. Items merge by sender, so
        // Ann's two messages make one item, which keeps its first place ahead of Bob.
        assertEquals(3, likes.count);
        assertEquals(300L, likes.latest_time);
        assertEquals(2, likes.getItems().size());
        assertEquals("Ann", likes.getItems().get(0).nick_name);
        assertEquals("Bob", likes.getItems().get(1).nick_name);
        assertTrue(MsgCenterCache.isUnread());
        assertEquals(3, updates);
    }

    @Test
    public void fetchedMessageShowsWithoutCountingUnread() {
        // Kind 6 is the bucket getSys reads. The false here leaves its count at 0 and the unread
        // flag off.
        MsgCenterCache.saveMessage(6, new MsgContentEntity(0L, "", "Notice", "Notice"), 500L, false);
        // An unknown kind is dropped.
        MsgCenterCache.saveMessage(7, new MsgContentEntity(0L, "Eve", "", ""), 600L, true);

        SVOfflineMsgEntity sys = MsgCenterCache.getSaveEntity().getSys();
        // The kind-7 call passed true, yet the flag stays off and the notices keep 500 and not
        // 600, so the dropped message touched nothing.
        assertEquals(0, sys.count);
        assertEquals(500L, sys.latest_time);
        assertEquals("Notice", sys.getItems().get(0).content);
        assertFalse(MsgCenterCache.isUnread());
    }
}
