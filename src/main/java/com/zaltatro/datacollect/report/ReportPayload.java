/*
 * Turns one map of report parameters into a byte block: a JSON object of the entries, prefixed by
 * a tab-separated text header whose first field is the JSON's byte length. The constructor reads
 * the network type once and stores it as a number, so a payload keeps the network state from when
 * it was made, not from when it is encoded. toBytes hands off to encode, which builds the JSON,
 * then the header, then joins the two.
 */
package com.zaltatro.datacollect.report;

import android.text.TextUtils;

import com.zaltatro.datacollect.SdkConfig;
import com.zaltatro.datacollect.bi.senter.DeviceIdProvider;
import com.zaltatro.datacollect.util.AppContext;
import com.zaltatro.datacollect.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议V10格式上报。
 * 
 * 一个 payload 组装成协议数据。
 * 
 */
public class ReportPayload {
	private Map<String, Object> params;
	int networkType = 0;
	/**
	 * 协议版本
	 */
	int protocolVersion = 10;

	/**
	 * Payload构造函数。
	 * 
	 * @param params
	 *            上报的参数
	 */
	public ReportPayload(Map<String, Object> params) {
		this.params = params;

		// A null or unrecognised type string falls through to 0, since each test calls equals on
		// the literal.
		String type = DeviceInfo.getNetworkType(AppContext.getContext());
		if ("wifi".equals(type)) {
			this.networkType = 1;// wifi
		} else if ("4G".equals(type)) {
			this.networkType = 4;// 4G
		} else if ("3G".equals(type)) {
			this.networkType = 3;// 3G
		} else if ("2G".equals(type)) {
			this.networkType = 2;// 2G
		} else {
			this.networkType = 0;// unknown
		}
	}

	/**
	 * 数据组装
	 * 
	 * @return
	 */
	public byte[] toBytes() {
		return this.encode();
	}

	/**
	 * 数据组装。
	 */
	private byte[] encode() {
		JSONObject obj = new JSONObject();
		if (params != null) {
			// Entries with a non-String or empty key, or a null value, are left out; a
			// JSONException from put, such as for a NaN number, drops only that entry.
			for (Object o : params.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				Object k = entry.getKey();
				if (!(k instanceof String))
					continue;

				String paramName = (String) k;
				Object paramValue = entry.getValue();
				if (!TextUtils.isEmpty(paramName) && paramValue != null) {
					try {
						obj.put((String) entry.getKey(), paramValue);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// A null or empty map still gives the content "{}".
		String content = obj.toString();
		byte[] contentBytes = new byte[0];
		try {
			contentBytes = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The length is the UTF-8 byte count, not the character count: {"a":"中"} is 9 characters
		// but 11 bytes, so the header starts "11\t".
		String header = this.buildHeader(contentBytes.length);
		byte[] headerBytes = new byte[0];
		try {
			headerBytes = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The block is the header bytes followed directly by the content bytes.
		byte[] result = new byte[contentBytes.length + headerBytes.length];
		System.arraycopy(headerBytes, 0, result, 0, headerBytes.length);
		System.arraycopy(contentBytes, 0, result, header.length(),
				contentBytes.length);

		return result;
	}

	/**
	 * 构建payload头部，各字段以制表符分隔：<br/>
	 * 内容长度、协议版本、3、设备标识、网络类型、客户端类型、1、1。
	 * 
	 * @param contentLen
	 *            不包含头部的content长度。
	 * @return
	 */
	private String buildHeader(int contentLen) {
		// No line break ends this header; the JSON starts right after the last tab. An 11-byte
		// body on wifi gives "11\t10\t3\t<imei>\t1\t<clientType>\t1\t1\t".
		StringBuilder builder = new StringBuilder();
		builder.append(contentLen).append('\t');
		builder.append(this.protocolVersion).append('\t');
		builder.append(3).append('\t');
		DeviceIdProvider mIDeviceId = DeviceIdProvider.getInstance();
		builder.append(mIDeviceId.getImei()).append('\t');
		builder.append(this.networkType).append('\t');
		builder.append(SdkConfig.clientType).append('\t');
		builder.append(1).append('\t');
		builder.append(1).append('\t');
		return builder.toString();
	}
}
