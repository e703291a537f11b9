/*
 * Builds a GET request for the recording entrance data, sending the device model, app version,
 * platform and CPU details as parameters. The response goes to the caller's ResponseCallback.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.protocol;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.RequestSigner;
import com.zaltatro.shortvideo.common.helper.DeviceInfoHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄入口
 */
public class EntranceRequest extends HttpProtocol {

    public EntranceRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.videoRecordEntry;
    }

    /**
     * 加载服务端下发的入口数据
     */
    public void requestEntrance(ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("model", Build.MODEL);
            params.putOpt("version", RequestSigner.getVersionCode());
            params.putOpt("platform", RequestSigner.getPlatform());
            // The cpu value joins the hardware and board strings with no separator.
            params.putOpt("cpu", android.os.Build.HARDWARE + android.os.Build.BOARD);

            // cpuinfo is added only when the device helper returns a non-empty value.
            String cpu = DeviceInfoHelper.getInstance().getInfo("cpu_info");
            if (!TextUtils.isEmpty(cpu)) {
                params.putOpt("cpuinfo", cpu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setNeedBaseUrl(false);

        String requestUrl = "http://entry.example/mfx-shortvideo/record/meiti/entry";
        // requestGet reports the result through callback, as EntranceManager's onSuccess and
        // onFail.
        super.requestGet(requestUrl, params, callback);
    }
}
