/*
 * Runs a shell command through a new ShellExecutor with a fixed time limit and returns what it
 * printed.
 */
package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.ShellExecutor;

/**
 * 执行shell命令取输出，见ShellExecutor。
 */
public final class ShellUtils {

    /**
     * Each command gets at most 1000 ms before the executor gives up.
     */
    private static final int TIMEOUT_MS = 1000;

    private ShellUtils() {
    }

    /** 命令的标准输出，失败或超时为"" */
    public static String exec(String command) {
        return new ShellExecutor().execute(command, TIMEOUT_MS).getOutput();
    }
}
