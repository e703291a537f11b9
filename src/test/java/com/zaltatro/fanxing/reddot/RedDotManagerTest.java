/*
 * Works the RedDotManager singleton and counts the EventMessage events it posts on the default
 * EventBus. The singleton and its preferences outlive a test, while JUnit makes a new instance of
 * this class, and so a new changes list, for each test. Each test therefore checks only counts of
 * events it caused itself.
 */
package com.zaltatro.fanxing.reddot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.fanxing.reddot.event.EventMessage;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Red dots: a key is shown once however often it is added, each change is announced once and
 * kept in preferences, and the update dot follows the server's version.
 */
@RunWith(RobolectricTestRunner.class)
public class RedDotManagerTest {
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Unregistered in tearDown, since every test in the process shares the default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventMessage message) {
        changes.add(message.key);
    }

    @Test
    public void eachKeyIsCountedOnce() {
        RedDotManager dots = RedDotManager.getInstance();
        dots.addRedKey("sv_focus");
        dots.addRedKey("sv_focus");
        assertTrue(dots.hasRedKey("sv_focus"));
        assertEquals(1, changes.size());
        // The default passed is the opposite of the expected value, so the check passes only if
        // the key was written. The false check after removal works the same way.
        assertEquals(Boolean.TRUE, SharedPrefsUtils.getValue(AppManager.getApplication(), "sv_focus", false));

        dots.removeRedKey("sv_focus");
        // Removing a key that is already gone posts nothing, which leaves two events: one add and
        // one remove.
        dots.removeRedKey("sv_focus");
        assertFalse(dots.hasRedKey("sv_focus"));
        assertEquals(2, changes.size());
        assertEquals(Boolean.FALSE, SharedPrefsUtils.getValue(AppManager.getApplication(), "sv_focus", true));
    }

    @Test
    public void updateDotFollowsServerVersion() {
        RedDotManager dots = RedDotManager.getInstance();
        // Two differing versions show the update dot; equal versions clear it.
        dots.onVersionUpdate(23000, 23100);
        assertTrue(dots.hasRedKey("update"));
        dots.onVersionUpdate(23100, 23100);
        assertFalse(dots.hasRedKey("update"));
    }
}
