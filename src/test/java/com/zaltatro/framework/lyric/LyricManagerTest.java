/*
 * Loads a two-line LRC file from a temporary folder and drives it through two paths into views.
 * LyricManager, used as a singleton, attaches a SingleRowLyricView and updates row, word, offset
 * and change flags as seeks arrive. LyricController keeps a SingleLineLyricView in step when
 * refresh is called. Both must clear the view's lyric data on release. The @After release keeps
 * the singleton from carrying the attached view into the next test.
 */
package com.zaltatro.framework.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric3.SingleLineLyricView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LyricManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path;

    @Before
    public void writeLyric() throws Exception {
        File file = folder.newFile("song.lrc");
        Files.write(file.toPath(), "[00:01.00]你好 world\n[00:03.50]second line\n".getBytes(StandardCharsets.UTF_8));
        path = file.getAbsolutePath();
    }

    @After
    public void releaseManager() {
        // LyricManager.getInstance() is shared across tests, so it is released here even when a
        // test fails before its own release call.
        LyricManager.getInstance().release();
    }

    @Test
    public void previewViewFollowsSeeksOfTheLoadedLyric() {
        LyricManager manager = LyricManager.getInstance();
        SingleRowLyricView view = new SingleRowLyricView(RuntimeEnvironment.getApplication());
        manager.attachLyricView(view);
        LyricLoadResult result = manager.loadLyric(path);
        manager.setLyricData(result.lyricData);

        // 1250 ms into line 0: its second word ("好 ", from 833 ms, 833 ms long) is half sung
        manager.seekTo(1000 + 1250);
        manager.refreshView();
        LyricData data = manager.getLyricData();
        assertEquals(0, data.getRowIndex());
        assertEquals(1, data.getWordIndex());
        // The first seek after setLyricData reports the data as changed, while the later seek to
        // 3600 asserts that it no longer does.
        assertTrue(data.isDataChanged());

        // The view needs a 300 by 80 layout before drawing, and the offset is only read after draw
        // has run.
        view.layout(0, 0, 300, 80);
        view.draw(new Canvas(Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888)));
        // Robolectric measures a text as one unit a character: half of "好 " is still to be sung
        assertEquals(1f, data.getOffsetX(), 0.01f);

        manager.seekTo(3600);
        assertEquals(1, data.getRowIndex());
        assertTrue(data.isRowChanged());
        assertFalse(data.isDataChanged());
        manager.seekTo(1200);
        assertTrue(data.isPositionChanged());

        manager.release();
        // After release the attached view must no longer hold the lyric data.
        assertNull(view.getLyricData());
    }

    @Test
    public void recordViewIsSyncedByTheController() {
        LyricController controller = LyricController.newInstance();
        SingleLineLyricView view = new SingleLineLyricView(RuntimeEnvironment.getApplication(), null);
        // The layout is set before the view is added, so the controller has a sized view when it
        // syncs.
        view.layout(0, 0, 300, 80);
        controller.addLyricView(view);
        controller.setLyricData(controller.loadLyric(path).lyricData);

        controller.setCurrentTime(3600);
        controller.refresh();
        assertEquals(1, view.getCurrentIndex());
        view.draw(new Canvas(Bitmap.createBitmap(300, 80, Bitmap.Config.ARGB_8888)));

        controller.release();
        assertNull(view.getLyricData());
    }
}
