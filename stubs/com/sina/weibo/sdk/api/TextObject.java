/*
 * Stand-in for the Weibo SDK's message parts (com.sina.weibo.sdk.api); see com.sina.weibo.sdk.WbSdk.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
