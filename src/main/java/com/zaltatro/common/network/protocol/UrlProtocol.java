/*
 * Query protocol that adds a settable URL and requires subclasses to supply a base URL.
 */
package com.zaltatro.common.network.protocol;

public abstract class UrlProtocol extends QueryProtocol {
    private String url = null;

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract String getBaseUrl();
}
