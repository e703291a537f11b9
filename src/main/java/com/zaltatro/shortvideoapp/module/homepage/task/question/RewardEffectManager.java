/*
 * Lazily created singleton that owns a SoundPool with three loaded samples and builds coin effects
 * on an EasyMutiAnimView. The play methods rebuild the pool if it is null and then play one
 * sample. playScatterAnimation sends a number of coins from a tapped view to a coin icon.
 * playCircleAnimation sends five coins around a circle near a button and then to the icon. Both
 * animations play the select sample only when the pool already exists.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.AppManager;

import easymutianimview.anim.AnimConfig;
import easymutianimview.anim.AnimFrame;
import easymutianimview.view.EasyMutiAnimView;

import java.util.ArrayList;

public class RewardEffectManager {

    private static RewardEffectManager instance;
    public SoundPool soundPool = null;
    /**
     * Sample ids returned by SoundPool.load and passed to play; selectSoundId is the one used by
     * the dialog and both animations.
     */
    public int selectSoundId;
    private int failSoundId;
    private int rewardSoundId;

    /**
     * Double-checked creation; sounds are loaded once, at the moment the instance is first built.
     */
    public static RewardEffectManager getInstance() {
        if (instance == null) {
            synchronized (RewardEffectManager.class) {
                if (instance == null) {
                    instance = new RewardEffectManager();
                    instance.loadSounds();
                }
            }
        }
        return instance;
    }

    private void loadSounds() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // One stream means at most one of these sounds is heard at a time.
        builder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();
        // Loading uses the application context so the pool does not depend on any activity; the
        // ids come back at once while decoding continues in the background.
        selectSoundId = soundPool.load(AppManager.getApplication(), R.raw.s, 1);
        failSoundId = soundPool.load(AppManager.getApplication(), R.raw.u, 1);
        rewardSoundId = soundPool.load(AppManager.getApplication(), R.raw.t, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    RewardEffectManager.this.soundPool = soundPool;
                }
            }
        });
    }

    public void playFailSound() {
        if (soundPool == null) {
            loadSounds();
        }
        // Full volume on both channels, priority 1, no loop, normal rate.
        soundPool.play(failSoundId, 1, 1, 1, 0, 1);
    }

    public void playSelectSound() {
        if (soundPool == null) {
            loadSounds();
        }
        soundPool.play(selectSoundId, 1, 1, 1, 0, 1);
    }

    public void playRewardSound() {
        if (soundPool == null) {
            loadSounds();
        }
        soundPool.play(rewardSoundId, 1, 1, 1, 0, 1);
    }

    public void playScatterAnimation(EasyMutiAnimView animView, View button, View coinIcon, int count) {
        Rect buttonRect = new Rect();

        // Hit rect is in the button's parent coordinates; only its width is used, to centre the
        // start point.
        button.getHitRect(buttonRect);

        int[] buttonLoc = new int[2];
        button.getLocationOnScreen(buttonLoc);
        int startX = buttonLoc[0];
        int startY = buttonLoc[1];
        coinIcon.getLocationOnScreen(buttonLoc);
        int endX = buttonLoc[0];
        int endY = buttonLoc[1];
        // Screen-space offset from button to icon, e.g. button at (100, 900) and icon at (600,
        // 100) give (500, -800).
        int deltaX = endX - startX;
        int deltaY = endY - startY;


        ArrayList<AnimFrame> frames = new ArrayList<>();
        // 首帧
        AnimFrame startFrame = new AnimFrame();
        // Subtracting the screen offset from the icon's parent-relative position places the start
        // at the button in the icon's coordinates; with icon getX/getY (580, 60) and the deltas
        // above, start is (80 + width/2, 860).
        startFrame.x = coinIcon.getX() - deltaX + buttonRect.width() / 2f;
        startFrame.y = coinIcon.getY() - deltaY;
        frames.add(startFrame);
        // 结束帧
        AnimFrame endFrame = new AnimFrame() {
            @Override
            public void onFrame() {
                // Each onFrame call assigns new random offsets in [0, 1000) on both axes.
                offsetX = (float) (Math.random() * 1000);
                offsetY = (float) (Math.random() * 1000);
            }
        };
        endFrame.x = coinIcon.getX();
        endFrame.y = coinIcon.getY();
        endFrame.duration = 500;
        endFrame.alpha = 1;
        frames.add(endFrame);

        AnimConfig animConfig = new AnimConfig();
        // Coin count equals the amount passed in, which the question screen sets to the question's
        // gold.
        animConfig.count = count;
        animConfig.frames = frames;
        animConfig.setImageRes(R.drawable.xm);

        animView.startAnim(animConfig, 100);

        // Unlike the play methods, this does not rebuild a missing pool; it plays the select
        // sample, not the reward sample.
        if (soundPool != null) {
            soundPool.play(selectSoundId, 1, 1, 1, 0, 1);
        }
    }

    public void playCircleAnimation(EasyMutiAnimView animView, View button, View coinIcon) {
        Path path = new Path();
        Rect buttonRect = new Rect();
        button.getHitRect(buttonRect);

        // 小圆路径
        path.addCircle(buttonRect.centerX(), buttonRect.centerY(), buttonRect.width() * 1.1f, Path.Direction.CW);

        // 绕小圆的路径采样器
        final PathMeasure circleMeasure = new PathMeasure();
        circleMeasure.setPath(path, false);
        final float circleLength = circleMeasure.getLength();
        final float[] pos = new float[2];

        ArrayList<AnimFrame> frames = new ArrayList<>();
        // 首帧，渐变显示
        AnimFrame startFrame = new AnimFrame();
        startFrame.x = buttonRect.centerX();
        startFrame.y = buttonRect.centerY();
        // First 200 ms step at the button centre, fully opaque.
        startFrame.duration = 200;
        startFrame.alpha = 1;
        frames.add(startFrame);
        // 在小圆上移动的帧
        AnimFrame circleFrame = new AnimFrame() {
            int index;

            @Override
            public void onFrame() {
                int packNumSeg = 5;
                int posSeg = 20;
                int startSeg = 3;
                // i cycles 3 to 7, so positions fall at 3/20 to 7/20 of the circumference; index 6
                // gives i = 4, the point 20% of the way round.
                int i = index % packNumSeg + startSeg;// 在圆周第 startSeg 到 startSeg + packNumSeg - 1 个采样点之间循环取位置
                circleMeasure.getPosTan(circleLength / posSeg * i, pos, null);
                x = pos[0];
                y = pos[1];

                index++;
            }
        };
        circleFrame.duration = 300;
        circleFrame.alpha = 1;
        frames.add(circleFrame);
        // The same instance is added twice, so both 300 ms steps share one index counter and keep
        // cycling where the previous step stopped.
        frames.add(circleFrame);
        // 结束帧
        AnimFrame endFrame = new AnimFrame();
        endFrame.x = coinIcon.getX();
        endFrame.y = coinIcon.getY();
        endFrame.duration = 400;
        // Last 400 ms step flies to the icon while fading to transparent.
        endFrame.alpha = 0;
        frames.add(endFrame);

        AnimConfig animConfig = new AnimConfig();
        // Always five coins, unlike the scatter effect, whose count comes from the caller.
        animConfig.count = 5;
        animConfig.frames = frames;
        animConfig.setImageRes(R.drawable.xm);

        animView.startAnim(animConfig, 50);

        if (soundPool != null) {
            soundPool.play(selectSoundId, 1, 1, 1, 0, 1);
        }
    }
}
