package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A category's page (from the school tab's subject grid): its header's answered and asked counts,
 * and each lesson's cell, its icon, name and count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassSubCategoryActivityTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theHeaderAndEachLessonCellShowTheQuestionsAnsweredOfAsked() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        // The right answer to the question of "Twinkle song", a video of the lesson "Nursery rhymes".
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9001);
        answer.put("answer", 1);
        ServiceLocator.getQuestionApi().answer(answer).execute();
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

        // The header's numbers, drawn in the page's colour, stand on a ground of another; the
        // expanded title leaves them and the bar beneath them as they are.
        TextView asked = page.findViewById(R.id.f6);
        assertEquals("1", ((TextView) page.findViewById(R.id.lj)).getText().toString());
        assertEquals("2", asked.getText().toString());
        // The page stands on the category's ground colour and its numbers take its text colour.
        assertEquals(Color.parseColor(songs.bg_color), ((ColorDrawable) page.findViewById(R.id.hy).getBackground()).getColor());
        assertEquals(Color.parseColor(songs.txt_color), asked.getCurrentTextColor());
        View bar = page.findViewById(R.id.he);
        int[] number = new int[2], barAt = new int[2];
        asked.getLocationInWindow(number);
        bar.getLocationInWindow(barAt);
        View window = page.getWindow().getDecorView();
        Bitmap titled = drawn(window);
        assertNotEquals(asked.getCurrentTextColor(), titled.getPixel(number[0] + 1, number[1] + 1));
        ((QMUICollapsingTopBarLayout) page.findViewById(R.id.hx)).setTitle("");
        Bitmap untitled = drawn(window);
        int height = barAt[1] + bar.getHeight() - number[1];
        assertTrue(Bitmap.createBitmap(titled, 0, number[1], window.getWidth(), height)
                .sameAs(Bitmap.createBitmap(untitled, 0, number[1], window.getWidth(), height)));
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
