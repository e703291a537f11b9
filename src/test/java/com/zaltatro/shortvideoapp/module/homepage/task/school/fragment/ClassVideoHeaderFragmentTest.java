package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A school lesson opens on its header: its title, and for a signed-out person the log-in prompt. */
@RunWith(RobolectricTestRunner.class)
public class ClassVideoHeaderFragmentTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aLessonOpensOnItsHeader() throws Exception {
        server = AppAtDevServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCategoryBean lesson = new VideoCategoryBean();
        lesson.cid = 1;
        lesson.sid = 11;
        lesson.name = "Nursery rhymes";
        lesson.bg_color = "#FFB74D";
        lesson.txt_color = "#212121";
        lesson.icon = server.baseUrl() + "/media/cover.png";
        ContainerLauncher.startSubCategory(from, lesson, "");
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();

        assertEquals("Nursery rhymes", ((TextView) screen.findViewById(R.id.dr)).getText().toString());
        assertTrue(screen.findViewById(R.id.b6q).isShown());
    }
}
