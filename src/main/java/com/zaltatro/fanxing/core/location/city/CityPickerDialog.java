/*
 * Shows a bottom-anchored dialog with two linked wheels for picking a province and then a city
 * from it. Area data is read from a bundled raw JSON resource each time the dialog is shown.
 * Tapping the status view instead fetches it through ConfigProtocol, with a one-hour freshness
 * window kept in static timestamps. Both paths run parseCities and then populateAdapters, which
 * rebuild the province list and refill both wheel adapters. Confirming reports the choice to the
 * CitySelectListener, and cancelling reports onCancel.
 */
package com.zaltatro.fanxing.core.location.city;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.ui.StateView;
import com.zaltatro.fanxing.core.location.adapter.AreaWheelAdapter;
import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.location.util.ProvinceNameUtil;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.config.ConfigProtocol;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelChangedListener;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelScrollListener;
import com.zaltatro.fanxing.core.widget.wheel.WheelView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerDialog {
    /**
     * Time of the last successful non-cached fetch, shared by every instance; the alt timestamp
     * below serves sourceType 2 and this one serves all other types. Zero means no usable fetch,
     * so isCacheFresh returns false.
     */
    private static long cacheTimeMillis = 0;
    private static long altCacheTimeMillis = 0;
    private Dialog dialog;
    private Activity activity;
    private StateView statusView;

    private ConfigProtocol cityListLoader;
    private List<BaseEntity> provinces;

    private WheelView provinceWheel;
    private AreaWheelAdapter provinceAdapter;
    private WheelView cityWheel;
    private AreaWheelAdapter cityAdapter;

    /**
     * Names requested by showWithSelection and matched in selectInitialItems; the province name is
     * normalized before it is stored.
     */
    private String selectedProvince;
    private String selectedCity;
    /**
     * Location results read from LocationHelper in bindWheels; parseCities uses them to move the
     * located province and city toward the top of their lists.
     */
    private String locatedProvince;
    private String locatedCityCode;

    final int visibleItemCount = 5;
    /**
     * True while the province wheel is being dragged, so city refills wait until scrolling
     * finishes rather than running on every intermediate change.
     */
    private boolean scrolling = false;
    private int sourceType;

    private CitySelectListener selectionCallback = null;

    private boolean showAllOption = true;

    /**
     * Builds the dialog straight away, but no data is loaded until showWithSelection is called.
     */
    public CityPickerDialog(Activity activity, CitySelectListener selectionCallback, int sourceType) {
        this.sourceType = sourceType;
        this.activity = activity;
        this.selectionCallback = selectionCallback;
        setupDialog();
    }

    /**
     * Uses dismiss rather than cancel, so the listener's onCancel is not called on this path.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public boolean isShowAllOption() {
        return showAllOption;
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.d0);
        View viewRoot = LayoutInflater.from(activity).inflate(R.layout.hs, null);
        statusView = new StateView(activity);
        statusView.bind(viewRoot);
        statusView.setContentView(viewRoot.findViewById(R.id.a2l));
        // A tap on the status view (for example on the retry state) runs refreshClickListener,
        // which loads from the network or cache.
        statusView.setContainerClickListener(refreshClickListener);

        bindWheels(viewRoot);

        ((TextView) viewRoot.findViewById(R.id.a2j)).setText("选择城市");

        // Confirm handler; each guard returns without dismissing, so the dialog stays open while
        // the data or wheel positions are not valid.
        viewRoot.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (provinces == null || provinces.isEmpty()) {
                    return;
                }
                int provinceIndex = provinceWheel.getCurrentItem();
                if (provinceIndex < 0 || provinceIndex >= provinces.size()) {
                    return;
                }
                ProvinceInfo provinceInfo = (ProvinceInfo) provinces.get(provinceIndex);
                int cityIndex = cityWheel.getCurrentItem();
                if (cityIndex < 0 || cityIndex >= provinceInfo.cityInfoList.size()) {
                    return;
                }
                CityInfo cityInfo = (CityInfo) provinceInfo.cityInfoList.get(cityIndex);

                // The code "-1" marks the synthetic "全部" entry created in parseCities, so picking
                // it reports the province with a null city.
                if (cityInfo.gaodeCode.equals("-1")) {
                    if (selectionCallback != null)
                        selectionCallback.onCitySelected(provinceInfo, null);
                } else {
                    if (selectionCallback != null)
                        selectionCallback.onCitySelected(provinceInfo, cityInfo);
                }

                dialog.dismiss();
            }
        });

        // Uses cancel rather than dismiss so the cancel listener below reports onCancel, just as a
        // back press does, since the dialog is cancelable.
        viewRoot.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (selectionCallback != null) {
                    selectionCallback.onCancel();
                }
            }
        });

        dialog.setContentView(viewRoot);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Full screen width combined with bottom gravity makes the dialog a sheet along the bottom
        // edge.
        wlp.width = DeviceUtils.getScreenWidth(activity);
        window.setWindowAnimations(R.style.gi);
        window.setAttributes(wlp);
        window.setGravity(Gravity.BOTTOM);

        // Created once per dialog with caching enabled; loadCities decides per call whether the
        // cached response may be used.
        cityListLoader = new ConfigProtocol(activity, sourceType);
        cityListLoader.setEnableCacheData(true);
    }

    /**
     * Wires both wheels to their adapters and listeners and reads the located province and city
     * code. It must run before any parseCities call, because parsing reads the located values.
     */
    public void bindWheels(View rootView) {

        provinceWheel = (WheelView) rootView.findViewById(R.id.a2m);
        cityWheel = (WheelView) rootView.findViewById(R.id.a2n);
        provinceWheel.setVisibleItems(visibleItemCount);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshWheel(wheel);
                // A change caused by a drag is skipped here; onScrollingFinished refills the city
                // wheel once with the final province.
                if (!scrolling) {
                    updateCityWheel(newValue);
                }
            }
        });

        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                refreshWheel(wheel);

                // Refills the city wheel for the province the wheel settled on, which also resets
                // the city wheel to item 0.
                updateCityWheel(provinceWheel.getCurrentItem());
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshWheel(wheel);
            }
        });

        cityWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                refreshWheel(wheel);
            }
        });

        provinceAdapter = new AreaWheelAdapter(activity, AreaWheelAdapter.LEVEL_PROVINCE);
        cityAdapter = new AreaWheelAdapter(activity, AreaWheelAdapter.LEVEL_CITY);

        provinceWheel.setViewAdapter(provinceAdapter);
        cityWheel.setViewAdapter(cityAdapter);

        // These values are read only once per dialog, so a location update made while the dialog
        // exists is not reflected.
        LocationHelper helper = LocationHelper.getInstance(activity);
        locatedProvince = helper.getLocatedProvince();
        locatedCityCode = helper.getLocatedCityCode();
        // 如果已经有定位数据,则获取定位的省份与城市
        cityAdapter.setSelectedCode(locatedCityCode);
    }

    /**
     * Shows the retry state when parsing produced no provinces, or when the adapter's selected
     * index falls outside the list. Otherwise it loads the cities of that province and then
     * positions both wheels.
     */
    private void populateAdapters() {
        if (provinces == null || provinces.isEmpty()) {
            statusView.showRetry();
            return;
        }
        provinceAdapter.setItems(provinces);

        int provinceIndex = provinceAdapter.getSelectedIndex();
        if (provinceIndex < 0 || provinceIndex > provinces.size() - 1) {
            statusView.showRetry();
            return;
        }
        ProvinceInfo provinceInfo = (ProvinceInfo) provinces.get(provinceIndex);
        List<BaseEntity> cities = provinceInfo.cityInfoList;
        cityAdapter.setItems(cities);
        cityAdapter.setItemTextSize(18);
        selectInitialItems();
    }

    /**
     * Falls back to item 0 on each wheel when no name is given or none matches. The city is looked
     * up only when the province matched, so an unknown province always starts at its first city.
     */
    private void selectInitialItems() {
        int i = -1;
        if (!TextUtils.isEmpty(selectedProvince)) {
            i = findProvinceIndex(selectedProvince);
        }
        if (i != -1) {
            provinceWheel.setCurrentItem(i);
        } else {
            provinceWheel.setCurrentItem(0);
        }

        int j = -1;
        if (!TextUtils.isEmpty(selectedCity) && i != -1) {
            j = findCityIndex(i, selectedCity);
        }
        if (j != -1) {
            cityWheel.setCurrentItem(j);
        } else {
            cityWheel.setCurrentItem(0);
        }
    }

    /**
     * Matches by containment rather than equality, so a requested name that contains a province's
     * areaName matches it. The first match in list order wins, which after parseCities puts the
     * located province first.
     */
    private int findProvinceIndex(String provinceName) {
        for (int i = 0; provinces != null && i < provinces.size(); i++) {
            ProvinceInfo province = (ProvinceInfo) provinces.get(i);
            if (provinceName.contains(province.areaName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike provinces, cities need an exact cityName match; -1 means not found or a bad index.
     */
    private int findCityIndex(int provinceIndex, String cityName) {

        if (provinceIndex < 0 || provinceIndex > provinces.size() - 1) {
            return -1;
        }

        ProvinceInfo provinceInfo = (ProvinceInfo) provinces.get(provinceIndex);
        if (provinceInfo == null || provinceInfo.cityInfoList.isEmpty()) {
            return -1;
        }
        int count = provinceInfo.cityInfoList.size();
        for (int i = 0; i < count; i++) {
            CityInfo cityInfo = (CityInfo) provinceInfo.cityInfoList.get(i);
            if (cityInfo != null && cityName.equals(cityInfo.cityName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The dialog becomes visible before loading, and the selection is stored before
     * loadLocalCities runs, because populateAdapters reads it to position the wheels.
     */
    public void showWithSelection(String selectedProvince, String selectedCity) {
        if (dialog != null)
            dialog.show();
        this.selectedProvince = ProvinceNameUtil.normalizeProvinceName(selectedProvince);
        this.selectedCity = selectedCity;
        loadLocalCities();
    }

    /**
     * Retry path. It uses the cache only while the last network fetch for this sourceType is under
     * an hour old.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            statusView.toggleLoadingAndError(false);
            loadCities(isCacheFresh());
        }
    };

    /**
     * The window is 3600 * 1000 ms, one hour. For example, a fetch 30 minutes ago is fresh, and
     * one 61 minutes ago is not. A zero timestamp is never fresh.
     */
    private boolean isCacheFresh() {
        long time = System.currentTimeMillis();
        if (sourceType == 2) {
            return altCacheTimeMillis > 0 && time - altCacheTimeMillis < 3600 * 1000;
        } else {
            return cacheTimeMillis > 0 && time - cacheTimeMillis < 3600 * 1000;
        }
    }

    /**
     * Shows loading only when there is nothing to display yet. If cached use is allowed and data
     * is already loaded, it re-selects the requested items without any request.
     */
    private void loadCities(final boolean useCache) {
        if (provinceAdapter.isEmpty()) {
            statusView.showLoading();
        } else {
            statusView.showContent();
        }
        if (useCache && !provinceAdapter.isEmpty()) {
            selectInitialItems();
            return;
        }

        cityListLoader.fetchCityList(useCache, new HttpProtocol.JsonArrayCallback() {
            @Override
            public void onNetworkError() {
                if (provinceAdapter.isEmpty()) {
                    statusView.showOffline();
                } else {
                    statusView.showContent();
                }
            }

            @Override
            public void onFail(Integer statusCode, String errorMessage) {
                // A failure while serving cached data falls back to a network load with the cache
                // off. Other failures show retry only if the wheels are empty.
                if (isFromCache()) {
                    loadCities(false);
                } else {
                    if (provinceAdapter.isEmpty()) {
                        statusView.showRetry();
                    } else {
                        statusView.showContent();
                    }
                }
            }

            @Override
            public void onArraySuccess(JSONArray areaArray) {
                // An empty response never replaces data that is already shown; it shows the fail
                // state only when nothing is loaded.
                if (areaArray == null || areaArray.length() == 0) {
                    if (provinceAdapter.isEmpty()) {
                        statusView.showFail();
                    } else {
                        statusView.showContent();
                    }
                    return;
                }
                statusView.showContent();
                parseCities(areaArray);
                populateAdapters();

                // Only a network response refreshes the freshness timestamp, so cached responses
                // cannot extend the one-hour window.
                if (!isFromCache()) {
                    if (sourceType == 2) {
                        altCacheTimeMillis = System.currentTimeMillis();
                    } else {
                        cacheTimeMillis = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    /**
     * Reads the whole raw resource into one buffer sized by available(). If reading or parsing
     * throws, the trace is printed and the wheels keep whatever they held.
     */
    private void loadLocalCities() {
        InputStream inputStream = AppManager.getContext().getResources().openRawResource(R.raw.q);
        try {
            // byte buffer into a string
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            // The bytes are decoded as UTF-8 because the area names are Chinese text.
            String districtData = EncodingUtils.getString(buffer, "UTF-8");
            JSONArray areaArray = new JSONArray(districtData);
            parseCities(areaArray);
            populateAdapters();
            statusView.showContent();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Replaces the province list with entries that have an areaName, an areaId and a non-empty
     * cityList. Each skipped malformed province clears the freshness timestamp for this
     * sourceType, so the next retry fetches from the network.
     */
    private void parseCities(JSONArray areaArray) {
        Gson gson = new Gson();
        provinces = new ArrayList<BaseEntity>();
        int provinceCount = areaArray.length();
        for (int i = 0; i < provinceCount; i++) {
            JSONObject provinceObject = areaArray.optJSONObject(i);
            if (provinceObject == null) {
                if (sourceType == 2) {
                    altCacheTimeMillis = 0;
                } else {
                    cacheTimeMillis = 0;
                }
                continue;
            }
            ProvinceInfo provinceInfo = gson.fromJson(provinceObject.toString(), ProvinceInfo.class);
            if (provinceInfo == null) {
                if (sourceType == 2) {
                    altCacheTimeMillis = 0;
                } else {
                    cacheTimeMillis = 0;
                }
                continue;
            }

            if (TextUtils.isEmpty(provinceInfo.areaName) || TextUtils.isEmpty(provinceInfo.areaId)) {
                if (sourceType == 2) {
                    altCacheTimeMillis = 0;
                } else {
                    cacheTimeMillis = 0;
                }
                continue;
            }
            JSONArray citiesArray = provinceObject.optJSONArray("cityList");
            if (citiesArray == null || citiesArray.length() == 0) {
                if (sourceType == 2) {
                    altCacheTimeMillis = 0;
                } else {
                    cacheTimeMillis = 0;
                }
                continue;
            }
            List<BaseEntity> cities = new ArrayList<BaseEntity>();

            // 直辖市和特别行政区不加“全部”选项
            if (isShowAllOption() && !("北京市天津市上海市重庆市香港特别行政区澳门特别行政区").contains(provinceInfo.areaName)) {
                // The "全部" entry uses "-1" as its code, which the confirm handler checks to report
                // a province-wide choice.
                cities.add(new CityInfo(provinceInfo.areaId, "-1", "全部"));
            }

            int cityCount = citiesArray.length();
            for (int k = 0; k < cityCount; k++) {
                JSONObject cityObject = citiesArray.optJSONObject(k);
                if (cityObject == null) {
                    continue;
                }
                CityInfo cityInfo = gson.fromJson(cityObject.toString(), CityInfo.class);
                if (cityInfo == null || TextUtils.isEmpty(cityInfo.cityName) || TextUtils.isEmpty(cityInfo.gaodeCode)) {
                    continue;
                }
                // The located city moves near the top instead of keeping its place. With the "全部"
                // entry present it goes to index 1, right after that entry.
                if (!TextUtils.isEmpty(locatedCityCode) && locatedCityCode.equals(cityInfo.gaodeCode) && cities.size() > 0) {
                    cities.add(isShowAllOption() ? 1 : 0, cityInfo);
                } else {
                    cities.add(cityInfo);
                }
            }
            // A province whose city entries all failed validation is dropped, so every kept
            // province has at least one city.
            if (cities.isEmpty()) {
                continue;
            }
            provinceInfo.cityInfoList = cities;
            // The located province is inserted at index 0, so it becomes the default first item on
            // the province wheel.
            if (!TextUtils.isEmpty(locatedProvince) && locatedProvince.contains(provinceInfo.areaName)) {
                provinces.add(0, provinceInfo);
            } else {
                provinces.add(provinceInfo);
            }
        }
    }

    /**
     * Copies the wheel's current position into its adapter's selected index and then redraws, so
     * the adapter's selected index follows the wheel after every change.
     */
    private void refreshWheel(WheelView wheel) {
        AreaWheelAdapter wheelAdapter = (AreaWheelAdapter) wheel.getViewAdapter();
        wheelAdapter.setSelectedIndex(wheel.getCurrentItem());
        wheel.invalidateWheel(false);
    }

    /**
     * Updates the city wheel
     */
    private void updateCityWheel(int newValue) {
        // Ignores indexes outside the province list, since the wheel can report a position that no
        // longer matches freshly parsed data.
        if (newValue < 0 || newValue > provinces.size() - 1) {
            return;
        }
        cityWheel.invalidateWheel(true);
        cityAdapter.setItems(((ProvinceInfo) provinces.get(newValue)).cityInfoList);

        cityAdapter.setItemTextSize(18);
        // Each province switch resets the city wheel to its first entry, which is "全部" where that
        // entry was added.
        cityAdapter.setSelectedIndex(0);
        cityWheel.setCurrentItem(0);
    }
}
