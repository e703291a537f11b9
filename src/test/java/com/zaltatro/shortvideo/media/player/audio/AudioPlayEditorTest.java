package com.zaltatro.shortvideo.media.player.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit preview's background tracks, each a range of a 60 s song.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayEditorTest {

    @Test
    public void aTrackStopsAtItsRangeEndAndALoopedOneStartsItAgain() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/loop.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioPlayEditor editor = new AudioPlayEditor();
        editor.addPlayer("/song.mp3", 5000, 25000, false, 0L);
        editor.addPlayer("/loop.mp3", 5000, 25000, true, 0L);
        shadowOf(Looper.getMainLooper()).idle();
        editor.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        assertFalse(players.get(0).isPlaying());
        assertEquals(25000, players.get(0).getCurrentPosition());
        assertTrue(players.get(1).isPlaying());
        assertEquals(15000, players.get(1).getCurrentPosition());
    }
}
