/*
 * Logs in on the development server and follows one user through FollowHelper. It then opens the
 * picker and walks its view tree to collect the shown letter and name labels. AppAtDevServer.await
 * polls a condition until it holds, and tearDown stops the server.
 */
package com.zaltatro.shortvideoapp.module.atuser.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The @-user picker's Following tab lists, from the development server, the users the signed-in
 * user follows, under the letter their names start with.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCatalogGroupServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theFollowingTabListsFollows() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000001");
        Activity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FollowHelper.follow(page, 1002, true);
        // The toast is the only outward sign that the follow request finished. Waiting for it puts
        // the follow before the picker loads its list.
        AppAtDevServer.await(() -> ShadowToast.getLatestToast() != null);

        Activity picker = Robolectric.buildActivity(AtUserActivity.class).setup().get();
        View list = picker.getWindow().getDecorView();
        // The first await only waits for any label to show. The exact list is compared once
        // something is there, each time into a fresh list so nothing is counted twice.
        AppAtDevServer.await(() -> !names(list, new ArrayList<>()).isEmpty());
        // The depth-first walk visits the letter row before the name row under it, giving the
        // letter first and then the one followed user.
        assertEquals("[D, Dudu]", names(list, new ArrayList<>()).toString());
    }

    /**
     * Walks the tree recursively, adding the text of each TextView whose id is one of the two.
     * isShown is false if the view or any ancestor is hidden, so hidden rows are skipped. The
     * accumulator is returned for the caller.
     */
    private static List<String> names(View v, List<String> into) {
        if (v instanceof TextView && (v.getId() == R.id.iw || v.getId() == R.id.b2s) && v.isShown()) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                names(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }
}
