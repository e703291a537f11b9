package com.zaltatro.fanxing.shortvideo.song.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.shortvideo.media.base.ffmpeg.ShadowFFmpegCmd;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The music picker as the recorder opens it, against the development server: a tap on a song
 * selects it and slides out its Use button, and Use hands the song back with its file on disk; its
 * search box opens the song search, which lists the songs found on the screen.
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
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000003");
        AppAtDevServer.listHosts(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        Activity picker = Robolectric.buildActivity(AudioChoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class).putExtra("audio_mode", 1)).setup().get();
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
        row.findViewById(R.id.ao4).performClick();
        // The song, its lyric and its accompaniment come one after another.
        AppAtDevServer.await(() -> runStartedServices() && picker.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AudioEntity song = shadowOf(picker).getResultIntent().getParcelableExtra("music");
        assertEquals("Little Star", song.audio_name);
        assertTrue(new File(song.path).isFile());
    }

    @Test
    public void theSongSearchListsWhatItFoundOnTheScreen() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        Activity picker = Robolectric.buildActivity(AudioChoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class).putExtra("audio_mode", 1)).setup().get();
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
}
