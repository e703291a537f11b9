/*
 * DecoderFactory returns either MediacodecVideoDecoder or SoftVideoDecoder behind this interface.
 * An index from dequeueVideoFrame is turned into a FrameInfo by getVideoFrame, and that FrameInfo
 * is handed back through releaseOutputBuffer with a render flag.
 */
package com.zaltatro.shortvideo.media.codec;

import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

/**
 * A video decoder of the transcode: reads packets from the extractor on its own thread and offers
 * decoded frames by index.
 */
public interface IDecoder {
    void init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface surface);

    void start();

    int dequeueVideoFrame();

    FrameInfo getVideoFrame(int index);

    void releaseOutputBuffer(FrameInfo frameInfo, boolean render);

    void flush();

    void stop();

    void release();
}
