/*
 * Turns cached entries into crash records by parsing each entry's data as JSON and copying the
 * entry's stored time onto the record.
 */
package com.zaltatro.datacollect.crash;

import com.zaltatro.datacollect.base.ListConverter;
import com.zaltatro.datacollect.base.cache.CacheItem;
import com.zaltatro.datacollect.crash.entity.CrashRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashRecordConverter implements ListConverter {

	@Override
	public Object convert(List items) {
		return convertToRecords(items);
	}
	
	public List<CrashRecord> convertToRecords(List<CacheItem> items) {
		List<CrashRecord> tos = new ArrayList<CrashRecord>();
		
		for(CacheItem item : items) {
			try {
				JSONObject jsonObj = new JSONObject(item.getData());
				
				CrashRecord record = new CrashRecord(jsonObj);
				record.setTime(item.getTime());
				tos.add(record);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return tos;
	}
	

}
