/*
 * Declares a tagged logging sink with five levels: error, debug, info, warning and verbose.
 */
package com.zaltatro.shortvideo.media.effect.log;

/**
 * The logger that MediaEffectLog hands its messages to once registered.
 */
public interface IMediaEffectLog {
    void e(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);
}
