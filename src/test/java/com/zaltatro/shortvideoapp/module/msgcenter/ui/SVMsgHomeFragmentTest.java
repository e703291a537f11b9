/*
 * Puts stored messages straight into SVMsgHomeFragment's MsgPresenter and checks the rows it hands
 * to its view, without attaching the fragment. The test logs a user in locally and writes likes, a
 * follower and a notice into MsgCenterCache. It then builds the presenter with a stub ListView2
 * that only keeps each onData list. setLoading(true) must deliver during the call, since shown is
 * read right after it. Each row is built from its kind's newest message.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.cache.MsgCenterCache;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message tab's list: likes, followers and notices, each row from the newest stored message,
 * and each row opening its own list.
 */
@RunWith(RobolectricTestRunner.class)
public class SVMsgHomeFragmentTest {
    private DevServer server;

    @After
    public void tearDown() {
        // Clears the session set in the test so its user does not carry into other tests.
        LoginSession.clearSession();
        server.stop();
    }

    @Test
    public void theRowsShowTheNewestLikeFollowerAndNotice() throws Exception {
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);
        // The cache is kept per user; this user's stays apart from other tests'.
        LoginSession.setLoginInfo(1003, "", null);
        // Two likes: Dudu at 200 is newer than Lele at 100, so the likes row names Dudu.
        MsgCenterCache.saveMessage(1, new MsgContentEntity(0L, "Lele", "", ""), 100L, true);
        MsgCenterCache.saveMessage(1, new MsgContentEntity(0L, "Dudu", "", ""), 200L, true);
        // Kind 3 is the follower row and kind 6 the notice row. Each is the only message of its
        // kind.
        MsgCenterCache.saveMessage(3, new MsgContentEntity(0L, "Mimi", "", ""), 300L, true);
        MsgCenterCache.saveMessage(6, new MsgContentEntity(0L, "", "New quiz week", ""), 400L, true);

        // Final so the anonymous view can add to it, and one entry is kept per onData call.
        final List<List<SVMsgEntity>> shown = new ArrayList<>();
        SVMsgHomeFragment page = new SVMsgHomeFragment();
        // MsgPresenter is an inner class, so it is created through a fragment instance. Only
        // onData records anything, and the other callbacks do nothing or give fixed answers.
        page.new MsgPresenter(new MineFollowListContract.ListView2<SVMsgEntity>() {
            @Override
            public void onData(boolean isHead, List<SVMsgEntity> data) {
                shown.add(data);
            }

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void receive(MineFollowListContract.ListPresenter data) {
            }

            @Override
            public void setRefreshing(boolean isRefreshing) {
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void onError(boolean isHead, int errorCode, String msg) {
            }

            @Override
            public void onItemBound(RecyclerView recyclerView, int pos) {
            }
        }, null).setLoading(true);

        // The first delivery has three rows in the order likes, follower, notice. The first two
        // are built from the newest sender's nickname, and the notice shows its content as stored.
        List<SVMsgEntity> rows = shown.get(0);
        assertEquals(3, rows.size());
        assertEquals("@Dudu 点赞了你", rows.get(0).getMsgContent());
        assertEquals("@Mimi 关注了你", rows.get(1).getMsgContent());
        assertEquals("New quiz week", rows.get(2).getMsgContent());
        // The notice row's tag maps to SVMsgSystemListFragment, the screen that row opens.
        assertEquals(SVMsgSystemListFragment.class, SVMsgEntity.getMsgTagFragment(rows.get(2).getMsgTagId()));
    }
}
