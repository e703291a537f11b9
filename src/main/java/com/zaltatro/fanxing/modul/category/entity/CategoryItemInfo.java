/*
 * One category entry with public id, name and image URL. A key value and a group key stay private
 * behind setters and getters that store values unchecked.
 */
package com.zaltatro.fanxing.modul.category.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class CategoryItemInfo implements BaseEntity {

	//ID
	public int id;

	//名称
	public String name;

	//图片URL
	public String url;

	private String keyValue;

	private String groupKey;
	 
    public void setKeyValue(String keyValue){
    	this.keyValue = keyValue;
    }
    
    public String getKeyValue(){
    	return keyValue;
    }

	public void setGroupKey(String key) {
		groupKey = key;
	}

	public String getGroupKey(){
		return groupKey;
	}
	
}
