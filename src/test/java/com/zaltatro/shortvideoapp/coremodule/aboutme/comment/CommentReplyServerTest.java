package com.zaltatro.shortvideoapp.coremodule.aboutme.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.shortvideoapp.common.ClickableTextSpan;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.widget.AtUserEditTextTest;
import com.zaltatro.shortvideoapp.module.atuser.entity.FocusUsersHolder;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments received (message tag 1): a comment's Reply opens the reply dialog, and what is sent
 * there, naming two users picked in the @-user picker, reaches the server as a reply, listed the
 * next time the comments are opened with its text and its mentions, which a reply to it draws.
 * The same dialog opened on a video posts a comment on that video.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    /** Opens comments received as a message link does, once its rows show. */
    private static Activity openComments() throws Exception {
        PageNavigator.openMessageTab(RuntimeEnvironment.getApplication(), 1);
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.sv_list_recycler);
        // The list loads once its page is shown; its request tries the host the code names before the host list.
        for (long end = System.currentTimeMillis() + 30000; list.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return page;
    }

    @Test
    public void aCommentOnAVideoIsPostedOnIt() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.listHosts(server);
        AppAtDevServer.logIn(server, "13800000002");
        Field last = ActionThrottle.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        last.setLong(null, 0);

        CommentReplyDialog dialog = new CommentReplyDialog(Robolectric.buildActivity(Activity.class).setup().get(), 1);
        dialog.showInput("5002");
        ((TextView) dialog.findViewById(R.id.avz)).setText("Counting is fun");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.aw0).performClick();
        AppAtDevServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyNamingTwoUsersIsListedWithItsTextAndMentions() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.listHosts(server);
        AppAtDevServer.logIn(server, "13800000002");
        // The throttle's one timestamp outlives each test's clock.
        Field last = ActionThrottle.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        last.setLong(null, 0);

        openComments().findViewById(R.id.b39).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.avz)).setText("Thank you ");
        // The picker's Done hands the picked users to the open dialog.
        FocusUsersHolder picked = new FocusUsersHolder();
        picked.focusUsers = Arrays.asList(AtUserEditTextTest.user(1003, "Mimi"), AtUserEditTextTest.user(1001, "Lele"));
        EventBus.getDefault().post(picked);
        // A person's tap on Send comes a moment after the last one (the throttle lets it through).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.aw0).performClick();
        AppAtDevServer.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView list = openComments().findViewById(R.id.sv_list_recycler);
        SVComment reply = (SVComment) ((LoadMoreAdapter<?, ?>) list.getAdapter()).getItem(0);
        assertEquals("Thank you @Mimi\b@Lele\b//@Mimi:Nice counting!", reply.content);
        assertEquals("Dudu", reply.user_name);
        assertEquals(2, reply.mAtUserList.size());
        assertEquals(1001, reply.mAtUserList.get(1).kugou_id);

        list.getChildAt(0).findViewById(R.id.b39).performClick();
        Spanned quoted = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.b1l)).getText();
        List<String> drawn = new ArrayList<>();
        for (ClickableTextSpan span : quoted.getSpans(0, quoted.length(), ClickableTextSpan.class)) {
            drawn.add(quoted.subSequence(quoted.getSpanStart(span), quoted.getSpanEnd(span)).toString());
        }
        assertEquals(Arrays.asList("@Mimi", "@Lele"), drawn);
    }
}
