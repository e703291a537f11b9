package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import static org.junit.Assert.assertEquals;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fans and follow lists are asked for the user whose id is given, also past the int range. */
@RunWith(RobolectricTestRunner.class)
public class FansFollowListRequestServerTest {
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
    public void anIdPastTheIntRangeIsNotTakenForTheIdItWrapsTo() throws Exception {
        // Mimi (1003) follows Dudu (1002); the ids 2^32 + 1002 and 2^32 + 1003 are nobody's.
        AppAtDevServer.logIn(server, "13800000003");
        ServiceLocator.getShortVideoApi().follow(Collections.<String, Object>singletonMap("userid", 1002L)).execute();
        assertEquals(1, load(0, 1002L).size());

        assertEquals(0, load(0, (1L << 32) + 1002).size());
        assertEquals(0, load(1, (1L << 32) + 1003).size());
    }

    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> load(int listType, long userId) throws Exception {
        List<List<SVMineFansFollowListEntity.SVMineFansFollowEntity>> lists = new ArrayList<>();
        new FansFollowListRequest(RuntimeEnvironment.getApplication(), listType).loadFansFollowList(userId, 1, 30,
                new ResponseCallback<BaseResponse<SVMineFansFollowListEntity>>() {
                    @Override
                    public void onSuccess(BaseResponse<SVMineFansFollowListEntity> response) {
                        lists.add(response.data.list);
                    }
                });
        AppAtDevServer.await(() -> !lists.isEmpty());
        return lists.get(0);
    }
}
