/*
 * Retrofit interface that posts a map of device fields to the device-report endpoint and returns a
 * call whose response wraps a ConfigResponse.
 */
package com.zaltatro.fanxing.push;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.ConfigResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DeviceReportApi {

    /**
     * The header attaches a fixed name pair to every request made through this method.
     */
    @Headers("base_url_name" + ":" + "base_url_for_device_report")
    @POST("/v1/report/device")
    Call<BaseResponse<ConfigResponse>> reportDevice(@Body Map<String, Object> param);

}
