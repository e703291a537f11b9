/*
 * Signs a user in, opens that same user's page through SVFragContainerActivity, then saves a
 * record-session draft while the page shows and checks that the works list's position 1 takes view
 * type 100. The draft is saved asynchronously, so the test alternates main-looper time with real
 * sleeps until the adapter changes. tearDown empties DraftManager and clears LoginSession because
 * both singletons outlive the test.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A draft saved while the own page is up shows as the drafts cell after the shoot cell. */
@RunWith(RobolectricTestRunner.class)
public class MineDraftsCellTest {

    @After
    public void tearDown() {
        // Removes the draft this test saved, so later tests in the same process don't start with
        // it.
        DraftManager.getInstance().deleteAllDrafts();
        LoginSession.clearSession();
    }

    @Test
    public void aSavedDraftAppearsAsTheDraftsCell() throws Exception {
        // The id 4242 is also passed to the page's arguments below, so the page opened is the
        // signed-in user's own.
        LoginSession.setLoginInfo(4242, "token", new LoginUserInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragmentWithTitle(home, SVMineHomeNestScrollFragment.class, null,
                SVMineHomeNestScrollFragment.createArguments(4242, 1));
        Activity mine = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView works = mine.findViewById(R.id.sv_mine_sub_recycler);

        RecordSessionManager.getInstance().getSessionForSource(1).setVideoTitle("My counting song");
        RecordSessionManager.getInstance().saveDraftAsync(new DraftManager.NoOpDraftListener());
        // Up to 100 turns of 50 ms looper time plus a 20 ms real sleep, about 2 s of wall time,
        // let the background save post back. The loop stops early once position 1 reports type
        // 100; otherwise the assertion reports the failure.
        for (int i = 0; i < 100 && works.getAdapter().getItemViewType(1) != 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(100, works.getAdapter().getItemViewType(1));
    }
}
