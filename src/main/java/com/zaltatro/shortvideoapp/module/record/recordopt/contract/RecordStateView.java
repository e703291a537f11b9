/*
 * Takes the record screen's state as an int, and can save and restore state.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideo.common.frame.StateRestorable;

public interface RecordStateView extends StateRestorable {
    void setState(int state);
}
