package com.zaltatro.common.network.statistics;

/**
 * Statistics a retry mode collects for one request.
 */
public class RetryStatistics {
}
