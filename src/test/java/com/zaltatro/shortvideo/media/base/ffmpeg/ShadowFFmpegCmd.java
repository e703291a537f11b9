/*
 * Robolectric shadow of FFmpegCmd's native calls. Each ffmpeg command line is appended to a static
 * list and answered with a configurable result. ffprobe answers come from a static map keyed by
 * path. All three fields are static and shared by every test that uses the shadow, so reset has to
 * run between tests.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the native ffmpeg library behind FFmpegCmd: it records each ffmpeg command
 * line and answers ffprobe with the JSON a test set for the probed path.
 */
@Implements(FFmpegCmd.class)
public class ShadowFFmpegCmd {
    public static final List<String> commands = new ArrayList<>();
    public static final Map<String, String> probes = new HashMap<>();
    /**
     * This value is returned by every ffmpeg call until a test changes it, and it starts at 0.
     */
    public static int result = 0;

    /**
     * reset clears the recorded commands and probe answers and restores the result to 0, so
     * nothing carries over from one test to the next.
     */
    public static void reset() {
        commands.clear();
        probes.clear();
        result = 0;
    }

    @Implementation
    protected static int executeFfmpegCmdNative(String cmdLine) {
        commands.add(cmdLine);
        return result;
    }

    @Implementation
    protected static String executeFfprobeCmdNative(String cmdLine) {
        // A key matches only when the command line ends with that path in double quotes. So a key
        // "a.mp4" does not match a command ending in "/x/a.mp4", and the key has to be the full
        // path as quoted.
        for (Map.Entry<String, String> probe : probes.entrySet()) {
            if (cmdLine.endsWith("\"" + probe.getKey() + "\"")) {
                return probe.getValue();
            }
        }
        // An ffprobe call for a path with no entry gets null.
        return null;
    }

    /**
     * Cancelling does nothing, because no command is ever left running.
     */
    @Implementation
    protected static void cancelFfmpegCmdNative() {
    }
}
