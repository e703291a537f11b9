/*
 * Groups an image verification code's key, bitmap and url, fixed at construction, with a ticket
 * that can be set later.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class ImgVerifyCode implements BaseEntity {
	public final String mVerifyKey;
	public final Bitmap mVerifyCode;
	public final String mUrl;
    /**
     * The only mutable field; it stays null until setTicket is called.
     */
    private String mTicket;
	
	public ImgVerifyCode(String key, Bitmap code, String url) {
		mVerifyKey = key;
		mVerifyCode = code;
		mUrl = url;
	}
	
	public void setTicket(String ticket) {
        mTicket = ticket;
    }
    
    public String getTicket() {
        return mTicket;
    }
}
