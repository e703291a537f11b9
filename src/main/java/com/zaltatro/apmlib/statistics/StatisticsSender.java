/*
 * Sends one CsccEntity to the report server and tells its callback about any failure. send encodes
 * the params once and uses those same bytes for both the signature and the request body. It picks
 * the domain by the normal flag and treats only an HTTP success whose body has status 1 as sent.
 */
package com.zaltatro.apmlib.statistics;

import android.os.RemoteException;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.ApiClient;
import com.zaltatro.apmlib.common.ApmApi;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.QueryUtils;
import com.zaltatro.apmlib.common.SignUtils;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.HashMap;
import java.util.Hashtable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Posts a report through ApiClient: the params as a JSON body, the cfg id and mode signed in the
 * query. Normal (event) reports go to domain three, the others (APM) to domain one.
 */
public class StatisticsSender {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static boolean send(CsccEntity entity, boolean normal) {
        ApmApi api = ApiClient.getApi();
        // A missing entity or API client returns false without touching the callback.
        if (entity == null || api == null) {
            return false;
        }
        boolean sent = false;
        try {
            byte[] body = entity.encode();
            Hashtable<String, Object> query = new Hashtable<String, Object>();
            query.put("cfg_id", entity.getCategory());
            query.put("mode", entity.getMode());
            // The sign covers the query, the app id and key, a timestamp in seconds and the exact
            // body bytes that are sent below.
            SignUtils.addSignedParamsWithBody(query, ApmConfig.getInstance().getAppId(),
                    ApmConfig.getInstance().getAppKey(), System.currentTimeMillis() / 1000, body, true);
            RequestBody requestBody = RequestBody.create(JSON, body);
            // Copies the signed query, including whatever addSignedParamsWithBody added, into the
            // map used as URL params.
            HashMap<String, Object> urlParams = new HashMap<String, Object>(query);
            Response<CsccPostProtocol.CsccPostEntity> response = normal
                    ? api.postToDomain3(urlParams, requestBody).execute()
                    : api.postToDomain1(urlParams, requestBody).execute();
            // A 2xx reply with no body, or with a status other than 1, counts as a failure just as
            // an exception does.
            sent = response.isSuccessful() && response.body() != null && response.body().status == 1;
        } catch (Exception e) {
            if (ApmLog.enabled) {
                ApmLog.error("vz-StatisticsSender", "send failed " + e);
            }
        }
        // Runs after every failure, exceptions included, and passes the params as a query string;
        // a RemoteException from the callback is only printed.
        if (!sent && entity.getCallback() != null) {
            try {
                entity.getCallback().onFailed(QueryUtils.buildQueryString(entity.getParams()));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return sent;
    }
}
