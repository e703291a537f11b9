package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message centre as the home tab opens it: shown, the page loads its rows (SVBaseListFragment
 * runs SVMsgHomeFragment's lazyInit), the notice row from the server's newest notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theShownCentreListsTheServersNotice() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openMessageCenter(home);
        Activity centre = Robolectric.buildActivity(SVFragContainerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = centre.findViewById(R.id.sv_list_recycler);
        MsgAdapter rows = (MsgAdapter) list.getAdapter();
        AppAtDevServer.await(() -> rows.getItems().size() == 3
                && "Welcome".equals(((SVMsgEntity) rows.getItem(2)).getMsgContent()));

        assertEquals(3, rows.getItems().size());
        assertEquals("Welcome", ((SVMsgEntity) rows.getItem(2)).getMsgContent());
    }
}
