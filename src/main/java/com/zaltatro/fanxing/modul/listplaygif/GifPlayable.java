/*
 * Minimal contract for anything whose animation can be started and stopped.
 */
package com.zaltatro.fanxing.modul.listplaygif;

public interface GifPlayable {
    void start();

    void stop();

}
