/*
 * Writes LRC text into temporary files and checks what LyricFileLoader.load returns. For valid
 * input it checks rows sorted by start, split words, and row and word timings. For empty,
 * tag-only, malformed or missing input it checks that the result is failed and lyricData is null,
 * along with the reported line, message or detail. The load helper writes UTF-8 so the CJK text
 * reaches the loader as written.
 */
package com.zaltatro.framework.lyric.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LyricFileLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LyricLoadResult load(String content) throws Exception {
        // newFile() with no name gives a distinct file on every call, so several loads within one
        // test don't overwrite each other.
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return new LyricFileLoader().load(file.getAbsolutePath());
    }

    @Test
    public void loadsRowsWordsAndTimesSortedByStart() throws Exception {
        // The rows are given out of order with CRLF endings and after two tag lines, and row 0
        // must still be the 00:01.00 row.
        LyricLoadResult result = load("[ti:Song]\r\n[ar:Singer]\r\n[00:03.50]second line\r\n[00:01.00]你好 world\r\n");

        assertFalse(result.failed);
        LyricData data = result.lyricData;
        assertEquals(2, data.getLyricType());
        assertEquals(2, data.getRows().length);
        // Each CJK character becomes its own word while "world" stays whole, and the space after 好
        // stays attached to that word.
        assertArrayEquals(new String[]{"你", "好 ", "world"}, data.getWords()[0]);
        assertArrayEquals(new String[]{"second ", "line"}, data.getWords()[1]);
        // the last row is given 10 s
        assertArrayEquals(new long[]{1000, 3500, 13500}, data.getRowBeginTimes());
        // Row durations come from the begin times: 3500 - 1000 = 2500 for row 0, and 13500 - 3500
        // = 10000 for the last row.
        assertEquals(2500, data.getRowDurations()[0]);
        assertEquals(10000, data.getRowDurations()[1]);
        // the row's time is spread evenly over its words, closed by the row length
        assertArrayEquals(new long[]{0, 833, 1666, 2500}, data.getWordBeginTimes()[0]);
        // 2500 ms over three words is 833 ms each in integer division, giving starts 0, 833 and
        // 1666, plus a closing entry at 2500 with duration 0.
        assertArrayEquals(new long[]{833, 833, 833, 0}, data.getWordDurations()[0]);
    }

    @Test
    public void emptyOrTagOnlyFileFails() throws Exception {
        LyricLoadResult empty = load("");
        assertTrue(empty.failed);
        // Both a zero-byte file and a file with only tag lines count as failures with no data at
        // all.
        assertNull(empty.lyricData);

        LyricLoadResult tagsOnly = load("[ti:Song]\n[ar:Singer]\n");
        assertTrue(tagsOnly.failed);
        assertNull(tagsOnly.lyricData);
    }

    @Test
    public void malformedTimeTagReportsItsLine() throws Exception {
        LyricLoadResult result = load("[ti:Song]\n[00:01.00]one\n[00:2]two\n");

        assertTrue(result.failed);
        assertNull(result.lyricData);
        // The error line counts from 1 and includes the tag line, so the bad third line is
        // reported as 3.
        assertEquals(3, result.errorLine);
        // The message starts with the raw offending line followed by @.
        assertTrue(result.errorMessage.startsWith("[00:2]two@"));
    }

    @Test
    public void missingFileOrPathFails() {
        LyricLoadResult missing = new LyricFileLoader().load(new File(folder.getRoot(), "none.lrc").getAbsolutePath());
        assertTrue(missing.failed);
        assertEquals("lyric file not exists", missing.errorDetail);

        // An empty path must fail too; only the failed flag is checked for it.
        assertTrue(new LyricFileLoader().load("").failed);
    }
}
