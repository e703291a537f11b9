/*
 * Loads the two-line lyric into a FixLineLyricView and calls syncLyric at chosen times. After each
 * call it reads the current line, highlighted word and highlight percent from the view's
 * LyricStyle. assertHighlight relies on syncLyric updating that style before it returns. The test
 * ends by measuring, laying out and drawing the view, which must not throw.
 */
package com.zaltatro.framework.lyric4;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatro.framework.lyric.loader.LyricFileLoader;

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
public class FixLineLyricViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FixLineLyricView view;

    private void assertHighlight(long time, int line, int word, int percent) {
        view.syncLyric(time);
        // getConfig is read again after every sync, so each assertion sees the style as updated
        // for that time.
        LyricStyle style = view.getConfig();
        assertEquals("line at " + time, line, style.getCurrentLine());
        assertEquals("word at " + time, word, style.getHighlightIndex());
        assertEquals("percent at " + time, percent, style.getHighlightPercent());
    }

    @Test
    public void highlightFollowsTheWordsOfTheLoadedLyric() throws Exception {
        File file = folder.newFile("song.lrc");
        Files.write(file.toPath(), "[00:01.00]你好 world\n[00:03.50]second line\n".getBytes(StandardCharsets.UTF_8));
        view = new FixLineLyricView(RuntimeEnvironment.getApplication(), null);
        view.setLyricData(new LyricFileLoader().load(file.getAbsolutePath()).lyricData);

        // before the first line: the first line, nothing sung
        assertHighlight(500, 0, 0, 0);
        // words of line 0 start at 0, 833 and 1666 ms into it, 833 ms each
        assertHighlight(1000 + 833 + 416, 0, 1, 49);
        assertHighlight(3400, 0, 2, 88);
        assertHighlight(3500, 1, 0, 0);
        // The total count is the number of lyric lines, two here.
        assertEquals(2, view.getConfig().getTotalCount());
        // after the last word it stays fully sung
        assertHighlight(60000, 1, 1, 100);

        // the two-line window draws the current and the next line
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 400, 200);
        view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }
}
