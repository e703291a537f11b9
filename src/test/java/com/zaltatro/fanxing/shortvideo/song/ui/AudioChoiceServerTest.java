package com.zaltatro.fanxing.shortvideo.song.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.shortvideo.media.base.ffmpeg.ShadowFFmpegCmd;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The music picker as the recorder opens it, against the development server: a tap on a song
 * selects it and slides out its Use and cut buttons; Use hands the song back with its file on disk,
 * cut hands it back with the range chosen on the cut page; its search box opens the song search,
 * which lists the songs found on the screen; a song link asks before shooting with its song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFFmpegCmd.class)
public class AudioChoiceServerTest {
    private DevServer server;
    private DownloadService downloads;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    /** Starts DownloadService for the intents the app sent it, as the system would. */
    private boolean runStartedServices() {
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(DownloadService.class.getName())) {
                if (downloads == null) {
                    downloads = Robolectric.buildService(DownloadService.class, s).create().get();
                }
                downloads.onStartCommand(s, 0, 1);
            }
        }
        return true;
    }

    @Test
    public void aTappedSongIsUsedAndComesBack() throws Exception {
        Activity picker = openPicker();
        View row = selectFirstSong(picker);
        row.findViewById(R.id.ao4).performClick();
        // The song, its lyric and its accompaniment come one after another.
        AppAtDevServer.await(() -> runStartedServices() && picker.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AudioEntity song = shadowOf(picker).getResultIntent().getParcelableExtra("music");
        assertEquals("Little Star", song.audio_name);
        assertTrue(new File(song.path).isFile());
    }

    /**
     * The cut button opens the cut page on the song's lyric (its file and lyric from the server,
     * drawn at their real sizes): the stored range (0-16 s) selects all four lyric rows, the last up
     * to the song's end, and the confirmed range goes back through the picker.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTappedSongIsCutOnItsLyricAndTheRangeComesBack() throws Exception {
        Activity picker = openPicker();
        View row = selectFirstSong(picker);
        row.findViewById(R.id.ao5).performClick();
        AppAtDevServer.await(() -> runStartedServices() && shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cut = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, cut.requestCode);
        Activity page = Robolectric.buildActivity(SVFragContainerFullActivity.class, cut.intent).setup().get();
        TextView selected = page.findViewById(R.id.hb);
        View decor = page.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The lyric list reports the chosen rows as it draws: frames as a device draws them.
        AppAtDevServer.await(() -> {
            decor.draw(frame);
            return selected.length() > 0;
        });
        assertTrue(selected.isShown());
        assertTrue(page.findViewById(R.id.b82).isShown());

        page.findViewById(R.id.b82).performClick();
        shadowOf(picker).receiveResult(cut.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(picker.isFinishing());
        AudioEntity song = shadowOf(picker).getResultIntent().getParcelableExtra("music");
        assertEquals(0, song.start);
        assertTrue(song.end > 16000);
    }

    /**
     * A song link (拍同款, the song in KEY_EXTRA_SONG) asks first whether to shoot with the song, with
     * 开始拍摄 and 取消: 取消 closes the question and stays on the picker.
     */
    @Test
    public void aSongLinkAsksBeforeShootingWithTheSong() throws Exception {
        Activity picker = openPicker(new Intent().putExtra("KEY_EXTRA_SONG", "{\"songId\":\"7001\",\"songName\":\"Little Star\"}"));
        // The question comes once the song's details have come from the server.
        AppAtDevServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("用《Little Star》拍短视频？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("开始拍摄", ((TextView) ask.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("取消", ((TextView) ask.findViewById(android.R.id.button3)).getText().toString());

        ask.findViewById(android.R.id.button3).performClick();
        assertFalse(ask.isShowing());
        assertFalse(picker.isFinishing());
    }

    /** Leaving for the search while a song plays reports the seconds of it that played. */
    @Test
    public void leavingAPlayingSongReportsTheSecondsItPlayed() throws Exception {
        Activity picker = openPicker();
        selectFirstSong(picker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        picker.findViewById(R.id.atn).performClick();
        AppAtDevServer.await(() -> server.reports().stream().anyMatch(r -> "audio_stat".equals(r.get("kind").getAsString())));

        JsonObject report = server.reports().stream().filter(r -> "audio_stat".equals(r.get("kind").getAsString())).findFirst().get();
        assertTrue(report.get("playTime").getAsInt() >= 3);
    }

    private Activity openPicker() throws Exception {
        return openPicker(new Intent());
    }

    /** Opens the picker as the recorder does, signed in, with the recorder's permissions (and the extras given). */
    private Activity openPicker(Intent extras) throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000003");
        AppAtDevServer.listHosts(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        return Robolectric.buildActivity(AudioChoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class).putExtra("audio_mode", 1).putExtras(extras)).setup().get();
    }

    /** Taps the first song, which plays and slides out its buttons. */
    private View selectFirstSong(Activity picker) throws Exception {
        ListView list = picker.findViewById(R.id.atp);
        AppAtDevServer.await(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.anu) != null);
        View row = list.getChildAt(1).findViewById(R.id.anu);

        row.performClick();
        // A person hears the song start before tapping Use: the preview's answer must not come
        // after Use's, as both fetches hand the same song's download one callback.
        AppAtDevServer.await(() -> runStartedServices() && AudioPlayer.getInstance().getCurrentAudio() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(picker.getResources().getDimensionPixelSize(R.dimen.jo), row.getScrollX());
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        return row;
    }

    @Test
    public void theSongSearchListsWhatItFoundOnTheScreen() throws Exception {
        Activity picker = openPicker();
        picker.findViewById(R.id.atn).performClick();
        Activity search = Robolectric.buildActivity(SVSearchActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        FXInputEditText field = search.findViewById(R.id.a2p);
        EditText text = field.getEditText();
        text.setText("Little");
        // The hints for what was typed come first, then the keyboard's search key.
        RecyclerView hints = search.findViewById(R.id.asu);
        AppAtDevServer.await(() -> hints.getChildCount() > 0);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.asv);
        AppAtDevServer.await(() -> results.isShown() && results.getChildCount() > 1);

        assertTrue(field.getHeight() > 0);
        View first = results.getChildAt(0);
        assertEquals("Little Star", ((TextView) first.findViewById(R.id.ao0)).getText().toString());
        assertTrue(first.getGlobalVisibleRect(new Rect()));
    }

    /** A second keyword searched before the first one's songs came lists the songs of the second. */
    @Test
    public void aSecondKeywordSearchedWhileTheFirstLoadsListsItsSongs() throws Exception {
        Activity picker = openPicker();
        picker.findViewById(R.id.atn).performClick();
        Activity search = Robolectric.buildActivity(SVSearchActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        EditText text = ((FXInputEditText) search.findViewById(R.id.a2p)).getEditText();
        text.setText("Little");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        text.setText("Fingers");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.asv);
        AppAtDevServer.await(() -> results.isShown() && results.getChildCount() > 0);

        assertEquals("Ten Little Fingers", ((TextView) results.getChildAt(0).findViewById(R.id.ao0)).getText().toString());
    }
}
