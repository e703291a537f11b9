/*
 * Default RetryFactory, held as a singleton: it creates a plain HttpClientImpl for a context, does
 * nothing on the request callback, and builds a one-element retry mode list from the first URL
 * only. The mode comes from RetryModeFactory, and its retry count is set to 2 when the URL's host
 * passes the given filter; otherwise it keeps the count it was created with.
 */
package com.zaltatro.common.network.retry;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.network.HostFilter;
import com.zaltatro.common.network.HttpClient;
import com.zaltatro.common.network.client.HttpClientImpl;
import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.protocol.ResponseParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: RetryFactory的默认实现。
 */
public class DefaultRetryFactory implements RetryFactory {

    private static volatile DefaultRetryFactory instance;

    private DefaultRetryFactory() {
    }

    /**
     * Double-checked locking on a volatile field, so threads racing here still see a single fully
     * built instance.
     */
    public static DefaultRetryFactory getInstance() {
        if (instance == null) {
            synchronized (DefaultRetryFactory.class) {
                if (instance == null) {
                    instance = new DefaultRetryFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public HttpClientImpl createHttpClient(Context context) {
        return new HttpClientImpl(context);
    }

    @Override
    public void onRequest(RequestSpec requestSpec, ResponseParser<Object> responseParser,
                          HttpClient httpClient) {

    }


    @Override
    public List<RetryMode> createRetryModes(List<String> urls, boolean isInStreamMode, HostFilter filter) {
        // The list always holds exactly one element, which may be null.
        List<RetryMode> modeList = new ArrayList<>(1);

        // urls must not be null; an empty list yields a list containing one null.
        if (!urls.isEmpty()) {
            String url = urls.get(0);

            RetryMode retryMode = RetryModeFactory.create(url, null, isInStreamMode, filter, 32773);
            // RetryModeFactory may return null; that null is still added to the list below.
            if (retryMode != null) {
                // A URL whose host the filter allows gets a count of 2; an unparsable URL, empty
                // host or null filter leaves the count as created.
                if (isHostAllowed(url, filter)) {
                    retryMode.setRetryCount(2);
                }
            }
            modeList.add(retryMode);
        } else {
            modeList.add(null);
        }

        return modeList;
    }

    /**
     * 描述: 判断url的host是否被filter允许
     *
     * @param url    the url
     * @param filter the filter
     * @return 是否允许
     */
    private boolean isHostAllowed(String url, HostFilter filter) {
        // An empty URL or missing filter counts as not allowed, so the retry count is left as it
        // was.
        if (TextUtils.isEmpty(url) || filter == null) {
            return false;
        }

        String host = extractHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        return filter.isAllowed(host);
    }

    /**
     * 描述: extract host from url
     *
     * @param url the url
     * @return host
     */
    private String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String host = null;
        // Any failure while parsing is swallowed and the host stays null, which the caller treats
        // as not allowed.
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                host = uri.getHost();
            }
        } catch (Throwable t) {
        }
        return host;
    }
}
