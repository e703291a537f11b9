package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideo.common.frame.StateRestorable;

public interface RecordActions extends StateRestorable {
    void onStart();

    void onStop();

    /**
     * The names avoid clashing with Activity's onPause and onResume.
     */
    void onPause2();

    void showCutMusic();

    void onRelease();
}
