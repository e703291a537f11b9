package com.zaltatro.shortvideo.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without the native media libraries: the entries report it, and the parts that need them stop
 * with UnsatisfiedLinkError instead of pretending to work.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryMissingTest {

    @Test
    public void entriesReportTheLibrariesMissing() {
        assertFalse(MediaBaseEntry.init(RuntimeEnvironment.getApplication()));
        assertFalse(SVMediaEntry.init(RuntimeEnvironment.getApplication()));
        assertFalse(SVRecordEntry.init(RuntimeEnvironment.getApplication()));
        assertFalse(MediaEffectEntry.init(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aFailedFfmpegRunDoesNotBlockTheNextOne() {
        for (int i = 0; i < 2; i++) {
            try {
                new VideoMergeApi("/rec/list.txt", "/rec/merge.mp4").execute(false);
                fail("ffmpeg ran without its library");
            } catch (UnsatisfiedLinkError expected) {
                // the second run reaches the library too: the command lock was let go
            }
        }
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void theRecorderCannotBeMade() {
        new SvRecordManager();
    }
}
