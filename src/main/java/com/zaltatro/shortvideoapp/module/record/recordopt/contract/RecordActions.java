/*
 * User actions on the record screen for music picking and cutting, accompaniment, stopping and
 * closing panels, with restorable state.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideo.common.frame.StateRestorable;

public interface RecordActions extends StateRestorable {
    void pickMusic();

    void onStop();

    void switchAccompany();

    void showCutMusic();

    void closePanel();
}
