/*
 * Captures an uncaught exception's details once, at construction, and writes them out through
 * toJson. The thread name, the exception's string form and the full printed stack trace are all
 * stored as strings.
 */
package com.zaltatro.datacollect.crash.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * What is kept of an uncaught exception: the thread, the exception and its stack, and when.
 */
public class CrashInfo {
    private final String thread;
    private final String exception;
    private final String stack;
    private final long time;

    public CrashInfo(Thread thread, Throwable throwable) {
        // A null thread is stored as an empty name.
        this.thread = thread == null ? "" : thread.getName();
        // String.valueOf gives the throwable's toString, usually its class name followed by its
        // message.
        this.exception = String.valueOf(throwable);
        StringWriter writer = new StringWriter();
        // printStackTrace also prints causes and suppressed exceptions, so the stack string holds
        // the whole chain.
        throwable.printStackTrace(new PrintWriter(writer));
        this.stack = writer.toString();
        this.time = System.currentTimeMillis();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("thread", thread);
            json.put("exception", exception);
            json.put("stack", stack);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
