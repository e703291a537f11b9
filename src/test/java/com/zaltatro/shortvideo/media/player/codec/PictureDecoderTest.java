/*
 * A PictureDecoder for a still image hands out FrameInfo objects from a pool. The test takes
 * frames and dismisses them in an order where a frame returned to the pool twice would be handed
 * out again while it is still held.
 */
package com.zaltatro.shortvideo.media.player.codec;

import static org.junit.Assert.assertNotSame;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A picture in the edit player: its frames come from a pool and go back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDecoderTest {

    @Test
    public void dismissedFramesGoBackToThePoolOnce() {
        PictureDecoder decoder = new PictureDecoder(new TextureInfo(), null, 10f, null, 0, 25);
        decoder.dismissFrame(decoder.dequeueDecodedFrame());
        // Taken after the first dismiss and never dismissed, so this frame stays in use until the
        // end of the test.
        FrameInfo shown = decoder.dequeueDecodedFrame();
        decoder.dismissFrame(decoder.dequeueDecodedFrame());
        // The pool must not return the frame that is still held.
        assertNotSame(shown, decoder.dequeueDecodedFrame());
    }
}
