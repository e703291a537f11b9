/*
 * Creates the human-action detection handle for a PreviewRender while holding the render's
 * mHumanActionHandleLock, so the license check and handle creation run as one step. It stores the
 * online-license flag in STLicenseUtils, checks the license file against the render's context, and
 * then creates the native instance from the model path and the render's create config. The
 * render's success flag is set only when both the license check and creation pass, and the result
 * is logged either way.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.detect.utils.STLicenseUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

class HumanActionInitRunnable implements Runnable {
    final PreviewRender mRender;
    final boolean isOnlineLinsens;
    final String licensePath;
    final String modlePath;

    HumanActionInitRunnable(PreviewRender previewrender, boolean isOnlineLinsens, String licensePath, String modlePath) {
        mRender = previewrender;
        this.isOnlineLinsens = isOnlineLinsens;
        this.licensePath = licensePath;
        this.modlePath = modlePath;
    }

    @Override
    public void run() {
        synchronized (mRender.mHumanActionHandleLock)
        {
            // The flag is static state in STLicenseUtils, written before checkLicense runs.
            STLicenseUtils.mIsOnlineLinsense = isOnlineLinsens;
            boolean licenseChecked = STLicenseUtils.checkLicense(mRender.mContext, licensePath);
            // Without a native object no handle is created, the success flag keeps its previous
            // value, and nothing is logged, although the license check above has already run.
            if (mRender.mSTMobileHumanActionNative == null) {
                return;
            }
            int modelCheck = mRender.mSTMobileHumanActionNative.createInstance(modlePath, mRender.mHumanActionCreateConfig);
            // Creation counts as successful only when createInstance returns 0.
            if (licenseChecked && modelCheck == 0)
            {
                mRender.mIsCreateHumanActionHandleSucceeded = true;
            }
            SVLog.i(mRender.TAG, (new StringBuilder()).
                    append("initHumanAction licenseChecked=").
                    append(licenseChecked).
                    append(" modelCheck=").
                    append(modelCheck).
                    append(" mIsCreateHumanActionHandleSucceeded=").append(mRender.mIsCreateHumanActionHandleSucceeded).toString());
            return;
        }
    }
}
