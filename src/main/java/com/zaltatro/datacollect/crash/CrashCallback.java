package com.zaltatro.datacollect.crash;

/**
 * Told by the native crash catcher (JniGlobal) about a native crash.
 */
public interface CrashCallback {
}
