/*
 * Immutable result of one share attempt carrying a status code, a channel type and an optional
 * message; the shorter constructors set type to 0 and message to null.
 */
package com.zaltatro.fanxing.core.common.share;

/**
 * The outcome of a share: status 0 done (type tells the channel), 1 failed, 2 cancelled, 3 the
 * channel's app is missing; message explains a failure.
 */
public class ShareEvent {
    public final int status;
    public final int type;
    public final String message;

    public ShareEvent(int status) {
        this(status, 0, null);
    }

    public ShareEvent(int status, String message) {
        this(status, 0, message);
    }

    public ShareEvent(int status, int type, String message) {
        this.status = status;
        this.type = type;
        this.message = message;
    }
}
