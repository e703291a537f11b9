/*
 * Likes a video through ApiRequests.likeVideo, as the player's panel does, and reads the feed back
 * through VideoListRequest to see that the server stored the like. feedVideo fetches a feed page
 * and returns the video with the given id. results collects the like's success so the test can
 * wait on it. The server is started and logged in before each test and stopped after it.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.shortvideo.protocol.VideoListRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A like as the player's panel sends it (ApiRequests, signed API), read back in the next feed page
 * (VideoListRequest).
 */
@RunWith(RobolectricTestRunner.class)
public class LikeServerTest {
    private DevServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
    }

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    private OpusInfo feedVideo(String id) throws InterruptedException {
        List<VideoListDataBean> page = new ArrayList<>();
        // Only onSuccess records the page, so a failed request leaves page empty and await keeps
        // waiting.
        VideoListRequest.requestVideoList(true, 1, 30, new ResponseCallback<BaseResponse<VideoListDataBean>>() {
            @Override
            public void onSuccess(BaseResponse<VideoListDataBean> response) {
                page.add(response.data);
            }
        });
        AppAtDevServer.await(() -> !page.isEmpty());
        for (OpusInfo info : page.get(0).list) {
            if (info.id.equals(id)) {
                return info;
            }
        }
        // An id missing from the page gives null, and the caller's field read then fails the test.
        return null;
    }

    @Test
    public void aLikeFromThePlayerShowsInTheNextFeedRead() throws Exception {
        assertFalse(feedVideo("5003").islike);
        // true asks for a like. Only a success adds to results, which the await below depends on.
        ApiRequests.likeVideo(null, "5003", 1003, true, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                results.add("liked");
            }
        });
        AppAtDevServer.await(() -> !results.isEmpty());
        assertEquals("liked", results.get(0));

        // A fresh feed request rather than the earlier object, so islike and likes reflect what
        // the server now holds.
        OpusInfo after = feedVideo("5003");
        assertTrue(after.islike);
        assertEquals(1, after.likes);
    }
}
