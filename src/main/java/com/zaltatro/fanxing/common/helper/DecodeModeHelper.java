/*
 * Caches a server-chosen decode flag in static state: requestDecodeMode starts a fetch, and
 * isDecodeMode reports the cached value, which stays true until a successful response says
 * otherwise.
 */
package com.zaltatro.fanxing.common.helper;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.decode.DecodeModeProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeModeHelper {

    private static boolean decodeMode = true;
    /**
     * Set only after a parsable response, so failures or network errors leave it false and the
     * next call fetches again.
     */
    private static boolean decodeModeLoaded;

    public static void requestDecodeMode() {
        if (decodeModeLoaded)
            return;
        new DecodeModeProtocol(AppManager.getApplication()).fetchDecodeMode(new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String o) {
                try {
                    final JSONObject json = new JSONObject(o);
                    final int type = json.optInt("decodeMode", 0);
                    // Only a decodeMode of 2 keeps the flag true; a missing key reads as 0 and
                    // turns it off.
                    decodeMode = type == 2;
                    decodeModeLoaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    public static boolean isDecodeMode() {
        return decodeMode;
    }
}
