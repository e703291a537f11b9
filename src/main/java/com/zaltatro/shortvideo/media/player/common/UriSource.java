/*
 * Gives the player MediaExtractors for one uri. Each call opens a new extractor, so the video and
 * audio tracks are read and seeked independently. Each returned extractor belongs to the caller,
 * who must release it. setDataSource throws IOException when the uri cannot be opened; no request
 * headers are passed.
 */
package com.zaltatro.shortvideo.media.player.common;

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;

import com.zaltatro.shortvideo.media.player.IMediaSource;

import java.io.IOException;

/**
 * A media at a uri (file or http); video and audio are read by separate extractors.
 */
public class UriSource implements IMediaSource {
    private final Context mContext;
    private final Uri mUri;

    public UriSource(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    @Override
    public MediaExtractor getVideoExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mContext, mUri, null);
        return extractor;
    }

    @Override
    public MediaExtractor getAudioExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mContext, mUri, null);
        return extractor;
    }
}
