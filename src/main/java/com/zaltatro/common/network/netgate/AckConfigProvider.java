/*
 * Static holder for the netgate reporter; getReporter returns null until setReporter runs, and
 * each later set replaces the earlier one.
 */
package com.zaltatro.common.network.netgate;

import com.zaltatro.common.network.NetgateReporter;

/**
 * Holds the reporter that netgate retry modes report failures to; none until one is set.
 */
public class AckConfigProvider {
    /**
     * volatile, so a reporter set on one thread is seen by others.
     */
    private static volatile NetgateReporter reporter;

    public static NetgateReporter getReporter() {
        return reporter;
    }

    public static void setReporter(NetgateReporter netgateReporter) {
        reporter = netgateReporter;
    }
}
