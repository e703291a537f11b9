package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;

import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.retry.AckManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailoverResponseHandlerTest {

    /** A request to a host with ACK hosts cached fails on the first one and is retried on the next. */
    @Test
    public void aFailedRequestIsRetriedOnTheNextCachedHost() {
        AckManager.getInstance();
        AckCacheManager.getInstance().update("wifi", Collections.singletonList(new DnsHostConfig(
                "failover.example", 1, Arrays.asList("127.0.0.1:1", "127.0.0.1:2"))), null, false, null, null);
        HostConfigSource.loadCachedHosts("wifi");
        final List<String> calls = new ArrayList<>();
        FailoverResponseHandler handler = new FailoverResponseHandler() {
            @Override
            protected void handleSuccess(int statusCode, Header[] headers, String responseString) {
                calls.add("success");
            }

            @Override
            protected void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                calls.add("failure");
            }

            @Override
            protected void retryWithUrl(String url) {
                calls.add(url);
            }
        };
        handler.setRetryHosts(AckManager.getInstance().getRetryModes("http://failover.example/api"), null, null);

        handler.onFailure(0, null, (byte[]) null, new ConnectException("refused"));

        assertEquals(Collections.singletonList("http://127.0.0.1:2/api"), calls);
    }
}
