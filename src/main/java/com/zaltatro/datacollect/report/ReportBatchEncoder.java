/*
 * Builds one upload packet from a list of payloads: a tab-separated header line carrying the item
 * count and device, app and SDK settings, ended by CRLF, followed by each payload's own bytes in
 * list order. encodeBatch gets the header text from buildBatchHeader, turns it into UTF-8 and
 * writes it and then the item bytes into one in-memory stream.
 */
package com.zaltatro.datacollect.report;

import android.content.Context;
import android.os.Build;

import com.zaltatro.datacollect.SdkConfig;
import com.zaltatro.datacollect.bi.senter.DeviceIdProvider;
import com.zaltatro.datacollect.util.AppContext;
import com.zaltatro.datacollect.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 批量上报编码
 * 
 *
 */
public class ReportBatchEncoder {

	/**
	 * 组装上报协议内容
	 * 
	 * @param payloadList 上报数据对象列表
	 * @return 上报协议包的字节数组
	 */
	public static byte[] encodeBatch(List<ReportPayload> payloadList) {
		byte[] result = null;
		
		// A null list gives null rather than a packet; an empty list still gives a header whose
		// count is 0.
		if(payloadList == null){
			return result;
		}
		
		// The count is the list size, so it also counts items whose toBytes returns null and which
		// are then skipped below.
		String header = buildBatchHeader(payloadList.size());
		byte[] headerBytes = null;
		try {
			headerBytes = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			bo.write(headerBytes);
			// Items are joined with no separator between them; each ReportPayload block starts
			// with its own content length, which marks where it ends.
			for(int i = 0; i < payloadList.size(); i++){
				byte[] itemBytes = payloadList.get(i).toBytes();
				if(itemBytes != null){
					bo.write(itemBytes);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		result = bo.toByteArray();
		
		return result;
	}
	
	/**
	 * 构建上报协议的HEAD部分
	 * 
	 * @param size 数据数量大小
	 * @return
	 */
	private static String buildBatchHeader(int size) {
		// Every field, the last one included, is followed by a tab, and CRLF closes the line; for
		// two items with debug off it starts "4\t2\t<device id>\t0\t".
		DeviceIdProvider mIDeviceId = DeviceIdProvider.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(4).append('\t');
		builder.append(size).append('\t');
		builder.append(mIDeviceId.getDeviceId()).append('\t');
		builder.append(SdkConfig.debugEnabled ? 1 : 0).append('\t');
		builder.append(SdkConfig.channel).append('\t');
		builder.append(DeviceInfo.getAppVersion(AppContext.getContext())).append('\t');
		builder.append(SdkConfig.appId).append('\t');
		builder.append(DeviceInfo.getOsVersion()).append('\t');
		builder.append(Build.MODEL).append('\t');		
		// getDisplayInfo takes a Context array, so the shared context is wrapped in a one-element
		// array.
		builder.append(DeviceInfo.getDisplayInfo(new Context[]{AppContext.getContext()})).append('\t');
		builder.append(DeviceInfo.getSimOperator(AppContext.getContext())).append('\t');
		builder.append(SdkConfig.appKey).append('\t');
		builder.append("\r\n");	    
	    return builder.toString();
	}
	
	
}
