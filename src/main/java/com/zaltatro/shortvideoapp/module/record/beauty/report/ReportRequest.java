/*
 * Sends one device and rendering report to a fixed collection address as a JSON body. The body
 * holds the entity's serialized form plus type, version and platform fields, and any response is
 * ignored.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.report;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest extends HttpProtocol {

    public ReportRequest(Context context) {
        super(context);
    }

    public void send(SvBeautyReportEntity entity) {
        // The full address is passed to request below, so the base URL prefix is switched off
        // first.
        setNeedBaseUrl(false);
        JSONObject jsonObject = new JSONObject();
        try {
            // "data" carries the entity as a JSON string nested inside the outer object, because
            // SvBeautyReportEntity.toString serializes itself with JsonUtils2.
            jsonObject.putOpt("data", entity.toString());
            jsonObject.putOpt("type", 1);
            jsonObject.putOpt("version", RequestSigner.getVersionCode());
            jsonObject.putOpt("platform", RequestSigner.getPlatform());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three callbacks are empty, so success, network errors and failures lead to no
        // further action.
        super.request("http://collect.example/mfx-shortvideo/data/collect", jsonObject, new ResponseCallback() {


            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }
        });
    }
}
