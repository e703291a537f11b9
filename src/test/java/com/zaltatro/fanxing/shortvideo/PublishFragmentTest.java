/*
 * Walks the publish flow screen by screen under Robolectric, building each screen from the intent
 * the previous one started, read from that screen's shadow. The first test needs no server and
 * checks the publish page's fields and its login gate. The other two start a DevServer, log in,
 * bind FileDownloader's service and reset the state that outlives tests before they drive draft
 * saving and a full publish. Results are read back from RecordSession, DraftManager, the server's
 * work list and the main frame's views, using AppAtDevServer.await where work runs off the main
 * thread.
 */
package com.zaltatro.fanxing.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.shortvideoapp.module.dynamicres.download.DynamicResManager;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.ui.SelectTopicActivity;
import com.zaltatro.fanxing.shortvideo.upload.UploadTask2;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.shortvideo.common.upload.UploadManager;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;
import com.zaltatro.shortvideoapp.widget.AtUserEditTextTest;
import com.zaltatro.shortvideoapp.coremodule.login.PreLoginActivity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.home.fragments.HomeTabFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;
import com.zaltatro.shortvideoapp.module.player.helper.OpusListCache;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The publish page as the app opens it (recorder -> edit page -> "next": PublishFragment in its
 * full-screen host, with CoverEditPresenter): the typed title goes to the session, a picked topic shows as "#topic#", the
 * @-user picker gets the picked users and a limit of 10, a signed-out user is sent to log in
 * instead of publishing, and a signed-in one (no real-name or phone check asked) publishes and
 * goes back to the main frame. A gallery video's draft saved there shows in the draft box with its
 * first frame, and stays one draft when reopened and saved again; published, it is transcoded and
 * uploaded and becomes the user's newest work on the server; the main frame's banner then reads
 * 发布成功 and 去分享 without the upload's percent and status, and opens the new work in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFragmentTest {

    @Test
    public void titleTopicAtUsersAndPublishNeedsLogin() {
        // Storage permissions are granted so the pages don't stop on a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the session the publish page writes into; later assertions read it directly.
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(1);
        Activity recorder = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // launchFromRecord starts the edit page from the recorder, and its intent is read from the
        // recorder's shadow.
        PublishShortVideoActivity.launchFromRecord(recorder);
        Activity edit = Robolectric.buildActivity(PublishShortVideoActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen drops taps within 1 s of the last one (a device clock is far past that).
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        // The edit page shows its controls (its dialog panels hiding leaves the page up).
        assertEquals(View.VISIBLE, edit.findViewById(R.id.arv).getVisibility());
        edit.findViewById(R.id.a2g).performClick();
        Intent publish = shadowOf(edit).getNextStartedActivity();
        // Resolving the intent checks that its target is declared in the manifest, which the
        // system needs in order to start it.
        assertNotNull(edit.getPackageManager().resolveActivity(publish, 0));
        Activity page = Robolectric.buildActivity(SVFragContainerFullActivity.class, publish).setup().get();
        // Runs what the page posted during setup before any field is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The activities the page starts for a result, and the results handed back to it, all go
        // through this shadow.
        ShadowActivity shadow = shadowOf(page);

        ((EditText) page.findViewById(R.id.fx_sv_publish_title)).setText("my song");
        // Typing alone updates the session's title; no save step is involved.
        assertEquals("my song", session.getVideoTitle());

        TextView topic = page.findViewById(R.id.fx_sv_publish_topic);
        topic.performClick();
        // The topic row starts its picker for a result; the request is kept so receiveResult can
        // send the answer back to it.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectTopicActivity.class.getName(), pick.getComponent().getClassName());
        // A result carrying a TopicEntity sets the row to the title wrapped in # and stores the
        // topic on the session.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("topic", new TopicEntity("7", "summer", null, null)));
        assertEquals("#summer#", topic.getText().toString());
        assertEquals("summer", session.getTopicInfo().getTitle());
        // An OK result with no topic clears the session's topic.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNull(session.getTopicInfo());

        TextView atUsers = page.findViewById(R.id.fx_sv_publish_at_users);
        atUsers.performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AtUserActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is given the limit of 10 under key_max_num.
        assertEquals(10, picker.getIntExtra("key_max_num", 0));
        ArrayList<SVMineFansFollowEntity> users = new ArrayList<>();
        // Users are built with AtUserEditTextTest's helper; their names become the row's @-list,
        // separated by spaces.
        users.add(AtUserEditTextTest.user(1, "ann"));
        users.add(AtUserEditTextTest.user(2, "bob"));
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key_select_user_list", users));
        assertEquals("@ann @bob", atUsers.getText().toString());
        assertEquals(2, session.getAtUsers().size());
        // Reopening the picker hands it the two users already picked, under the same key.
        atUsers.performClick();
        assertEquals(2, shadow.getNextStartedActivityForResult().intent
                .getParcelableArrayListExtra("key_select_user_list").size());

        // Signed out, submit goes to PreLoginActivity and leaves the page open.
        page.findViewById(R.id.fx_sv_publish_submit).performClick();
        assertEquals(PreLoginActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.isFinishing());
        // Signed in, submit starts MainFrameActivity and finishes the page; the finally clears the
        // login so later tests start signed out.
        LoginSession.setLoginInfo(4343, "token", null);
        try {
            page.findViewById(R.id.fx_sv_publish_submit).performClick();
            assertEquals(MainFrameActivity.class.getName(),
                    shadow.getNextStartedActivity().getComponent().getClassName());
            assertTrue(page.isFinishing());
        } finally {
            LoginSession.clearSession();
        }
    }

    @Test
    public void aSavedDraftIsListedOnceWithItsFirstFrame() throws Exception {
        // Each of the last two tests starts its own server and stops it in finally.
        DevServer server = AppAtDevServer.start();
        AppAtDevServer.listHosts(server);
        // The system's part: FileDownloader's service (which fetches the resource packs) answers its bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppAtDevServer.logIn(server, "13800000002");
        // The throttle's one timestamp, an upload and the drafts (the storage folders are set once) outlive each test.
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        VideoUploader.getInstance().cancelUpload();
        DraftManager.getInstance().reset();
        DraftManager.getInstance().deleteAllDrafts();
        try {
            // A gallery video as the clipping screen leaves it (imported, no cover yet).
            RecordSession session = RecordSessionManager.getInstance().getSessionForSource(2);
            // generateMergePath gives the session its file. Files.copy below throws if the target
            // already exists, so the copy relies on that path being new.
            session.generateMergePath();
            session.setOrigin(2);
            Files.copy(Paths.get("stubs/com/zaltatro/devserver/data/media/video.mp4"), Paths.get(session.getMergePath()));
            Activity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
            PublishShortVideoActivity.launch(main);
            // saveDraft consumes the intent to the edit page that launch started from main.
            saveDraft(main, "Paper boat");
            PageNavigator.openVideoDraft(main);
            Activity box = Robolectric.buildActivity(VideoDraftActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            AppAtDevServer.await(() -> box.findViewById(R.id.aat) != null);
            assertEquals("Paper boat", ((TextView) box.findViewById(R.id.aat)).getText().toString());
            // decodeFile returns null for a missing or unreadable image, so a non-null result
            // shows that the draft's cover is a real picture.
            assertNotNull(BitmapFactory.decodeFile(DraftManager.getInstance().loadDrafts().get(0).getCoverPath()));

            // The row (the title sits in its text column): the first tap loads the recorder's
            // resource packs from the server ("正在加载资源"), the next opens the draft.
            View row = (View) box.findViewById(R.id.aat).getParent().getParent().getParent();
            row.performClick();
            // The test waits for the packs, then gives a second of looper time so ActionThrottle
            // lets the second tap through.
            AppAtDevServer.await(() -> DynamicResManager.getInstance().isReady());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            row.performClick();
            // The reopened draft's edit page was started from the box, so saveDraft reads it from
            // the box's shadow.
            saveDraft(box, "Paper boat trip");
            // One draft with the new title: saving again replaces the reopened draft instead of
            // adding a second one.
            assertEquals(1, DraftManager.getInstance().loadDrafts().size());
            assertEquals("Paper boat trip", DraftManager.getInstance().loadDrafts().get(0).getSession().getVideoTitle());
        } finally {
            // Deleted again whatever the outcome, since the drafts outlive the test.
            DraftManager.getInstance().deleteAllDrafts();
            AppAtDevServer.stop(server);
        }
    }

    @Test
    public void aPublishedGalleryVideoIsTheUsersNewWorkOnTheServer() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        DevServer server = AppAtDevServer.start();
        AppAtDevServer.listHosts(server);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Earlier tests' main frames, left open, still answer the bus (the JVM keeps it) and would take the banner.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // The keys are copied first, because unregister removes entries from the map being walked.
        new ArrayList<>(subscribers.keySet()).stream().filter(s -> s instanceof HomeTabFragment).forEach(EventBus.getDefault()::unregister);
        // The main frame is up before the login and the publish, since the page returns to it and
        // the banner is read from it.
        ActivityController<MainFrameActivity> frame = AppAtDevServer.startMainFrameOn("Home");
        AppAtDevServer.logIn(server, "13800000002");
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        // The upload queue as the main frame sets it up.
        UploadManager.getInstance().init(RuntimeEnvironment.getApplication(), new UploadTask2());
        // Clears any upload still running from an earlier test.
        VideoUploader.getInstance().cancelUpload();
        try {
            RecordSession session = RecordSessionManager.getInstance().getSessionForSource(2);
            // ffmpeg writes to this path: the stub's video stream copied unchanged plus a
            // six-second sine tone as sound, cut to the shorter of the two. waitFor holds the test
            // until the file is written.
            session.generateMergePath();
            session.setOrigin(2);
            // A gallery video with sound, as the clipping screen leaves it.
            new ProcessBuilder("ffmpeg", "-v", "error", "-i", "stubs/com/zaltatro/devserver/data/media/video.mp4",
                    "-f", "lavfi", "-i", "sine=duration=6", "-map", "0:v", "-map", "1:a", "-c:v", "copy",
                    "-shortest", session.getMergePath()).inheritIO().start().waitFor();
            // main is the frame's activity; the publish edit page is launched from it and the
            // banner is checked on it.
            Activity main = frame.get();
            PublishShortVideoActivity.launch(main);
            Activity edit = Robolectric.buildActivity(PublishShortVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            edit.findViewById(R.id.a2g).performClick();
            Activity page = Robolectric.buildActivity(SVFragContainerFullActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
            // Real time, as in saveDraft, for the page's delayed upload queueing.
            Thread.sleep(300);
            ((EditText) page.findViewById(R.id.fx_sv_publish_title)).setText("Kite day");
            page.findViewById(R.id.fx_sv_publish_submit).performClick();
            // Back on the main frame, whose Home tab shows the upload banner.
            frame.newIntent(shadowOf(page).getNextStartedActivity());

            // The merge, the uploads and the save run on the upload worker; the list is asked again until it has the work.
            List<OpusInfo> works = new ArrayList<>();
            // At most six rounds. works is cleared each round so it holds only the latest
            // response, and the loop stops once that response contains the title.
            for (int i = 0; i < 6 && works.stream().noneMatch(w -> "Kite day".equals(w.title)); i++) {
                works.clear();
                // Page 1, with 30 per page, of the signed-in user's works.
                ApiRequests.getUserVideos(LoginSession.getUserId(), 1, 30, new ResponseCallback<BaseResponse<VideoListDataBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<VideoListDataBean> obj) {
                        works.addAll(obj.data.list);
                    }
                });
                AppAtDevServer.await(() -> works.stream().anyMatch(w -> "Kite day".equals(w.title)));
            }
            // The test expects the new work at the head of the list, as the newest.
            assertEquals("Kite day", works.get(0).title);
            // The finished banner: 发布成功 and 去分享, no longer the upload's percent and status.
            AppAtDevServer.await(() -> main.findViewById(R.id.aug).isShown());
            assertEquals("发布成功", ((TextView) main.findViewById(R.id.nt)).getText().toString());
            assertTrue(main.findViewById(R.id.nt).isShown());
            assertEquals("去分享", ((TextView) main.findViewById(R.id.aug)).getText().toString());
            assertTrue(main.findViewById(R.id.aug).isShown());
            assertFalse(main.findViewById(R.id.auc).isShown());
            assertFalse(main.findViewById(R.id.aue).isShown());
            // Tapped, the banner (the last view on the Home tab's frame) opens the new work in the player.
            ViewGroup home = main.findViewById(R.id.aa_);
            // A second of looper time before the tap, so ActionThrottle does not drop it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.getChildAt(home.getChildCount() - 1).performClick();
            AppAtDevServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // The player's list cache holds the new work first, with the server's id and title.
            OpusInfo opened = (OpusInfo) OpusListCache.getOpusList().get(0);
            assertEquals(works.get(0).id, opened.id);
            assertEquals("Kite day", opened.title);
        } finally {
            // The signed-in quiz tab pulses without end: the main frame ends with the test.
            frame.pause().stop().destroy();
            // Cancelled here as well, so an upload from this test can't carry into the next.
            VideoUploader.getInstance().cancelUpload();
            AppAtDevServer.stop(server);
        }
    }

    /** On the publish edit page that from started: "next", a title and "save draft", back to the main frame. */
    private static void saveDraft(Activity from, String title) throws InterruptedException {
        // The next intent started from from must be the publish edit page; it is consumed here.
        Activity edit = Robolectric.buildActivity(PublishShortVideoActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.a2g).performClick();
        Activity page = Robolectric.buildActivity(SVFragContainerFullActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        // Runs what the page posted during setup before the title is typed.
        shadowOf(Looper.getMainLooper()).idle();
        // The page queues its video for upload 200 ms after it opens, while the person types.
        Thread.sleep(300);
        ((EditText) page.findViewById(R.id.fx_sv_publish_title)).setText(title);
        page.findViewById(R.id.fx_sv_publish_save_draft).performClick();
        // The page finishes later, so the test waits for isFinishing before it reads the started
        // intent.
        AppAtDevServer.await(page::isFinishing);
        assertEquals(MainFrameActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
