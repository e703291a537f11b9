/*
 * Opens the notices list the way the message centre does, through
 * SVFragContainerActivity.startFragmentWithTitle, and checks that it shows the dev server's two
 * notices. The started intent is built into a visible activity. find locates the first
 * RecyclerView in its view tree, and the test runs the main looper until rows arrive.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notices tab as the message centre opens it: its list is filled with the server's notices.
 */
@RunWith(RobolectricTestRunner.class)
public class SVMsgSystemListFragmentTest {
    private DevServer server;

    /**
     * Stops the server even when the assertion failed.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theNoticesListShowsTheServersNotices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragmentWithTitle(home, SVMsgSystemListFragment.class, "Notices", null);
        SVFragContainerActivity page = Robolectric.buildActivity(SVFragContainerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = find(page.getWindow().getDecorView());
        // Up to 250 rounds of 20 ms, about five seconds. Each round runs the work queued on the
        // main looper, so results posted from other threads are handled, and the loop stops as
        // soon as any row appears.
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks right after the first rows appear, so a list filled in several steps would show
        // its first count.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Depth-first in child order, returning the first match, or null when the tree has none. A
     * view that is not a ViewGroup ends the loop at once.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
