/*
 * Holds one boolean that tasks poll to decide whether to stop; set and interrupt both raise it,
 * and clear lowers it.
 */
package com.zaltatro.shortvideo.common.task;

/**
 * 中断的标注
 */
public class InterruptFlag {
    private boolean interrupted = false;

    public boolean isInterrupted() {
        return interrupted;
    }

    public void interrupt() {
        interrupted = true;
    }

    public void set() {
        interrupt();
    }

    public void clear() {
        interrupted = false;
    }
}
