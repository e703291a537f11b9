/*
 * Receives the outcome of a province-and-city choice: both chosen entities on confirm, or a
 * cancel.
 */
package com.zaltatro.fanxing.core.location.city;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;

public interface CitySelectListener {
	void onCitySelected(ProvinceInfo province, CityInfo city);

	void onCancel();
}
