package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.protocol.CsccGenProtocol;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.Map;

import retrofit2.b.o;
import retrofit2.b.u;
import retrofit2.b_2;

public interface ApmApi {

    /**
     * The header value picks which configured domain the interceptor sends this call to.
     */
    @retrofit2.b.k(a = "base_url_name:domain1")
    @o(a = "/v2/post")
    b_2<CsccPostProtocol.CsccPostEntity> postToDomain1(@u Map<String, Object> urlParams, @retrofit2.b.a_2 okhttp3.b body);

    @retrofit2.b.k(a = "base_url_name:domain3")
    @o(a = "/v2/post")
    b_2<CsccPostProtocol.CsccPostEntity> postToDomain3(@u Map<String, Object> urlParams, @retrofit2.b.a_2 okhttp3.b body);

    @retrofit2.b.k(a = "base_url_name:domain2")
    @o(a = "/v2/post")
    b_2<CsccPostProtocol.CsccPostEntity> postToDomain2(@u Map<String, Object> urlParams, @retrofit2.b.a_2 okhttp3.b body);

    /**
     * No base_url_name header, so this call goes to the Retrofit base URL and gets the platform
     * header.
     */
    @retrofit2.b.f(a = "/v2/gen")
    b_2<CsccGenProtocol.CsccGenEntity> fetchGen(@u Map<String, Object> urlParams);

}
