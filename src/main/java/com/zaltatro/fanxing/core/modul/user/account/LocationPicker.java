/*
 * Wraps a lazily created CityPickerDialog so a screen can pick either a province alone or a
 * province and city. Each choice is reported three ways: as a display label to an optional
 * AreaCallback, saved through SameCityPrefs, and posted on EventBus as an AreaSelectInfo. The
 * dialog and its listener are built on the first selectLocation call and reused after that; cancel
 * only dismisses a dialog that already exists.
 */
package com.zaltatro.fanxing.core.modul.user.account;

import android.app.Activity;

import com.zaltatro.fanxing.core.location.city.CityPickerDialog;
import com.zaltatro.fanxing.core.location.city.CitySelectListener;
import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.modul.category.area.AreaSelectInfo;
import com.zaltatro.shortvideo.common.util.SameCityPrefs;

import de.greenrobot.event.EventBus;

/**
 * 封装地址选择逻辑
 */
public class LocationPicker {
	private Activity activity;
	private CityPickerDialog picker;
	/** 地址选择回调 */
	private AreaCallback callback;

	public LocationPicker(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(AreaCallback callback) {
		this.callback = callback;
	}

	private Activity getActivity() {
		return activity;
	}

	public void cancel() {
		if (picker != null)
			picker.dismissDialog();
	}

	public void selectLocation(String currFullProvinceId, String currFullCityId) {
		if (picker == null) {
			picker = new CityPickerDialog(activity, new CitySelectListener() {
				@Override
				public void onCitySelected(ProvinceInfo provinceInfo, CityInfo cityInfo) {
					if (provinceInfo == null) {
						return;
					}
					// A null city means only a province was picked, so this branch saves and posts
					// with flag 1 and null city fields, while a full pick below uses 0.
					if (cityInfo == null) {
						// 只选了省级地区
						if (callback != null) {
							callback.onAreaChanged(provinceInfo.areaName);
						}
						// 保存到本地
						SameCityPrefs.saveSameCitySelection(getActivity(), 1,
								provinceInfo.areaId, provinceInfo.areaName, null, null);
						// 广播
						EventBus.getDefault().post(
								new AreaSelectInfo(1, provinceInfo.areaId,
										provinceInfo.areaName, null, null));
						return;
					}

					if (callback != null) {
						// The label collapses when the names match, e.g. province A with city A
						// gives A, while province A with city B gives AB.
						String areaName = (provinceInfo.areaName.equals(cityInfo.cityName)) ? provinceInfo.areaName
								: provinceInfo.areaName + cityInfo.cityName;
						callback.onAreaChanged(areaName);
					}

					// 保存到本地
					SameCityPrefs.saveSameCitySelection(getActivity(), 0, provinceInfo.areaId,
							provinceInfo.areaName, cityInfo.gaodeCode, cityInfo.cityName);
					// 广播
					EventBus.getDefault().post(
							new AreaSelectInfo(0, provinceInfo.areaId, provinceInfo.areaName,
									cityInfo.gaodeCode, cityInfo.cityName));
				}

				@Override
				public void onCancel() {
				}
			}, 2);
		}

		picker.showWithSelection(currFullProvinceId, currFullCityId);
	}

	/**
	 * 地址选择回调
	 */
	public interface AreaCallback {
		public void onAreaChanged(final String areaLabel);
	}
}
