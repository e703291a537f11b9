/*
 * Runs the video-making screens against a local DevServer with a signed-in account. Each screen is
 * built by Robolectric over a VideoDraftActivity kept in main, so intents have an app screen to
 * start from. The helpers chain screens the way a person moves through them: each tap's started
 * intent is read from the shadow of the screen that sent it, then used to build the next activity.
 * Work that runs later is waited on with AppAtDevServer.await or by advancing the main looper.
 * RecordSessionManager, DraftManager and LoginSession carry state across the steps, so results are
 * read from them.
 */
package com.zaltatro.fanxing.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivity;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivityTest;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVVideoClippingActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens of making a video open over another screen of the app, signed in: the music picker, the clipping
 * of a gallery video (imported by the host's ffmpeg, then on to publishing), the draft box with a saved draft,
 * and the effect editor, opened from the publish edit page, which asks before back drops a held effect. A video
 * left on the publish edit page is offered as a draft when the app starts again from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingScreensTest {
    /**
     * Started in setUp and stopped in tearDown, so every test gets its own server.
     */
    private DevServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
        // Granted up front, so no screen stops on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        AppAtDevServer.logIn(server, "13800000002");
        // An app screen underneath, as the screens below are never the only one.
        main = Robolectric.buildActivity(VideoDraftActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theMusicPickerOpensOnItsRecommendedTab() {
        Intent intent = new Intent(main, AudioChoiceActivity.class).putExtra("audio_mode", 1);
        Activity picker = Robolectric.buildActivity(AudioChoiceActivity.class, intent).setup().get();
        assertFalse(picker.isFinishing());
        TextView recommended = picker.findViewById(R.id.att);
        // Both sides are read from the app's resources, so the check holds whatever value u4 has.
        assertEquals(picker.getResources().getColor(R.color.u4), recommended.getCurrentTextColor());
    }

    @Test
    public void aGalleryVideoIsClippedAndImportedForPublishing() throws Exception {
        assertEquals(PublishShortVideoActivity.class.getName(), clipTheGalleryVideo().getComponent().getClassName());
        RecordSession session = RecordSessionManager.getInstance().getCurrentSession();
        // The imported file must exist with content, and the session records 6000 as the clipped
        // video's duration.
        assertTrue(new File(session.getMergePath()).length() > 0);
        assertEquals(6000, session.getVideoDuration());
    }

    /** The gallery's video tapped, then 下一步 on its clipping: the screen that the clipping opens. */
    private Intent clipTheGalleryVideo() throws Exception {
        // Registers the gallery provider from SVLocalVideoListActivityTest under the authority
        // "media", so the list screen has a video to show.
        Robolectric.buildContentProvider(SVLocalVideoListActivityTest.Gallery.class).create("media");
        // Clears the throttle timestamp an earlier test may have left, so the first tap here is
        // not dropped.
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        Activity list = Robolectric.buildActivity(SVLocalVideoListActivity.class, new Intent(main, SVLocalVideoListActivity.class)).setup().get();
        RecyclerView videos = list.findViewById(R.id.e4);
        // The list fills later; a tap before a child exists would find no row.
        AppAtDevServer.await(() -> videos.getChildCount() > 0);
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        videos.getChildAt(0).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it to build the clipping screen.
        AppAtDevServer.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity clipping = Robolectric.buildActivity(SVVideoClippingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clipping.findViewById(R.id.aty).performClick();
        AppAtDevServer.await(() -> shadowOf(clipping).peekNextStartedActivity() != null);
        // The caller gets the started intent itself, so it can check the target or build the next
        // screen from it.
        return shadowOf(clipping).getNextStartedActivity();
    }

    @Test
    public void aVideoLeftOnThePublishPageIsOfferedAsADraftAtTheNextStart() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        // Signed in by the app's own password login, which keeps the account for the next start.
        UserHelper.loginByAccount(main, "13800000002", Md5Utils.md5("dudu1002"), "", "", null);
        // Waiting for the user info makes sure the login has finished before the restart.
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null);
        // The publish edit page of a clipped video, then the person leaves the app and its process ends.
        Robolectric.buildActivity(PublishShortVideoActivity.class, clipTheGalleryVideo()).setup().pause().stop();
        // The session id is read before the restart, so the draft can be matched by it afterwards.
        String sessionId = RecordSessionManager.getInstance().getSessionOrCache(false).getSessionId();
        // Drops the in-memory login, as after the process ends; the next start must sign in again
        // from the account the login kept.
        LoginSession.clearSession();
        // The device loads the recorder's native libraries, which the host can't.
        boolean librariesLoaded = MainFrameActivity.librariesLoaded;
        // The old value is restored in finally, so later tests see the flag as it was.
        MainFrameActivity.librariesLoaded = true;
        ActivityController<MainFrameActivity> frame = null;
        try {
            // Runs the application's startup again, as a fresh launch from the launcher does.
            RuntimeEnvironment.getApplication().onCreate();
            frame = AppAtDevServer.startMainFrameOn("Home");
            Activity home = frame.get();
            // A dialog holding fx_time_lock_confirm_later comes first, and the test dismisses it
            // through that button before the draft question appears.
            AppAtDevServer.await(() -> showing(R.id.fx_time_lock_confirm_later) != null);
            showing(R.id.fx_time_lock_confirm_later).findViewById(R.id.fx_time_lock_confirm_later).performClick();
            AppAtDevServer.await(() -> showing(android.R.id.message) != null);
            Dialog draft = showing(android.R.id.message);
            assertEquals("是否将当前视频保存为草稿？", ((TextView) draft.findViewById(android.R.id.message)).getText().toString());
            assertEquals("保存草稿", ((Button) draft.findViewById(android.R.id.button1)).getText().toString());
            Button cancel = draft.findViewById(android.R.id.button3);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            assertEquals("取消", cancel.getText().toString());
            // Draining the earlier starts leaves only what the cancel tap might start for the
            // assertNull below.
            while (shadowOf(home).getNextStartedActivity() != null) {
                // the screens the start opened before
            }
            // The neutral button (button3) is 取消; the test expects it to close the question and
            // still keep the video as a draft.
            cancel.performClick();
            AppAtDevServer.await(() -> !draft.isShowing());
            // Saved as a draft, the draft box not opened, and not offered again.
            assertFalse(draft.isShowing());
            // The draft list is read again once the saves' events have been handled.
            AppAtDevServer.await(() -> isDraft(sessionId));
            assertTrue(isDraft(sessionId));
            assertNull(shadowOf(home).getNextStartedActivity());
            // No cached session is left, so the question is not asked at the next start.
            assertNull(RecordSessionManager.getInstance().getSessionOrCache(false));
        } finally {
            MainFrameActivity.librariesLoaded = librariesLoaded;
            // The app left, so that its signed-in main frame no longer answers later tests' events.
            if (frame != null) {
                // Taking the frame through to destroy ends its activity lifecycle.
                frame.pause().stop().destroy();
            }
        }
    }

    /**
     * Guards against a null draft list, and matches by session id because the saved draft is a
     * different object from the session read earlier.
     */
    private static boolean isDraft(String sessionId) {
        List<VideoDraft> drafts = DraftManager.getInstance().loadDrafts();
        return drafts != null && drafts.stream().anyMatch(d -> sessionId.equals(d.getSession().getSessionId()));
    }

    /** The dialog on screen that holds a view of this id. */
    private static Dialog showing(int id) {
        // Only dialogs still showing count, because the shown-dialogs list can hold some that were
        // already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        // Null means nothing matches yet, which the callers' await treats as a reason to keep
        // waiting.
        return null;
    }

    @Test
    public void theDraftBoxListsASavedDraft() throws InterruptedException {
        // Creates the current session that the draft will hold.
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(1);
        session.setVideoTitle("My counting song");
        VideoDraft draft = new VideoDraft();
        draft.setSession(session);
        // saveDraft reports success; false would leave the box with no draft to list.
        assertTrue(DraftManager.getInstance().saveDraft(draft));
        PageNavigator.openVideoDraft(main);
        // The intent that openVideoDraft started from main builds the draft box.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity box = Robolectric.buildActivity(VideoDraftActivity.class, next).setup().get();
        // The drafts load off the main thread.
        for (int i = 0; i < 100 && box.findViewById(R.id.aat) == null; i++) {
            // Each round moves the main looper 50 ms and sleeps 20 ms of real time for the loading
            // thread. Over at most 100 rounds that is about 2 s of real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("My counting song", ((TextView) box.findViewById(R.id.aat)).getText().toString());
    }

    @Test
    public void theEffectEditorOpensWithNothingToDelete() {
        // A current session is needed for the editor to open without finishing.
        RecordSessionManager.getInstance().getSessionForSource(1);
        Activity editor = Robolectric.buildActivity(EditShortVideoActivity.class, new Intent(main, EditShortVideoActivity.class)).setup().get();
        assertFalse(editor.isFinishing());
        // With no effect yet, R.id.apd is disabled.
        assertFalse(editor.findViewById(R.id.apd).isEnabled());
    }

    @Test
    public void anEffectHeldInTheEditorIsSavedForThePublishPage() {
        Activity editor = openEditorAndHoldAnEffect();
        // With an effect held, tapping R.id.ap5 closes the editor and leaves the effect on the
        // session.
        editor.findViewById(R.id.ap5).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(RecordSessionManager.getInstance().getSessionForSource(4).hasEffect());
    }

    /** Back with an effect held asks first: 取消 keeps the editor and the effect, 返回 leaves without it. */
    @Test
    public void backWithAnEffectHeldAsksBeforeDroppingIt() {
        Activity editor = openEditorAndHoldAnEffect();
        // R.id.ap3 is the editor's back; with an effect held it opens a dialog instead of
        // finishing.
        editor.findViewById(R.id.ap3).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前特效将被清除，是否继续返回", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("返回", ((TextView) ask.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("取消", ((TextView) ask.findViewById(android.R.id.button3)).getText().toString());
        // 取消 closes the dialog and leaves both the editor and the effect in place.
        ask.findViewById(android.R.id.button3).performClick();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());
        assertTrue(RecordSessionManager.getInstance().getSessionForSource(4).hasEffect());

        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.ap3).performClick();
        // 返回 is button1; it finishes the editor and drops the effect.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(RecordSessionManager.getInstance().getSessionForSource(4).hasEffect());
    }

    /** The publish edit page's 剪辑 opens the effect editor, where the first effect is pressed, held and let go. */
    private Activity openEditorAndHoldAnEffect() {
        // A merge path on the session gives the publish edit page a video to open with.
        RecordSessionManager.getInstance().getSessionForSource(2).generateMergePath();
        PublishShortVideoActivity.launch(main);
        Activity publish = Robolectric.buildActivity(PublishShortVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // R.id.a06 is the edit page's 剪辑; the intent it starts builds the editor.
        publish.findViewById(R.id.a06).performClick();
        Activity editor = Robolectric.buildActivity(EditShortVideoActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
        View effects = editor.findViewById(R.id.ape);
        long down = SystemClock.uptimeMillis();
        // The press lands at (40, 30) inside the effects view. The 1.5 s of main-looper time
        // between down and up is how long the effect is held.
        effects.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The up event reuses the down time, so the view reads both events as one gesture.
        effects.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 30, 0));
        return editor;
    }
}
