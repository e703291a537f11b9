/*
 * Drives MVController through a recording start and a run of camera frames. EncoderFactory is
 * shadowed so the stream format it receives and every encoded timestamp are captured in static
 * fields. setUp clears those fields, because being static they would otherwise carry over between
 * tests.
 */
package com.zaltatro.shortvideo.media.record;

import static org.junit.Assert.assertEquals;

import android.opengl.EGLContext;

import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * How a recording's parameters and speed reach the video encoder. The native recorder's methods do
 * nothing here (instrumented), and the encoder is a recording test double.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordSpeedTest.ShadowEncoderFactory.class, instrumentedPackages = "com.zaltatro.shortvideo.media.record")
public class RecordSpeedTest {
    /**
     * These are static because the shadow's static factory method writes them.
     */
    static VideoStreamFormat format;
    static final List<Long> encoded = new ArrayList<>();

    /**
     * Replaces createVideoEncoder: it keeps the stream format and returns an encoder that ignores
     * the hardware flag and the callbacks, reports ready at once, and records each timestamp
     * passed to encode.
     */
    @Implements(EncoderFactory.class)
    public static class ShadowEncoderFactory {
        @Implementation
        protected static IVideoEncoder createVideoEncoder(VideoStreamFormat streamFormat, IEncoderDataCallback callback,
                                                          boolean useHardwareEncoder, IEncoderListener listener) {
            format = streamFormat;
            return new IVideoEncoder() {
                @Override
                public void create(EGLContext sharedContext) {
                }

                @Override
                public void start() {
                }

                @Override
                public void encode(int textureId, float[] transform, long timestamp, byte[] lyricByte) {
                    encoded.add(timestamp);
                }

                @Override
                public void stop() {
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public long getFormatInfo(byte[] sps, byte[] pps) {
                    return 0;
                }
            };
        }
    }

    @Before
    public void setUp() {
        format = null;
        encoded.clear();
    }

    /**
     * Starts a recording with only the size set, so every other parameter comes from
     * VideoRecordParam's defaults.
     */
    private MVController recording() {
        VideoRecordParam param = new VideoRecordParam();
        param.videoWidth = 540;
        param.videoHeight = 960;
        MVController controller = new MVController();
        controller.startRecordVideo2(param);
        return controller;
    }

    @Test
    public void theRecordParametersBecomeTheStreamFormat() {
        recording();
        assertEquals(540, format.width);
        assertEquals(960, format.height);
        // The frame rate of 30, the bit rate of 30 * 1000 * 1000 = 30000000 and the gop size of 1
        // all come from those defaults.
        assertEquals(30, format.frameRate);
        assertEquals(30 * 1000 * 1000, format.bitRate);
        assertEquals(1, format.gopSize);
    }

    @Test
    public void doubleSpeedEncodesEveryOtherCameraFrame() {
        MVController controller = recording();
        // Camera frames with timestamps 1 to 6 at double speed: only 2, 4 and 6 reach the encoder,
        // which is every other frame starting with the second.
        controller.setPlaySpeed(IRecordConstants.SPEED_DOUBLE);
        for (long t = 1; t <= 6; t++) {
            controller.disponseCameraData(1, new float[16], t);
        }
        assertEquals(List.of(2L, 4L, 6L), encoded);
    }
}
