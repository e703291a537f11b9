package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.shortvideo.media.process.Transcode;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The media library's native transcoder for the tests (robolectric.properties names it). On the
 * device it encodes the frames the effect engine draws and the section's audio; that engine (GL)
 * is not here, so this one writes the output from the section's source (the file of the extractor
 * it is given, from its start to its end time) with the host's ffmpeg: the video scaled into the
 * target size (black bars where the shape differs), the source's audio mixed with the
 * accompaniment when one is named (its volume levels and sound effects are not applied), H.264
 * and AAC, the comment as the file's comment. No effect is drawn and the frames the app writes are
 * not used. It reports the encoded time as progress, then success (the audio done), failure or
 * cancel through the callback object the app gave it; release waits for the file.
 */
@Implements(Transcode.class)
public class ShadowTranscode {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Job> jobs = new ConcurrentHashMap<>();

    private static class Job {
        VideoProcessParam video;
        AudioProcessParam audio;
        String output;
        Object callback;
        String source;
        long startMs;
        long endMs;
        Thread thread;
        volatile Process process;
        volatile boolean cancelled;
    }

    @Implementation
    protected long createTranscode(VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam,
                                   String outputPath,
                                   @ClassName("com.zaltatro.shortvideo.media.process.NativeTranscodeCallback") Object callback) {
        Job job = new Job();
        job.video = videoProcessParam;
        job.audio = audioProcessParam;
        job.output = outputPath;
        job.callback = callback;
        long handle = handles.incrementAndGet();
        jobs.put(handle, job);
        return handle;
    }

    @Implementation
    protected void setExtractor(long transcode, long extractor, long startTimeMs, long endTimeMs) {
        Job job = jobs.get(transcode);
        if (job != null) {
            job.source = ShadowFfmpegExtractor.path(extractor);
            job.startMs = startTimeMs;
            job.endMs = endTimeMs;
        }
    }

    @Implementation
    protected void startTranscode(long transcode) {
        Job job = jobs.get(transcode);
        if (job == null) {
            return;
        }
        job.thread = new Thread(() -> {
            boolean ok = false;
            try {
                job.process = new ProcessBuilder(command(job)).redirectErrorStream(true).start();
                try (BufferedReader out = new BufferedReader(new InputStreamReader(job.process.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) {
                        if (line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
                            callback(job, "onProgress", Long.parseLong(line.substring(12)) / 1000);
                        } else if (!line.contains("=")) {
                            System.err.println("ffmpeg: " + line);
                        }
                    }
                }
                ok = job.process.waitFor() == 0;
            } catch (IOException | InterruptedException | IllegalStateException e) {
                ok = false;
            }
            callback(job, job.cancelled ? "onCancel" : ok ? "onSuccess" : "onFail", null);
        }, "Transcode");
        job.thread.start();
    }

    private static List<String> command(Job job) {
        if (job.source == null || job.video.targetVideoWidth <= 0 || job.video.targetVideoHeight <= 0) {
            throw new IllegalStateException("no source or size");
        }
        int w = job.video.targetVideoWidth;
        int h = job.video.targetVideoHeight;
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error", "-progress", "pipe:1"));
        if (job.startMs > 0) {
            args.addAll(Arrays.asList("-ss", job.startMs / 1000.0 + ""));
        }
        if (job.endMs > job.startMs) {
            args.addAll(Arrays.asList("-t", (job.endMs - job.startMs) / 1000.0 + ""));
        }
        args.addAll(Arrays.asList("-i", job.source));
        String accompany = job.audio == null ? null : job.audio.accompanyPCMPath;
        boolean mix = accompany != null && new File(accompany).isFile();
        if (mix) {
            args.addAll(Arrays.asList("-i", accompany));
        }
        args.addAll(Arrays.asList("-map", "0:v:0", "-vf",
                "scale=" + w + ":" + h + ":force_original_aspect_ratio=decrease,pad=" + w + ":" + h + ":(ow-iw)/2:(oh-ih)/2,setsar=1"));
        if (mix) {
            args.addAll(Arrays.asList("-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "[a]"));
        } else {
            args.addAll(Arrays.asList("-map", "0:a:0?"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", "-metadata", "comment=" + (job.video.comment == null ? "" : job.video.comment), job.output));
        return args;
    }

    private static void callback(Job job, String name, Long value) {
        if (value == null) {
            ReflectionHelpers.callInstanceMethod(job.callback, name);
        } else {
            ReflectionHelpers.callInstanceMethod(job.callback, name, ReflectionHelpers.ClassParameter.from(long.class, value));
        }
    }

    @Implementation
    protected void writeVideo(long transcode, byte[] videoData, long presentationTimeMs, int srcWidth, int srcHeight) {
    }

    @Implementation
    protected void cancelTranscode(long transcode) {
        Job job = jobs.get(transcode);
        if (job == null) {
            return;
        }
        job.cancelled = true;
        if (job.process != null) {
            job.process.destroy();
        } else if (job.thread == null) {
            callback(job, "onCancel", null);
        }
    }

    @Implementation
    protected void releaseTranscode(long transcode) {
        Job job = jobs.remove(transcode);
        if (job != null && job.thread != null) {
            try {
                job.thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
