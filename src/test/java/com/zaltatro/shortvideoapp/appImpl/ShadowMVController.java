package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.record.MVController;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's recorder library for the tests (robolectric.properties names it), for what the app
 * asks of it before it records: the class's static start (nothing to set up here) and the format
 * check of a gallery video, read with ffprobe: 1 file not found, 2 no video stream, 3 no audio,
 * 0 fine (the codes the upload list shows).
 */
@Implements(MVController.class)
public class ShadowMVController {
    @Implementation
    protected static void mv_static_init() {
    }

    @Implementation
    protected static int mv_static_checkFormat(String path) {
        if (!new File(path).isFile()) {
            return 1;
        }
        MediaInfo info = Ffprobe.getMediaInfo(path);
        if (info == null || info.v_codec_name == null) {
            return 2;
        }
        return info.audio_codec_name == null ? 3 : 0;
    }
}
