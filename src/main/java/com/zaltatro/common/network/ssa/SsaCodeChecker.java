/*
 * Validates a response's SSA code and supplies headers for the retried request.
 */
package com.zaltatro.common.network.ssa;

import okhttp3.Headers;

public interface SsaCodeChecker {
    public boolean checkCode(String url, String code);

    public Headers getHeaders();
}
