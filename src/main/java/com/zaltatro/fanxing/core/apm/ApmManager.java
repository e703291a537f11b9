/*
 * Provides a process-wide singleton that forwards every ApmReporter call to ApmStatisticsManager's
 * shared instance. Its only logic of its own is the timestamp substitution in putLong, addLong and
 * updateLong. Every other argument passes through unchanged, including negative times other than
 * the sentinel.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.SystemClock;

public class ApmManager implements ApmReporter {
    private ApmManager() {

    }

    /**
     * Bound when the singleton is constructed, so the statistics manager exists no later than the
     * first call to getInstance here.
     */
    private ApmReporter delegate = ApmStatisticsManager.getInstance();

    private static volatile ApmManager instance;

    /**
     * Double-checked locking on the class, with a volatile instance field, so concurrent first
     * calls still build one manager.
     */
    public static ApmManager getInstance() {
        if (instance == null) {
            synchronized (ApmManager.class) {
                if (instance == null) {
                    instance = new ApmManager();
                }
            }
        }
        return instance;
    }

    // -2 stands for "use the current time"
    @Override
    public void putLong(ApmDataEnum apmData, long startTime) {
        if (-2L == startTime) {
            startTime = SystemClock.elapsedRealtime();
        }
        delegate.putLong(apmData, startTime);
    }

    @Override
    public void addLong(ApmDataEnum apmData, long startTime) {
        // The value reaches ApmStatisticsManager.addLong, which treats it as the end time of an
        // existing bean.
        if (-2L == startTime) {
            startTime = SystemClock.elapsedRealtime();
        }
        delegate.addLong(apmData, startTime);
    }

    @Override
    public void updateLong(ApmDataEnum apmData, long startTime) {
        if (-2L == startTime) {
            startTime = SystemClock.elapsedRealtime();
        }
        delegate.updateLong(apmData, startTime);
    }

    @Override
    public boolean hasValue(ApmDataEnum apmData) {
        return delegate.hasValue(apmData);
    }

    @Override
    public boolean isFlagSet(ApmDataEnum apmData) {
        return delegate.isFlagSet(apmData);
    }

    @Override
    public boolean isTimed(ApmDataEnum apmData) {
        return delegate.isTimed(apmData);
    }

    @Override
    public void putStrings(ApmDataEnum apmData, String paramKey, String paramValue) {
        delegate.putStrings(apmData, paramKey, paramValue);
    }

    @Override
    public void markEnd(ApmDataEnum apmData) {
        delegate.markEnd(apmData);
    }

    @Override
    public void putFlag(ApmDataEnum apmData, boolean status) {
        delegate.putFlag(apmData, status);
    }

    @Override
    public void reportNetQuality(NetQualityEntity netQualityEntity) {
        delegate.reportNetQuality(netQualityEntity);
    }
}
