/*
 * Response type of the gen call; CsccGenEntity declares no fields, so no part of the answer is
 * mapped.
 */
package com.zaltatro.apmlib.statistics.cscc.protocol;

/**
 * GET /v2/gen of the report server (ApmApi.fetchGen).
 */
public class CsccGenProtocol {

    public static class CsccGenEntity {
    }
}
