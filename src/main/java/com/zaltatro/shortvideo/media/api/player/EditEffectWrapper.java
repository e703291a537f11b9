/*
 * Holds the edit screen's effect settings and forwards them to an EditPlayerGLManager once one
 * exists. Each setter records its values and, if the manager is already set, applies them at once;
 * init stores the manager and replays whatever was recorded, in the order time effect, filter,
 * picture parameter. All state changes are synchronized, so a setter racing with init is either
 * replayed by init or applied directly, never lost. Only the latest value of each setting is kept.
 */
package com.zaltatro.shortvideo.media.api.player;

import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;

import java.util.List;

/**
 * The edit screen's effect controls (time effect, filter, picture mode). Settings made before the
 * player's GL manager exists are kept and applied when init hands it over; the video's length and
 * sources are kept as the edit screen last gave them.
 */
public class EditEffectWrapper {
    private EditPlayerGLManager mPlayerGLManager;
    /**
     * -1 is only the starting value; mTimeEffectSet, not this number, decides whether init replays
     * it.
     */
    private int mTimeEffect = -1;
    /**
     * Separate flag so that any effect type, including -1, can be replayed once explicitly set.
     */
    private boolean mTimeEffectSet;
    private String mFilterPath1;
    private float mFilterStrength1;
    private String mFilterPath2;
    private float mFilterStrength2;
    private float mFilterAlpha;
    /**
     * Marks that the five filter fields hold a real call; without it init would push empty paths
     * and zero strengths.
     */
    private boolean mFilterSet;
    private PictureParamNode mPictureParam;
    private int mVideoDurationMs;
    private List<SourceInfo> mVideoSourceInfoList;

    /**
     * May be called before or after the setters; calling it again with another manager replays the
     * recorded settings onto that one.
     */
    public synchronized void init(EditPlayerGLManager playerGLManager) {
        mPlayerGLManager = playerGLManager;
        if (mTimeEffectSet) {
            mPlayerGLManager.setEffectType(mTimeEffect);
        }
        if (mFilterSet) {
            mPlayerGLManager.filterSwitch(mFilterPath1, mFilterStrength1, mFilterPath2, mFilterStrength2, mFilterAlpha);
        }
        // A null picture parameter means none was set, so nothing is pushed.
        if (mPictureParam != null) {
            mPlayerGLManager.setPictureParam(mPictureParam);
        }
    }

    public synchronized void setTimeEffect(int effectType) {
        mTimeEffect = effectType;
        mTimeEffectSet = true;
        if (mPlayerGLManager != null) {
            mPlayerGLManager.setEffectType(effectType);
        }
    }

    public synchronized void filterSwitch(String path1, float strength1, String path2, float strength2, float alpha) {
        mFilterPath1 = path1;
        mFilterStrength1 = strength1;
        mFilterPath2 = path2;
        mFilterStrength2 = strength2;
        mFilterAlpha = alpha;
        mFilterSet = true;
        if (mPlayerGLManager != null) {
            mPlayerGLManager.filterSwitch(path1, strength1, path2, strength2, alpha);
        }
    }

    /**
     * One filter at the given strength, with no blend to a second one.
     */
    public void filterSetOnlyOne(String path, float strength) {
        // Both filter slots get the same path and strength, so whatever weight alpha gives each
        // slot the result is that one filter; not synchronized itself, but filterSwitch is.
        filterSwitch(path, strength, path, strength, 1.0f);
    }

    public synchronized void setPictureParam(PictureParamNode param) {
        mPictureParam = param;
        if (mPlayerGLManager != null) {
            mPlayerGLManager.setPictureParam(param);
        }
    }

    /**
     * Only stored; nothing in this class passes it to the GL manager.
     */
    public synchronized void setVideoDuration(int durationMs) {
        mVideoDurationMs = durationMs;
    }

    /**
     * The list reference is kept as given, not copied.
     */
    public synchronized void setVideoSourceInfoList(List<SourceInfo> sourceInfoList) {
        mVideoSourceInfoList = sourceInfoList;
    }
}
