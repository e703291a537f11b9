package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's ffmpeg library for the tests (robolectric.properties names it): the app's native
 * library runs an ffmpeg or ffprobe command line in-process; here the same command line runs in the
 * host's ffmpeg and ffprobe programs (Debian's ffmpeg package). It sends no progress events. The
 * app's library carries the Fraunhofer AAC encoder, which Debian's build lacks: its own aac encoder
 * stands in for it.
 */
@Implements(FFmpegCmd.class)
public class ShadowFfmpegLibrary {
    private static Process running;

    @Implementation
    protected static int executeFfmpegCmdNative(String cmdLine) {
        try {
            List<String> args = split(cmdLine);
            args.add(1, "-nostdin");
            args.replaceAll(arg -> arg.equals("libfdk_aac") ? "aac" : arg);
            Process process = start(args);
            String output = read(process.getInputStream());
            int exit = process.waitFor();
            if (exit != 0) {
                System.err.println("ffmpeg exit " + exit + ": " + output);
            }
            return exit;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    @Implementation
    protected static String executeFfprobeCmdNative(String cmdLine) {
        try {
            Process process = start(split(cmdLine));
            String output = read(process.getInputStream());
            return process.waitFor() == 0 ? output : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    @Implementation
    protected static void cancelFfmpegCmdNative() {
        Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    private static Process start(List<String> args) throws IOException {
        Process process = new ProcessBuilder(args).redirectErrorStream(args.get(0).equals("ffmpeg")).start();
        running = process;
        return process;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    // The library's own splitting: words by spaces, a double-quoted word kept whole.
    private static List<String> split(String cmdLine) {
        List<String> args = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : cmdLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                word = word == null ? new StringBuilder() : word;
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    args.add(word.toString());
                }
                word = null;
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }
        if (word != null) {
            args.add(word.toString());
        }
        return args;
    }
}
