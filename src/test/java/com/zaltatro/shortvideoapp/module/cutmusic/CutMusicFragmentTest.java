/*
 * Registers a 60 000 ms media file with ShadowMediaPlayer so the screen's player reports that
 * length. It then runs the full launch path for each case. CutMusicFragment.start is called from a
 * plain activity, and the for-result intent is replayed into SVFragContainerFullActivity. A frame
 * is drawn, time is advanced, and the confirm view is clicked. The result's "music" AudioEntity is
 * read for the chosen start and end.
 */
package com.zaltatro.shortvideoapp.module.cutmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The music cut screen as the song list opens it (CutMusicFragment, 1001) for a 60 s song and a
 * 20 s record: the window is the record's length, it opens at the song's stored start, it is held
 * inside the song at the end, and the confirmed range goes back to the caller in "music".
 */
@RunWith(RobolectricTestRunner.class)
public class CutMusicFragmentTest {

    @Test
    public void rangeFollowsTheStoredStartAndStopsAtTheSongsEnd() {
        // MediaInfo takes the duration, 60000 ms, and a preparation delay of 0, so the player
        // prepares at once. Registered once, it serves both calls below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/song.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A stored start of 5000 leaves room, so the window is 5000 to 25000, the 20000 ms record
        // length.
        assertRange(5000, 5000, 25000);
        // A stored start of 50000 would end at 70000, past the 60000 song. The window is pulled
        // back to 40000–60000 and keeps its 20000 length.
        assertRange(50000, 40000, 60000);
    }

    /**
     * Each call builds fresh activities, so nothing from one range carries into the next.
     */
    private static void assertRange(int storedStart, int start, int end) {
        AudioEntity song = new AudioEntity();
        song.path = "/song.mp3";
        song.start = storedStart;
        Activity songList = Robolectric.buildActivity(Activity.class).setup().get();
        // 20000 is the record length in ms, and it sets the window's width.
        CutMusicFragment.start(songList, song, 20000);
        ShadowActivity.IntentForResult sent = shadowOf(songList).getNextStartedActivityForResult();
        assertEquals(1001, sent.requestCode);
        Activity page = Robolectric.buildActivity(SVFragContainerFullActivity.class, sent.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One frame, as the screen draws before the first range report 100 ms later.
        View decor = page.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // 200 ms passes the 100 ms point of the first range report, so the window reflects the
        // stored start before confirming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Confirming sets RESULT_OK with the range, which is read back from the page's shadow.
        page.findViewById(R.id.b82).performClick();
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AudioEntity out = shadow.getResultIntent().getParcelableExtra("music");
        assertEquals(start, out.start);
        assertEquals(end, out.end);
        assertEquals(true, out.mCutMusicMode);
    }
}
