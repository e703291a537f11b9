// Stand-in for the native SVPlayer engine (see below).
package com.zaltatro.svplayer;

/**
 * Stand-in for the native (ffmpeg) SVPlayer engine, whose libraries are not part of this build:
 * it plays through the platform MediaPlayer like MediaPlayerWrapper. Hardware decoding and the
 * external clock of PlayerParam are left to the platform player.
 */
public class SVPlayer extends MediaPlayerWrapper {
}
