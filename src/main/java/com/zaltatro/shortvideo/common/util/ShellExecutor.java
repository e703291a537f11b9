/*
 * Runs a command through sh -c and reads its stdout on a separate thread while waiting up to
 * timeoutMs. It returns the exit code and the trimmed output; a timeout or any exception gives
 * exit code -1.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 执行一条shell命令并读取其输出，超时后结束进程。
 */
public class ShellExecutor {

    public static class Result {
        private final int exitCode;
        private final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        public int getExitCode() {
            return exitCode;
        }

        /** 标准输出，无输出或失败时为"" */
        public String getOutput() {
            return output;
        }
    }

    public Result execute(String command, int timeoutMs) {
        Process process = null;
        try {
            process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(false).start();
            final InputStream in = process.getInputStream();
            final StringBuilder out = new StringBuilder();
            // Stdout is read on its own thread so the pipe keeps draining while waitFor blocks.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    String text = IoUtils.readToString(in);
                    if (text != null) {
                        synchronized (out) {
                            out.append(text);
                        }
                    }
                }
            });
            reader.start();
            boolean finished = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
            if (!finished) {
                // Killing the process closes its stdout, which lets the reader finish.
                process.destroy();
            }
            // Waits at most timeoutMs more for the text; if the reader is still running, the
            // output is whatever was appended, possibly empty. With timeoutMs 0, waitFor returns
            // at once but this join waits until the reader ends.
            reader.join(timeoutMs);
            synchronized (out) {
                return new Result(finished ? process.exitValue() : -1, out.toString().trim());
            }
        } catch (Exception e) {
            return new Result(-1, "");
        } finally {
            if (process != null) {
                // Runs on every path, so no process outlives the call.
                process.destroy();
            }
        }
    }
}
