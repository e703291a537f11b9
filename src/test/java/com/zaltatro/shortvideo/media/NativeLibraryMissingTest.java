/*
 * Registers two Robolectric shadows that throw UnsatisfiedLinkError from FFmpegCmd's native
 * command call and from MVController's native setup, so the media code behaves as it would without
 * its native libraries. The tests then check three things: every media entry's init must return
 * false instead of throwing, each VideoMergeApi run must throw, and constructing SvRecordManager
 * must throw.
 */
package com.zaltatro.shortvideo.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.record.MVController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Without the native media libraries: the entries report it, and the parts that need them stop
 * with UnsatisfiedLinkError instead of pretending to work. (The test host otherwise stands in for the
 * ffmpeg library and the recorder's format check; here a device has neither.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeLibraryMissingTest.NoFfmpeg.class, NativeLibraryMissingTest.NoRecorder.class})
public class NativeLibraryMissingTest {

    // This shadow makes every ffmpeg command fail as if its library had not loaded.
    @Implements(FFmpegCmd.class)
    public static class NoFfmpeg {
        @Implementation
        protected static int executeFfmpegCmdNative(String cmdLine) {
            throw new UnsatisfiedLinkError("executeFfmpegCmdNative");
        }
    }

    // MVController's native setup throws the same way, which is what makes the recorder's
    // construction fail.
    @Implements(MVController.class)
    public static class NoRecorder {
        @Implementation
        protected void mv_native_setup() {
            throw new UnsatisfiedLinkError("mv_native_setup");
        }
    }

    @Test
    public void entriesReportTheLibrariesMissing() {
        // Each init must return false here rather than let the error escape, and the test fails if
        // any of them throws.
        assertFalse(MediaBaseEntry.init(RuntimeEnvironment.getApplication()));
        assertFalse(SVMediaEntry.init(RuntimeEnvironment.getApplication()));
        assertFalse(SVRecordEntry.init(RuntimeEnvironment.getApplication()));
        assertFalse(MediaEffectEntry.init(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aFailedFfmpegRunDoesNotBlockTheNextOne() {
        // Two runs are made so that the second one shows a failed run does not keep later commands
        // from reaching the native call.
        for (int i = 0; i < 2; i++) {
            try {
                // Each run must reach executeFfmpegCmdNative and fail there, and getting past this
                // call means no error was raised.
                new VideoMergeApi("/rec/list.txt", "/rec/merge.mp4").execute(false);
                fail("ffmpeg ran without its library");
            } catch (UnsatisfiedLinkError expected) {
                // the second run reaches the library too: the command lock was let go
            }
        }
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void theRecorderCannotBeMade() {
        // Building the manager alone must reach the native setup, because the expected error is
        // the test's only pass condition.
        new SvRecordManager();
    }
}
