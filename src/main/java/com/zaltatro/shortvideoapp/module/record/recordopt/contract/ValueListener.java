/*
 * Reports a float change tagged by an int selector and returns the current value.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

public interface ValueListener {
    void onValueChanged(int which, float value);

    float getValue();
}
