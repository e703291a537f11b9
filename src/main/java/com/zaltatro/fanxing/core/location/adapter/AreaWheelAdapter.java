/*
 * Feeds a wheel picker with province or city names, the kind being fixed by the level given when
 * the adapter is built. setItems swaps the list and notifies the wheel. setSelectedIndex only
 * records which row is drawn in the darker colour, and setSelectedCode marks with an icon the city
 * row whose gaodeCode matches; neither of these two setters notifies the wheel itself.
 */
package com.zaltatro.fanxing.core.location.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.widget.wheel.WheelTextAdapter;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * wheel选择器的适配器
 */
public class AreaWheelAdapter extends WheelTextAdapter{

    /** 省 */
    public static int LEVEL_PROVINCE = 0;

    /** 市 */
    public static int LEVEL_CITY = 1;

    /**
     * Decides the cast in getItemText: ProvinceInfo at LEVEL_PROVINCE, CityInfo at LEVEL_CITY; any
     * other level yields empty names.
     */
    private int level;
    private List<BaseEntity> items;
    /**
     * Defaults to 0, so the first row is highlighted until a selection is set.
     */
    private int selectedIndex;
    private String selectedCode;

    public AreaWheelAdapter(Context context, int level) {
        super(context, R.layout.c7, 0);
        setItemTextResource(R.id.dr);
        this.level = level;
    }

    public void setItems(List<BaseEntity> items) {
    	this.items = items;
    	notifyDataChanged();
    }

    @Override
    protected CharSequence getItemText(int index) {
    	// Missing data or an out-of-range index gives an empty label instead of throwing, for
    	// example index 3 on a three-item list.
    	if(items == null || items.isEmpty() || index < 0 || index > items.size() - 1){
    		return "";
    	}
    	String cityName = "";
    	if(level == LEVEL_PROVINCE) {
    		ProvinceInfo provinceInfo = (ProvinceInfo) items.get(index);
    		cityName = provinceInfo.areaName;
    	}else if(level == LEVEL_CITY) {
    		CityInfo cityInfo = (CityInfo) items.get(index);
    		cityName = cityInfo.cityName;
    	}
    	if(selectedIndex == index){
    		return Html.fromHtml("<font color=\"#220000\">" + cityName + "</font>");
    	}
		return Html.fromHtml("<font color=\"#886666\">" + cityName + "</font>");
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
    	View view = super.getItem(index, cachedView, parent);
    	if(level == LEVEL_CITY && selectedCode != null){
    		if(index < 0 || index > items.size() - 1){
    			return view;
    		}
    		CityInfo city = (CityInfo) items.get(index);
    		if(city != null && selectedCode.equals(city.gaodeCode)){
    			// Both branches set the icon because wheel rows are reused through cachedView, and
    			// a visible icon would otherwise stay on a different city.
    			view.findViewById(com.umeng.umzid.R.id.icon).setVisibility(View.VISIBLE);
    		}else{
    			view.findViewById(com.umeng.umzid.R.id.icon).setVisibility(View.GONE);
    		}
    	}
    	return view;
    }

    @Override
    public int getItemsCount() {
    	return items == null ? 0 : items.size();
    }

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean isEmpty() {
		return this.getItemsCount() == 0;
	}

	public void setSelectedCode(String code) {
		this.selectedCode = code;
	}
}
