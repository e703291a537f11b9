/*
 * Public entry point for CSCC reports, forwarding non-null entities and the mergeTraffic flag to
 * the StatisticsHub singleton.
 */
package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

/**
 * CSCC 埋点对外 API
 */
public class CsccStatistics {
    public static void report(CsccEntity cscc, boolean mergeTraffic) {
        if (cscc != null) {
            StatisticsHub.getInstance().report(cscc, mergeTraffic);
        }
    }
}
