/*
 * Walks the edit's source list with a cursor. takePlayInfo opens sources from mNextIndex onward,
 * skips any that fail, and returns the first one that opens; flush moves the cursor back for a
 * seek and release moves it past the end. Video sources get extractors from a UriSource and a
 * VideoDecoder placed at the source's start time. Other sources have their texture loaded
 * synchronously on the player's GL thread and become a PictureDecoder. The caller owns each
 * returned PlayInfo and must release it.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;

import com.zaltatro.shortvideo.media.api.effect.utils.ImageUtil;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;
import com.zaltatro.shortvideo.media.player.IMediaSource;
import com.zaltatro.shortvideo.media.player.common.UriSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Opens the sources of an edit one after another: takePlayInfo gives the next source's extractors
 * and video decoder (a picture or a black background becomes a PictureDecoder on a texture made
 * on the player's GL thread).
 */
public class VideoLoad {
    private static final String TAG = VideoLoad.class.getSimpleName();
    private static final int PICTURE_FRAME_RATE = 30;
    /**
     * Values of SourceInfo.meidaType. Any type that is not video becomes a picture source, and any
     * type that is not MEDIA_TYPE_PICTURE among those gets a black frame.
     */
    private static final int MEDIA_TYPE_VIDEO = 0;
    private static final int MEDIA_TYPE_PICTURE = 1;

    /**
     * What one opened source hands to the player: its list index, the seek start, and for each
     * stream the extractor, the selected track (-1 when none), the format and the first sample
     * time.
     */
    public static class PlayInfo {
        public int mSequenceIndex;
        public long mSeekPositionUs;
        public IDecoder mVideoDecoder;
        public MediaExtractor mVideoExtractor;
        public int mVideoTrackIndex = -1;
        public MediaFormat mVideoFormat;
        public long mVideoMinPTS;
        public MediaExtractor mAudioExtractor;
        public int mAudioTrackIndex = -1;
        public MediaFormat mAudioFormat;
        public long mAudioMinPTS;

        /**
         * Releases the decoder and both extractors and nulls them, so a second call does nothing.
         */
        public void release() {
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
            if (mVideoExtractor != null) {
                mVideoExtractor.release();
                mVideoExtractor = null;
            }
            if (mAudioExtractor != null) {
                mAudioExtractor.release();
                mAudioExtractor = null;
            }
        }
    }

    private final Context mContext;
    private final EditPlayerGLManager mPlayerGLManager;
    private final List<SourceInfo> mSourceInfoList;
    /**
     * Index of the next source takePlayInfo tries, guarded by this object's monitor.
     */
    private int mNextIndex;

    public VideoLoad(Context context, EditPlayerGLManager playerGLManager, List<SourceInfo> sourceInfoList) {
        mContext = context;
        mPlayerGLManager = playerGLManager;
        mSourceInfoList = sourceInfoList;
    }

    /**
     * The next source that opens, or null after the last.
     */
    public synchronized PlayInfo takePlayInfo() {
        // A null list gives null at once. The cursor moves past a source before it is opened, so a
        // source that fails is not retried unless flush moves the cursor back.
        while (mSourceInfoList != null && mNextIndex < mSourceInfoList.size()) {
            int index = mNextIndex++;
            PlayInfo playInfo = openSource(index);
            if (playInfo != null) {
                return playInfo;
            }
        }
        return null;
    }

    /**
     * The next takePlayInfo starts again at index.
     */
    public synchronized void flush(int index) {
        mNextIndex = index;
    }

    public synchronized void release() {
        // Moving the cursor past the last source makes takePlayInfo return null. Nothing already
        // opened is released here.
        mNextIndex = mSourceInfoList == null ? 0 : mSourceInfoList.size();
    }

    public void releaseTexture(final TextureInfo textureInfo) {
        // The texture is deleted on the player's GL thread, and this call blocks until that is
        // done.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                OpenGlUtils.deleteTexture(textureInfo.mTextureID);
            }
        });
    }

    private PlayInfo openSource(int index) {
        SourceInfo source = mSourceInfoList.get(index);
        try {
            if (source.meidaType == MEDIA_TYPE_VIDEO) {
                // Seconds to µs: 1.5 s becomes 1,500,000 µs.
                long startUs = (long) (source.mStartTimeS * 1000 * 1000);
                PlayInfo playInfo = createPlayInfo(new UriSource(mContext, Uri.parse(source.mSourcePath)), startUs);
                // A source without a video track is dropped, and its audio extractor is released
                // along with it.
                if (playInfo == null || playInfo.mVideoTrackIndex == -1) {
                    if (playInfo != null) {
                        playInfo.release();
                    }
                    return null;
                }
                playInfo.mSequenceIndex = index;
                // The decoder is given the PlayInfo's video extractor and track.
                playInfo.mVideoDecoder = new VideoDecoder(playInfo.mVideoExtractor, playInfo.mVideoTrackIndex, mPlayerGLManager, index);
                // The audio extractor was already seeked inside createPlayInfo. The video side
                // moves through the decoder's seekTo.
                if (startUs > 0) {
                    playInfo.mVideoDecoder.seekTo(startUs);
                }
                return playInfo;
            }
            TextureInfo texture = loadTexture(source);
            // An id of 0 or less counts as a failed load, and the source is skipped.
            if (texture.mTextureID <= 0) {
                return null;
            }
            PlayInfo playInfo = new PlayInfo();
            playInfo.mSequenceIndex = index;
            // Picture sources have no extractors, and their length comes from mDurationS.
            playInfo.mVideoDecoder = new PictureDecoder(texture, mPlayerGLManager, (float) source.mDurationS, this, index, PICTURE_FRAME_RATE);
            return playInfo;
        } catch (IOException | RuntimeException e) {
            // Any IOException or runtime failure skips just this source with a log, so the
            // remaining sources still load.
            SVLog.e(TAG, "open source " + index + " error:" + e.getMessage());
            return null;
        }
    }

    // A picture's texture (upright sizes), or a black frame for a background, made on the GL thread.
    private TextureInfo loadTexture(final SourceInfo source) {
        final TextureInfo texture = new TextureInfo();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (source.meidaType == MEDIA_TYPE_PICTURE) {
                    // The EXIF orientation is read first so the width and height swap below can
                    // use it.
                    texture.mRotateAngle = ImageUtil.getExifOrientation(source.mSourcePath);
                    OpenGlUtils.loadTexture(source.mSourcePath, texture, 720, 1280);
                    // A quarter turn swaps width and height so the stored sizes are upright: a
                    // 1280×720 load turned 90 is stored as 720×1280.
                    if (texture.mRotateAngle == 90 || texture.mRotateAngle == 270) {
                        int width = texture.mTextureWidth;
                        texture.mTextureWidth = texture.mTextureHeight;
                        texture.mTextureHeight = width;
                    }
                } else {
                    // A 540×960 opaque black bitmap, recycled once it has been uploaded.
                    Bitmap black = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
                    black.eraseColor(Color.BLACK);
                    OpenGlUtils.loadTexture(black, texture);
                    black.recycle();
                }
            }
        });
        return texture;
    }

    private void runOnGLThread(Runnable runnable) {
        EditPlayerGLManager.PlayerGLThread thread = mPlayerGLManager.getPlayerGLThread();
        // Without a running GL thread the task is skipped and the call returns at once, leaving
        // the texture unloaded.
        if (thread == null || thread.getLooper() == null) {
            return;
        }
        // The latch makes the call synchronous, and the finally counts it down even if the task
        // throws. Calling this from the GL thread itself would wait forever, because the posted
        // task could never run.
        final CountDownLatch done = new CountDownLatch(1);
        final Runnable task = runnable;
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early with the flag restored, and the task may still run
            // later.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The video and audio tracks of a media, each with its own extractor, placed at
     * seekPositionUs; null when the media can't be opened.
     */
    public static PlayInfo createPlayInfo(IMediaSource mediaSource, long seekPositionUs) {
        PlayInfo playInfo = new PlayInfo();
        playInfo.mSeekPositionUs = seekPositionUs;
        try {
            MediaExtractor videoExtractor = mediaSource.getVideoExtractor();
            // Selects the first video track on this extractor. If there is none, the extractor is
            // released right here.
            playInfo.mVideoTrackIndex = selectTrack(videoExtractor, "video/");
            if (playInfo.mVideoTrackIndex != -1) {
                playInfo.mVideoExtractor = videoExtractor;
                playInfo.mVideoFormat = videoExtractor.getTrackFormat(playInfo.mVideoTrackIndex);
                // The sample time before any seek is taken as the stream's minimum pts, and
                // getSampleTime's -1 (no sample) becomes 0.
                playInfo.mVideoMinPTS = Math.max(0, videoExtractor.getSampleTime());
            } else {
                videoExtractor.release();
            }
            MediaExtractor audioExtractor = mediaSource.getAudioExtractor();
            playInfo.mAudioTrackIndex = selectTrack(audioExtractor, "audio/");
            if (playInfo.mAudioTrackIndex != -1) {
                playInfo.mAudioExtractor = audioExtractor;
                playInfo.mAudioFormat = audioExtractor.getTrackFormat(playInfo.mAudioTrackIndex);
                playInfo.mAudioMinPTS = Math.max(0, audioExtractor.getSampleTime());
                // Only audio is seeked here, to the sync sample at or before the position. Video
                // is seeked later through its decoder.
                if (seekPositionUs > 0) {
                    audioExtractor.seekTo(seekPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
            } else {
                audioExtractor.release();
            }
        } catch (IOException e) {
            // An IOException from either source releases whatever the PlayInfo holds so far, and
            // the method returns null.
            SVLog.e(TAG, "createPlayInfo error:" + e.getMessage());
            playInfo.release();
            return null;
        }
        // When neither track is found, both extractors have already been released above.
        if (playInfo.mVideoTrackIndex == -1 && playInfo.mAudioTrackIndex == -1) {
            return null;
        }
        return playInfo;
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Takes the first track whose mime starts with the prefix, for example "video/avc" for
        // "video/". Tracks with no mime are passed over.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }
}
