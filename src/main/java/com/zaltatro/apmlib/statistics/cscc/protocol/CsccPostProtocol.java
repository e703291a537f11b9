/*
 * Response shape of the post call; StatisticsSender counts a report as sent only when status
 * equals 1.
 */
package com.zaltatro.apmlib.statistics.cscc.protocol;

/**
 * POST /v2/post of the report server (ApmApi.postToDomain*).
 */
public class CsccPostProtocol {

    /**
     * The server's answer: status 1 when the report was kept.
     */
    public static class CsccPostEntity {
        public int status;
    }
}
