/*
 * Runs the message centre end to end against a dev server. One account follows user 1002, then a
 * second account opens the centre. The test waits for the centre's three rows and the notice row's
 * text, then clicks the fans row and checks the first name in the fans list. Each new screen is
 * built from the intent the previous one started, read with
 * shadowOf(...).getNextStartedActivity().
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The message centre as the home tab opens it: shown, the page loads its rows (SVBaseListFragment
 * runs SVMsgHomeFragment's lazyInit), the notice row from the server's newest notice; its fans row
 * opens the list of the user's fans.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theShownCentreListsTheServersNoticeAndOpensTheFans() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000001");
        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Follows as the first account. The toast shows that the request has answered before the
        // session switches.
        FollowHelper.follow(home, 1002, true);
        AppAtDevServer.await(() -> ShadowToast.getLatestToast() != null);
        // The centre is opened as this second account, and its fans list is the one checked below.
        AppAtDevServer.logIn(server, "13800000002");
        PageNavigator.openMessageCenter(home);
        Activity centre = Robolectric.buildActivity(SVFragContainerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = centre.findViewById(R.id.sv_list_recycler);
        MsgAdapter rows = (MsgAdapter) list.getAdapter();
        // Rows fill asynchronously. Position 2 is the notice row, whose text comes from the
        // server's newest notice.
        AppAtDevServer.await(() -> rows.getItems().size() == 3
                && "Welcome".equals(((SVMsgEntity) rows.getItem(2)).getMsgContent()));

        assertEquals(3, rows.getItems().size());
        assertEquals("Welcome", ((SVMsgEntity) rows.getItem(2)).getMsgContent());

        // The second laid-out row is the fans row. Clicking it starts another container activity,
        // which is built next.
        list.getChildAt(1).performClick();
        Activity fans = Robolectric.buildActivity(SVFragContainerActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        RecyclerView fanList = fans.findViewById(R.id.sv_list_recycler);
        // Waits until a fan row has been bound, which is when the b2s view exists. Its text is the
        // follower's nickname.
        AppAtDevServer.await(() -> fanList.findViewById(R.id.b2s) != null);
        assertEquals("Lele", ((TextView) fanList.findViewById(R.id.b2s)).getText().toString());
    }
}
