package com.zaltatro.shortvideoapp.module.player.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A video's comment list: a signed-in person's tap on a comment selects it, to reply to it. */
@RunWith(RobolectricTestRunner.class)
public class CommentListAdapterTest {

    @After
    public void tearDown() {
        LoginSession.clearSession();
    }

    @Test
    public void aSignedInTapOnACommentSelectsIt() {
        SVComment comment = new SVComment();
        comment.user_name = "Lele";
        comment.content = "So cute";
        comment.addtime = "2026-01-01 10:00:00";
        CommentListAdapter adapter = new CommentListAdapter();
        adapter.setData(Arrays.asList(comment));
        final List<SVComment> selected = new ArrayList<>();
        adapter.setOnCommentSelectListener(selected::add);
        LoginSession.setLoginInfo(1001, "token", null);
        // A person's tap, a moment after the last (ActionThrottle).
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        View row = adapter.getView(0, null, new FrameLayout(player));
        row.performClick();
        assertEquals(Arrays.asList(comment), selected);
    }
}
