/*
 * Opens the category page for category 1 inside SVFragContainerActivity against the development
 * server. It waits for a sub-category row with the text "Nursery rhymes", taps the row, and builds
 * the activity that tap starts. The new page must show the sub-category's name in its own header
 * while the container's title bar view stays hidden.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.category.CategoryFragment;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sub-category tapped on its category's page opens under its own header only. */
@RunWith(RobolectricTestRunner.class)
public class CategoryAdapterTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aSubCategoryOpensWithoutTheContainersTitleBar() throws Exception {
        server = AppAtDevServer.start();
        Bundle songs = new Bundle();
        // category_id in the fragment's arguments chooses which category is loaded, and "Songs" is
        // passed as the container's title.
        songs.putInt("category_id", 1);
        Activity category = Robolectric.buildActivity(SVFragContainerActivity.class, SVFragContainerActivity.createIntent(
                RuntimeEnvironment.getApplication(), CategoryFragment.class, "Songs", songs)).setup().get();
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText appends matches to rows on every poll, so the list can hold repeats.
        // Only its emptiness matters here, and the first match is tapped.
        AppAtDevServer.await(() -> {
            category.getWindow().getDecorView().findViewsWithText(rows, "Nursery rhymes", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) rows.get(0).getParent()).performClick();
        Intent next = shadowOf(category).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, next).setup().get();

        assertEquals("Nursery rhymes", ((TextView) page.findViewById(R.id.a02)).getText().toString());
        // isShown is false if the view or any ancestor is hidden.
        assertFalse(page.findViewById(R.id.ca).isShown());
    }
}
