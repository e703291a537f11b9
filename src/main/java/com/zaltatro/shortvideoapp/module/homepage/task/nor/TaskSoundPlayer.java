/*
 * A single shared MediaPlayer that plays one URL at a time and runs a bound frame animation
 * alongside the sound. playUrl stops and resets the player before loading asynchronously. The
 * prepared listener, set at creation, starts both playback and the animation.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

/**
 * 音乐播放的简单封装
 */
public class TaskSoundPlayer extends MediaPlayer {
    private static TaskSoundPlayer instance;
    private AnimationDrawable animation;

    /**
     * Creates the instance lazily under a class lock and registers the prepared listener once.
     */
    public static TaskSoundPlayer getInstance() {
        if (instance == null) {
            synchronized (TaskSoundPlayer.class) {
                if (instance == null) {
                    instance = new TaskSoundPlayer();
                    instance.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            instance.start();
                            if (instance.animation != null) instance.animation.start();
                        }
                    });
                }
            }
        }

        return instance;
    }

    public void playUrl(String url) {
        try {
            // stop and reset return the player to the idle state, which setDataSource requires; an
            // exception from any step is caught and printed.
            stop();
            stopAnimation();
            reset();
            setDataSource(url);
            // Returns at once; playback begins later in the prepared listener.
            prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAndReset() {
        try {
            stop();
            stopAnimation();
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindAnimation(AnimationDrawable animation) {
        // Switching to a different animation stops the old one first, so it does not keep running
        // unattached.
        if (animation != this.animation) {
            stopAnimation();
        }
        this.animation = animation;
    }


    public void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
            // Rewinds to the first frame so that a stopped animation shows its resting image.
            animation.selectDrawable(0);
        }
    }
}
