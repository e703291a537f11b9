/*
 * Shows that a recording with default parameters asks EncoderFactory for the x264 encoder, whose
 * native library fails to load under Robolectric.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    /**
     * A recording without the hardware encoder uses x264, whose native library is missing here.
     */
    @Test(expected = UnsatisfiedLinkError.class)
    public void softwareEncoderNeedsTheX264Library() {
        // The stream format is filled from VideoRecordParam's defaults, as a recording would fill
        // it.
        VideoRecordParam param = new VideoRecordParam();
        VideoStreamFormat format = new VideoStreamFormat();
        format.width = 540;
        format.height = 960;
        format.frameRate = param.v_fps;
        format.bitRate = param.v_bit_rate;
        format.gopSize = param.gopSize;
        // The test passes only if this call throws UnsatisfiedLinkError, so it also fails if the
        // default useHardwareEncoder selects an encoder that does not need the library.
        EncoderFactory.createVideoEncoder(format, null, param.useHardwareEncoder, null);
    }
}
