package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A category's page (from the school tab's subject grid): each lesson's cell, its icon, name and count. */
@RunWith(RobolectricTestRunner.class)
public class ClassSubCategoryActivityTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aLessonCellShowsItsIconAboveItsNameAndTheQuestionsAnsweredOfAsked() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        // The right answer to the question of "Twinkle song", a video of the lesson "Nursery rhymes".
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9001);
        answer.put("answer", 1);
        ServiceLocator.getServiceD().answer(answer).execute();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCategoryBean songs = new VideoCategoryBean();
        songs.cid = 1;
        songs.name = "Songs";
        songs.bg_color = "#FF8B91E9";
        songs.txt_color = "#FF7B81D3";
        PageNavigator.openSubCategory(from, songs);
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ClassSubCategoryActivity.class, next).setup().get();
        RecyclerView lessons = page.findViewById(com.umeng.umzid.R.id.content);
        AppAtDevServer.await(() -> lessons.getChildCount() == 2);

        View cell = lessons.getChildAt(0);
        View icon = cell.findViewById(com.umeng.umzid.R.id.icon);
        TextView name = cell.findViewById(R.id.dr);
        TextView count = cell.findViewById(R.id.i8);
        assertEquals("Nursery rhymes", name.getText().toString());
        assertEquals("1/1", count.getText().toString());
        assertEquals("0/1", ((TextView) lessons.getChildAt(1).findViewById(R.id.i8)).getText().toString());
        assertTrue(icon.getHeight() > name.getHeight() && icon.getBottom() <= name.getTop() && name.getBottom() <= count.getTop());
    }
}
