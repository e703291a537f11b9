/*
 * Holds a list of cache items and a list of CsccEntity objects together, in package-visible
 * fields; the constructor stores both references as given.
 */
package com.zaltatro.datacollect.bi;

import com.zaltatro.datacollect.base.cache.CacheItem;
import com.zaltatro.datacollect.bi.senter.CsccEntity;

import java.util.ArrayList;
import java.util.List;

public class ReportBatch {
	List<CacheItem> records;
	ArrayList<CsccEntity> entities;

	public ReportBatch(List<CacheItem> records, ArrayList<CsccEntity> entities) {
		this.records = records;
		this.entities = entities;
	}
}
