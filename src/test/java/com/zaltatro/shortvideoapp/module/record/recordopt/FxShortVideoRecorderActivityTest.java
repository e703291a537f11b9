/*
 * Opens the recorder activity under Robolectric with the camera, audio and storage permissions
 * granted, then drives its music and lyric controls. A tap on the music button starts the song
 * list for a result. The tests return an AudioEntity as the "music" extra and then read either the
 * record session or the lyric board. Before every tap, ActionThrottle's static lastTime is reset
 * to 0. song writes a temporary .lrc file, so the lyric is read from disk as it would be for a
 * real song.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The recorder screen, opened from another screen with storage granted, as its launch builds the
 * intent: it stays up without a camera or native codecs, its music button asks the song list
 * (1001) for a song, and the cut range that comes back is the session's music range; a chosen
 * song's lyric shows on the lyric board once its toggle is switched on, which has room for the
 * playing row below its start offset; chosen again, a song's lyric keeps the one 3 s lead-in of its
 * intro dots.
 */
@RunWith(RobolectricTestRunner.class)
public class FxShortVideoRecorderActivityTest {

    @Test
    public void opensAndTakesTheCutMusicRange() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A plain BaseActivity stands in as the screen the recorder is opened from.
        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Intent intent = new Intent(home, FxShortVideoRecorderActivity.class);
        // Asserts that the manifest declares the recorder, so the intent resolves as it does on a
        // device.
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
        Activity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of start-up, the screen must still be open.
        assertFalse(recorder.isFinishing());

        // The screen drops taps within 1 s of the last one (a device clock is far past that).
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        recorder.findViewById(R.id.a4i).performClick();
        ShadowActivity shadow = shadowOf(recorder);
        // The next activity started for a result, with its request code and intent.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertEquals(AudioChoiceActivity.class.getName(), pick.intent.getComponent().getClassName());

        AudioEntity song = new AudioEntity();
        song.audio_id = 9;
        song.path = "/song.mp3";
        song.start = 5000;
        song.end = 25000;
        // start and end are in milliseconds. With mCutMusicMode set, the session takes 5000 and
        // 25000 as its range.
        song.mCutMusicMode = true;
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("music", song));
        // The music range is read back from the session that the manager holds for source 0.
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(0);
        assertEquals(5000, session.getStartMls());
        assertEquals(25000, session.getEndMls());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the lyric's text measured as a device measures it
    public void theLyricBoardShowsTheChosenSongsLyricWhenSwitchedOn() throws Exception {
        Activity recorder = openRecorder();
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        recorder.findViewById(R.id.a4i).performClick();
        // Two lyric rows, at 0 s and at 4 s.
        AudioEntity song = song("[00:00.00]Twinkle twinkle\n[00:04.00]Little star");
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("music", song));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Switching the toggle on shows the board and loads the chosen song's lyric into it.
        recorder.findViewById(R.id.a34).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BaseLyricView board = recorder.findViewById(R.id.a31);
        assertTrue(board.isShown());
        assertNotNull(board.getLyricData());
        // The playing row is drawn a row down (its start offset), so the board holds two rows at least.
        assertTrue(board.getHeight() >= 2 * board.getNormalCellHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSongChosenAgainKeepsItsLyricsIntroLead() throws Exception {
        Activity recorder = openRecorder();
        // The first row starts at 7 s, which leaves room for a 3 s lead-in before it.
        AudioEntity song = song("[00:07.00]Twinkle twinkle\n[00:11.00]Little star");
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        recorder.findViewById(R.id.a4i).performClick();
        Intent pick = shadowOf(recorder).getNextStartedActivityForResult().intent;
        // Chosen twice: the second load takes the lyric already read for the same file.
        for (int i = 0; i < 2; i++) {
            shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("music", song));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        recorder.findViewById(R.id.a34).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BaseLyricView board = recorder.findViewById(R.id.a31);
        // The first row, at 7 s, is led in by the intro dots 3 s before it, once.
        assertEquals(4000, board.getLyricData().getRowBeginTimes()[0]);
    }

    /** The recorder as the app opens it, its permissions granted, a second after it started. */
    private static Activity openRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The recorder is launched with an explicit intent from the home activity.
        Activity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class,
                new Intent(home, FxShortVideoRecorderActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return recorder;
    }

    /** A song from the song list, with its lyric file holding lrc. */
    private static AudioEntity song(String lrc) throws Exception {
        AudioEntity song = new AudioEntity();
        song.audio_id = 9;
        song.hash = "h9";
        song.path = "/song.mp3";
        // A real temporary file, because the lyric is read from lyricPath. hash and path stay the
        // same across loads.
        File lyric = File.createTempFile("song", ".lrc");
        // The lyric is written as UTF-8 bytes.
        Files.write(lyric.toPath(), lrc.getBytes("UTF-8"));
        song.lyricPath = lyric.getPath();
        return song;
    }
}
