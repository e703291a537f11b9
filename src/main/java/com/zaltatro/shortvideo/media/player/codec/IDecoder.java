/*
 * Groups what the edit player calls on any stream decoder. That covers feeding samples, taking
 * decoded FrameInfo objects, rendering or dropping them, and seeking, which returns a FrameInfo
 * and may throw IOException, plus release.
 */
package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.codec.FrameInfo;

import java.io.IOException;

/**
 * One decoded stream of the edit player.
 */
public interface IDecoder {
    boolean queueSampleToCodec(boolean checkTrackIndex);

    FrameInfo dequeueDecodedFrame();

    long getCurrentDecodingPTS();

    boolean isOutputEos();

    void renderFrame();

    void renderFrame(FrameInfo frame);

    void releaseFrame(FrameInfo frame);

    void dismissFrame();

    void dismissFrame(FrameInfo frame);

    FrameInfo seekTo(long timeUs) throws IOException;

    void release();
}
