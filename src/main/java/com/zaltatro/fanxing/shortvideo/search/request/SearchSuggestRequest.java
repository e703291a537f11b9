package com.zaltatro.fanxing.shortvideo.search.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * search is an empty body, so calling it sends nothing and never invokes the callback.
 */
public class SearchSuggestRequest extends HttpProtocol {
    public void search(String keyword, int page, HttpProtocol.ResponseCallback callback) {
    }

    public SearchSuggestRequest(Context context) {
        super(context);
        // This request does not take the shared base URL.
        setNeedBaseUrl(false);
    }
}
