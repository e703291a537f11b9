/*
 * Runs each ffmpeg-backed media job under Robolectric and checks the exact command lines it
 * builds, together with the single callback result it reports. Tests register ffprobe answers per
 * path with probe(), and the jobs read them through ShadowFFmpegCmd. Every command a job runs is
 * appended to ShadowFFmpegCmd.commands, which the tests compare whole or read through last(). The
 * shared callback appends each outcome to outcomes. setUp resets the shadow and pins the default
 * zone, and tearDown restores the zone, so each test sees only its own probes and commands.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.ShadowFFmpegCmd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The ffmpeg commands each process builds from its parameters, run as the app runs them; the
 * native library is replaced by ShadowFFmpegCmd, which records commands and answers ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFFmpegCmd.class, instrumentedPackages = "com.zaltatro.shortvideo.media.base.ffmpeg")
public class FfmpegCommandsTest {
    /**
     * Gives tests real directories where jobs can write their list files and temporary media;
     * JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Outcomes are kept in arrival order and compared as a whole list, so a job that reports twice
     * fails the test just as a wrong result does.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Progress is ignored because no test asserts on it; the other three callbacks each add one
     * word to outcomes.
     */
    private final IProcessCallback callback = new IProcessCallback() {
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
    };

    /**
     * The zone in force before the test, saved so the UTC pin does not leak into other test
     * classes running in the same JVM.
     */
    private TimeZone zone;

    // The processes format times through the default zone; pin one without historic offsets.
    @Before
    public void setUp() {
        // Resetting first means that the command-list assertions and last() see only the commands
        // of the current test.
        ShadowFFmpegCmd.reset();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds one ffprobe-style video stream object with a fixed 30/1 frame rate and the rotation
     * under tags.rotate; for example, video("h264", 1920, 1080, 20.0, 0) describes a 20 s
     * landscape stream with no rotation.
     */
    private static String video(String codec, int w, int h, double duration, int rotate) {
        return "{\"codec_type\":\"video\",\"codec_name\":\"" + codec + "\",\"width\":" + w + ",\"height\":" + h
                + ",\"avg_frame_rate\":\"30/1\",\"duration\":\"" + duration + "\",\"tags\":{\"rotate\":\"" + rotate + "\"}}";
    }

    /**
     * Builds one audio stream object, always 44100 Hz stereo; only the codec and the duration
     * vary.
     */
    private static String audio(String codec, double duration) {
        return "{\"codec_type\":\"audio\",\"codec_name\":\"" + codec + "\",\"duration\":\"" + duration
                + "\",\"sample_rate\":\"44100\",\"channels\":2}";
    }

    /**
     * Joins the given streams into a streams array and adds a format duration. A path that was
     * never registered here is one the jobs cannot probe, and the broken.mp4 tests depend on that.
     */
    private static void probe(String path, double duration, String... streams) {
        ShadowFFmpegCmd.probes.put(path, "{\"streams\":[" + String.join(",", streams) + "],\"format\":{\"duration\":\""
                + duration + "\"}}");
    }

    /**
     * Throws if no command ran, so it is only called after a job is expected to have run at least
     * one command.
     */
    private String last() {
        return ShadowFFmpegCmd.commands.get(ShadowFFmpegCmd.commands.size() - 1);
    }

    @Test
    public void mergeJoinsTheSegmentListByStreamCopy() {
        // A merge needs no probe: the job runs one stream-copy concat over the list file and
        // nothing else.
        VideoMergeApi api = new VideoMergeApi("/rec/list.txt", "/rec/merge.mp4");
        api.setCallback(callback);
        api.execute(false);
        assertEquals(Arrays.asList("ffmpeg -f concat -safe 0 -i \"/rec/list.txt\" -c copy -y \"/rec/merge.mp4\""),
                ShadowFFmpegCmd.commands);
        assertEquals(Arrays.asList("success"), outcomes);
    }

    @Test
    public void importTurnsTrimsCapsSizeAndAddsSilenceWhenTheClipHasNoAudio() {
        // A 1920x1080 clip of 20 s that has a video stream only, which is what makes the job add a
        // silent audio input.
        probe("/dcim/in.mp4", 20.0, video("h264", 1920, 1080, 20.0, 0));
        VideoImportApi api = new VideoImportApi("/dcim/in.mp4", "/rec/merge.mp4");
        // The expected command shows how these values end up: 2000 becomes the seek
        // "00:00:02.000", 5.0 becomes both -t values, and 90 becomes transpose=1 with the size
        // swapped to the portrait 720:1280.
        api.setParams(2000, 5.0f, 90);
        api.setCallback(callback);
        api.execute(false);
        // The silent aevalsrc input comes first and is cut to the same 5.0 s as the clip, so the
        // output has an audio track as long as its video.
        assertEquals("ffmpeg -t 5.0 -f lavfi -i \"aevalsrc=0|0\" -accurate_seek -ss \"00:00:02.000\" -i \"/dcim/in.mp4\" "
                + "-t 5.0 -profile:v high -filter_complex \"transpose=1,scale=720:1280\" -c:a libfdk_aac -vcodec libx264 "
                + "-preset ultrafast -crf 5 -g 0 -y \"/rec/merge.mp4\"", last());
        assertEquals(Arrays.asList("success"), outcomes);
    }

    @Test
    public void importFailsWithoutRunningFfmpegWhenTheFileCannotBeProbed() {
        // broken.mp4 has no probe registered, so the job must fail before it runs any ffmpeg
        // command.
        VideoImportApi api = new VideoImportApi("/dcim/broken.mp4", "/rec/merge.mp4");
        api.setCallback(callback);
        api.execute(false);
        assertTrue(ShadowFFmpegCmd.commands.isEmpty());
        assertEquals(Arrays.asList("failure"), outcomes);
    }

    @Test
    public void audioTranscodeCutsTheRangeWithAMargin() {
        probe("/music/song.mp3", 10.0, audio("mp3", 10.0));
        // The range from 1500 to 4000 ms is 2.5 s, but the command's -t must begin with 2.7. Only
        // that prefix is checked, so the exact size of the margin is free.
        AudioTranscodeApi api = new AudioTranscodeApi("/music/song.mp3", 1500, 4000, "/cache/song.m4a");
        api.setCallback(callback);
        api.execute(false);
        assertTrue(last(), last().startsWith("ffmpeg -ss \"00:00:01.500\" -i \"/music/song.mp3\" -t 2.7"));
        assertTrue(last(), last().endsWith(" -c:a libfdk_aac -vn -y \"/cache/song.m4a\""));
    }

    @Test
    public void audioReplaceLoopsAShortSongUnderTheWholeVideo() throws Exception {
        // The output goes into the temp folder because the job writes its list and concatenated
        // audio next to the output; the expected list and concat paths are derived from that
        // folder.
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        probe("/rec/merge.mp4", 12.0, video("h264", 540, 960, 12.0, 0), audio("aac", 12.0));
        probe("/music/bgm.m4a", 5.0, audio("aac", 5.0));
        // A 5 s song under a 12 s video, starting 1000 ms into the song. The expected -t 15.0 is
        // three lengths of the song, and -shortest stops the output when the video ends.
        AudioReplaceApi api = new AudioReplaceApi("/rec/merge.mp4", "/music/bgm.m4a", 1000, out, true);
        api.setCallback(callback);
        api.execute(false);
        String list = new File(tmp.getRoot(), "audiofilelist.txt").getPath();
        String concat = new File(tmp.getRoot(), "tempconcatAudio.m4a").getPath();
        assertEquals(Arrays.asList(
                "ffmpeg -f concat -safe 0 -i \"" + list + "\" -c copy -y \"" + concat + "\"",
                "ffmpeg -i \"/rec/merge.mp4\" -ss \"00:00:01.000\" -i \"" + concat + "\" -t 15.0 "
                        + "-map 0:v -c:v copy -map 1:a -c:a copy -shortest -y \"" + out + "\""), ShadowFFmpegCmd.commands);
        assertEquals(Arrays.asList("success"), outcomes);
        // After success the list file has to be deleted; the concat file is not checked.
        assertTrue("temp files are removed", !new File(list).exists());
    }

    @Test
    public void audioReplaceOverAVideoThatCannotBeProbedFailsOnceAndRunsNothing() {
        probe("/music/bgm.m4a", 5.0, audio("aac", 5.0));
        // Only the song is probed. The video is not, so the job has to fail once, before it runs
        // either the audio concat or the mux.
        AudioReplaceApi api = new AudioReplaceApi("/rec/broken.mp4", "/music/bgm.m4a", 0, "/rec/out.mp4", true);
        api.setCallback(callback);
        api.execute(false);
        assertTrue(ShadowFFmpegCmd.commands.isEmpty());
        assertEquals(Arrays.asList("failure"), outcomes);
    }

    @Test
    public void audioReplaceWithASongOfNoKnownLengthFailsInsteadOfLoopingForever() throws Exception {
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        probe("/rec/merge.mp4", 12.0, video("h264", 540, 960, 12.0, 0), audio("aac", 12.0));
        // A song with zero duration can never add up to the 12 s video, however many copies are
        // joined.
        probe("/music/bgm.m4a", 0.0, audio("aac", 0.0));
        AudioReplaceApi api = new AudioReplaceApi("/rec/merge.mp4", "/music/bgm.m4a", 0, out, true);
        api.setCallback(callback);
        // The job runs on a daemon thread joined for at most 5 s, so a job that never ends fails
        // the assertion instead of hanging the suite, and the leftover thread cannot keep the JVM
        // alive.
        Thread job = new Thread(() -> api.execute(false));
        job.setDaemon(true);
        job.start();
        job.join(5000);
        assertTrue("the job ends", !job.isAlive());
        assertEquals(Arrays.asList("failure"), outcomes);
    }

    @Test
    public void snapshotSeeksToTheMillisecond() {
        // No callback is set, so only the command is checked: 3500 ms becomes "00:00:03.500", and
        // -t 0.001 with -vframes 1 takes a single frame.
        new VideoSnapshotApi("/rec/merge.mp4", "/rec/cover.jpg", 3500).execute(false);
        assertEquals("ffmpeg -accurate_seek -ss \"00:00:03.500\" -i \"/rec/merge.mp4\" -t 0.001 -f image2 -vframes 1 -y "
                + "\"/rec/cover.jpg\"", last());
    }

    @Test
    public void markerFramesStartAtTheirTimeInAZoneWhoseOffsetChangedSince1970() {
        // Singapore was at +7:30 in 1970 and is at +8:00 now.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        VideoMultiSnapshot job = new VideoMultiSnapshot("/rec/merge.mp4", "/webps/image");
        // The expected command shows how the values are used: 1500 becomes the seek
        // "00:00:01.500", 283 becomes -t 0.283, and 50 becomes fps=1/0.05, which is one frame
        // every 50 ms, numbered through image%d.jpeg.
        job.setParams(1500, 283, 50);
        job.execute(false);
        assertEquals("ffmpeg -accurate_seek -ss \"00:00:01.500\" -t 0.283 -i \"/rec/merge.mp4\" -f image2 "
                + "-vf fps=fps=1/0.05 -y \"/webps/image%d.jpeg\"", last());
    }

    @Test
    public void concatRepeatsTheClipThenCutsToTheTarget() throws Exception {
        // A 4 s clip stretched to a 10 s target needs three copies (12 s), because two would give
        // only 8 s. The second command then cuts the joined file from zero to 10.0 s by stream
        // copy.
        probe("/rec/clip.mp4", 4.0, video("h264", 540, 960, 4.0, 0));
        File out = new File(tmp.getRoot(), "out.mp4");
        VideoConcatAndCut job = new VideoConcatAndCut("/rec/clip.mp4", 10.0, out.getPath());
        job.setCallBack(callback);
        job.execute(false);
        String list = new File(tmp.getRoot(), "videofilelist.txt").getPath();
        String concat = new File(tmp.getRoot(), "videotempconcat.mp4").getPath();
        // The list file that the job writes must hold three lines.
        assertEquals(3, Files.readAllLines(new File(list).toPath()).size());
        assertEquals(Arrays.asList(
                "ffmpeg -f concat -safe 0 -i \"" + list + "\" -c copy -y \"" + concat + "\"",
                "ffmpeg -ss \"00:00:00\" -i \"" + concat + "\" -t 10.0 -c copy -y \"" + out + "\""), ShadowFFmpegCmd.commands);
        assertEquals(Arrays.asList("success"), outcomes);
    }

    @Test
    public void concatThatReachesTheTargetExactlyBecomesTheOutput() throws Exception {
        probe("/rec/clip.mp4", 4.0, video("h264", 540, 960, 4.0, 0));
        // Two copies of the 4 s clip give exactly 8 s, so no cut pass runs. The concat file is
        // created beforehand so that the job has a file to turn into the output, and afterwards
        // out must exist while the concat file is gone.
        File concat = tmp.newFile("videotempconcat.mp4");
        File out = new File(tmp.getRoot(), "out.mp4");
        VideoConcatAndCut job = new VideoConcatAndCut("/rec/clip.mp4", 8.0, out.getPath());
        job.setCallBack(callback);
        job.execute(false);
        assertEquals(1, ShadowFFmpegCmd.commands.size());
        assertTrue(out.exists() && !concat.exists());
        assertEquals(Arrays.asList("success"), outcomes);
    }

    @Test
    public void transcodeScalesAndPadsAndTakesTheVideoAfterTheSilentInput() {
        // A 1080x1920 source is scaled to 540x960 and placed at (90, 160) on a 720x1280 canvas.
        // That centres it, because 90+540+90 = 720 and 160+960+160 = 1280.
        probe("/rec/in.mp4", 6.0, video("h264", 1080, 1920, 6.0, 0));
        TranscodeParams params = new TranscodeParams();
        params.durationS = 3.0;
        params.targetWidth = 540;
        params.targetHeight = 960;
        params.totalWidth = 720;
        params.totalHeight = 1280;
        params.targetX = 90;
        params.targetY = 160;
        VideoTranscode job = new VideoTranscode("/rec/in.mp4", "/rec/out.mp4");
        job.setParams(params);
        // This job is started with execute() and no argument, unlike the others in this test.
        job.execute();
        assertTrue(last(), last().startsWith("ffmpeg -t 3.0 -f lavfi -i \"aevalsrc=0|0\" -accurate_seek -i \"/rec/in.mp4\" -t 3.0"));
        // The filter reads [1:v] because input 0 is the silent aevalsrc source.
        assertTrue(last(), last().contains("\"[1:v] scale=540:960 [v0];[v0] pad=720:1280:90:160:black\""));
    }

    @Test
    public void pictureBecomesAVideoOfTheGivenLength() {
        // Uses the same layout as the transcode test. -loop 1 repeats the still image and -t 3.0
        // ends it, and setdar fixes the aspect ratio before scale and pad.
        TranscodeParams params = new TranscodeParams();
        params.durationS = 3.0;
        params.targetWidth = 540;
        params.targetHeight = 960;
        params.totalWidth = 720;
        params.totalHeight = 1280;
        params.targetX = 90;
        params.targetY = 160;
        SinglePictureToVideo job = new SinglePictureToVideo("/pic/a.jpg", "/rec/a.mp4");
        job.setParams(params);
        job.execute(false);
        assertTrue(last(), last().startsWith("ffmpeg -loop 1 -i \"/pic/a.jpg\" -filter_complex \"[0:v] setdar=540/960 [v0]; "
                + "[v0]scale=540:960 [v1];[v1] pad=720:1280:90:160:black\" -t 3.0 -f lavfi -i \"aevalsrc=0|0\" -r 25 -t 3.0 "));
    }

    @Test
    public void duetPlacesEachVideoOnTheCanvas() {
        // Only a.mp4 is probed, and it has an audio track; b.mp4 is not probed at all.
        probe("/rec/a.mp4", 6.0, video("h264", 540, 960, 6.0, 0), audio("aac", 6.0));
        List<VideoUnion.VideoOverlayInfo> infos = new ArrayList<>();
        // Two 270x480 tiles side by side on a 540x480 canvas: overlay x = i*270 gives 0 for the
        // first tile and 270 for the second.
        for (int i = 0; i < 2; i++) {
            VideoUnion.VideoOverlayInfo info = new VideoUnion.VideoOverlayInfo();
            info.mVideoPath = i == 0 ? "/rec/a.mp4" : "/rec/b.mp4";
            info.mWidth = 270;
            info.mHeight = 480;
            info.mOverlayX = i * 270;
            infos.add(info);
        }
        VideoUnionApi api = new VideoUnionApi(infos, "/rec/duet.mp4", 540, 480);
        api.setCallBack(callback);
        // The duet is started with executeUnion. The expected chain overlays each scaled input in
        // turn onto a black base, ends with the first input through shortest=1, and takes audio
        // from input 0 only if it has any (0:a?).
        api.executeUnion();
        assertEquals("ffmpeg -i \"/rec/a.mp4\" -i \"/rec/b.mp4\" -filter_complex \"color=c=black:s=540x480 [b0];"
                + "[0:v] scale=270:480 [v0];[b0][v0] overlay=0:0:shortest=1 [b1];[1:v] scale=270:480 [v1];"
                + "[b1][v1] overlay=270:0 [b2]\" -map \"[b2]\" -map 0:a? -c:a libfdk_aac -vcodec libx264 -preset ultrafast "
                + "-y \"/rec/duet.mp4\"", last());
        assertEquals(Arrays.asList("success"), outcomes);
    }
}
