/*
 * Contract for choosing a recording time limit from a list, by index or directly, and reading the
 * resulting minimum and maximum durations.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

import java.util.List;

public interface RecordTimeLimiter {
    int getMaxDuration();

    List<SvRecordTimeLimit> getTimeLimits();

    void selectIndex(int timeLimitIndex);

    void setTimeLimit(SvRecordTimeLimit svRecordTimeLimit);

    int getSelectedIndex();

    int getMinDuration();
}
