/*
 * Calls AtMeListRequest.loadPage directly for a signed-in user and collects each callback's
 * outcome into a list. It then checks the single "@ me" item returned: its video id, its author's
 * nickname and the id of the first user it names. The DevServer is started in setUp and stopped in
 * tearDown for each test.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import static org.junit.Assert.assertEquals;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "@ me" list as the message center loads it: the comments that name the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AtMeListRequestServerTest {
    private DevServer server;

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
    }

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theCommentsNamingTheUserAreListed() throws Exception {
        AppAtDevServer.logIn(server, "13800000002");
        // Holds one entry per finished callback: the page on success, null on failure.
        // onNetworkError adds nothing, so only those two outcomes end the wait.
        List<List<SVMsgAtmeEntity>> pages = new ArrayList<>();
        new AtMeListRequest(RuntimeEnvironment.getApplication()).loadPage(1, 30, new HttpProtocol.HasMoreListCallback<SVMsgAtmeEntity>() {
            @Override
            public void onHasMoreSuccess(boolean hasMore, List<SVMsgAtmeEntity> list) {
                pages.add(list);
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer code, String msg) {
                pages.add(null);
            }
        });
        AppAtDevServer.await(() -> !pages.isEmpty());

        // After a failure index 0 holds null, so this line throws NullPointerException before any
        // assertion runs.
        SVMsgAtmeEntity item = pages.get(0).get(0);
        assertEquals(1, pages.get(0).size());
        assertEquals("5001", item.video_id);
        assertEquals("Lele", item.nick_name);
        assertEquals(1002, item.at_target_user_list.get(0).kugouId);
    }
}
