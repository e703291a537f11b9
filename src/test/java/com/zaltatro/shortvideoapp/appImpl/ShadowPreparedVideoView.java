package com.zaltatro.shortvideoapp.appImpl;

import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The device's video view for the tests (robolectric.properties names it): a device's VideoView
 * opens the file it is given and tells its listener once the video is prepared. Robolectric's
 * never prepares; here the view's player is prepared on the file (Robolectric's MediaPlayer knows an
 * mp4 by Mp4MediaInfo) in the frame after the path is set.
 */
@Implements(VideoView.class)
public class ShadowPreparedVideoView extends ShadowVideoView {
    @RealObject
    private VideoView view;

    @Implementation
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        view.post(() -> {
            MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
            if (listener == null || !path.equals(getVideoPath())) {
                return;
            }
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
            } catch (IOException | RuntimeException e) {
                return;
            }
            listener.onPrepared(player);
        });
    }
}
