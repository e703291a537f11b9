/*
 * One browser action's type code, title and url, all set through the constructor.
 */
package com.zaltatro.fanxing.core.modul.browser.model;

public class BrowserActionItem {
    public String title;
    public int type;
    public String url;

    public BrowserActionItem(int type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }
}
