/*
 * Passes each index lookup straight to the wrapped ICodec. A buffer is valid only between
 * dequeuing its index and queuing or releasing it.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import java.nio.ByteBuffer;

/**
 * The input and output buffers of a codec by index.
 */
public class CodecBufferCompatWrapper {
    private final ICodec mCodec;

    public CodecBufferCompatWrapper(ICodec codec) {
        mCodec = codec;
    }

    public ByteBuffer getInputBuffer(int index) {
        return mCodec.getInputBuffer(index);
    }

    public ByteBuffer getOutputBuffer(int index) {
        return mCodec.getOutputBuffer(index);
    }
}
