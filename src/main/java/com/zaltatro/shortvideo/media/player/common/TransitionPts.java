/*
 * A mutable result holder that TransitionTimeUtils.unityPtsToPts fills. nextPtsUs starts at -1, so
 * a fresh object already means no transition, and toString prints all three fields.
 */
package com.zaltatro.shortvideo.media.player.common;

/**
 * A place on the joined timeline as the player seeks it: the source (videoIndex), the pts in it,
 * and the pts in the next source when the place lies in their transition (else -1), in µs.
 */
public class TransitionPts {
    public int videoIndex;
    public long currentPtsUs;
    public long nextPtsUs = -1;

    @Override
    public String toString() {
        return "TransitionPts{videoIndex=" + videoIndex + ", currentPtsUs=" + currentPtsUs + ", nextPtsUs=" + nextPtsUs + '}';
    }
}
