/*
 * Builds the query string for a request from the params table and supplies default hook flags and
 * an empty header list for a request spec, leaving the other RequestSpec methods to subclasses.
 * getQueryString joins each key with its URL-encoded value after a '?', separated by '&', in
 * sorted key order when a subclass overrides isSorted to return true.
 */
package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.Header;

public abstract class QueryProtocol implements HttpClient.QueryHook, RequestSpec {

    protected Hashtable<String, Object> params;

    @Override
    public boolean isHookEnabled() {
        return false;
    }

    @Override
    public boolean isHookForced() {
        return false;
    }

    public boolean isSorted() {
        return false;
    }

    @Override
    public String getQueryString() {
        // An empty table still works: the builder holds only "?", the loop adds nothing, and the
        // final deletion removes the "?", giving "".
        if (params != null && params.size() >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");

            Set<String> set = params.keySet();
            if (isSorted()) {
                // TreeSet orders keys in natural String order; without it the order is whatever
                // the Hashtable's key set yields.
                set = new TreeSet<String>(set);
            }

            for (String key : set) {
                // Values are appended through their toString, URL-encoded as UTF-8. A null key or
                // value in a Hashtable can never reach here.
                sb.append(key).append("=").append(encodeValue(params.get(key))).append("&");
            }

            // Drops the trailing '&'. For sorted params a=1 and b="x y" the result is
            // "?a=1&b=x+y", since keys are not encoded and URLEncoder turns a space into '+'.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    @Override
    public Header[] getHeaders() {
        // Returns an empty array rather than null, so callers can iterate without a check.
        return new Header[] {};
    }

    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

}
