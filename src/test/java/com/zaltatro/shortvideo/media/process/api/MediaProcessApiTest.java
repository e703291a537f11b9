/*
 * Builds a MediaProcessApi for one 5 s source and checks its two failure paths. A source file that
 * does not exist fails inside init, before anything starts. An empty file that exists fails only
 * after start, off the test thread, so the test polls for it.
 */
package com.zaltatro.shortvideo.media.process.api;

import static org.junit.Assert.assertEquals;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The publish transcode as the upload builds it: a source file that is gone fails it at once,
 * and one that is no video fails it when it starts (its extractor can't read it).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaProcessApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The list is synchronized because the failure after start is reported from another thread
     * while the test thread polls the list.
     */
    private final List<String> outcomes = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds one source of 5 s with the given path and the output /rec/publish.mp4, with a
     * callback that records each outcome.
     */
    private MediaProcessApi api(String sourcePath) {
        SourceInfo info = new SourceInfo();
        info.mSourcePath = sourcePath;
        info.mDurationS = 5;
        MediaProcessApi api = new MediaProcessApi(true, Collections.singletonList(info), "/rec/publish.mp4");
        api.setCallback(new IProcessCallback() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFailure() {
                outcomes.add("failure");
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onProgress(int value) {
            }
        });
        return api;
    }

    /**
     * The target size for the publish transcode is 720x1280; all other fields keep their defaults.
     */
    private static VideoProcessParam size720p() {
        VideoProcessParam param = new VideoProcessParam();
        param.targetVideoWidth = 720;
        param.targetVideoHeight = 1280;
        return param;
    }

    @Test
    public void aMissingSourceFailsTheTranscode() {
        // Only init is called; the failure must already be reported by then.
        api("/rec/gone.mp4").init(new TranscodingEffectParam(), size720p(), new AudioProcessParam());
        assertEquals(Collections.singletonList("failure"), outcomes);
    }

    @Test
    public void aSourceThatIsNoVideoFailsTheTranscodeOnStart() throws Exception {
        // newFile creates an empty file, so the path exists but holds no video.
        MediaProcessApi api = api(tmp.newFile("merge.mp4").getPath());
        api.init(new TranscodingEffectParam(), size720p(), new AudioProcessParam());
        api.start();
        // Polls up to 100 times at 50 ms (5 s) for the asynchronous failure, stopping as soon as
        // any outcome arrives.
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("failure"), outcomes);
    }
}
