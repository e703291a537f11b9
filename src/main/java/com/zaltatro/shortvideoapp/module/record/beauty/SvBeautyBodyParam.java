/*
 * Models one body-shaping slider setting as a float range plus a current value, and maps that
 * value to and from a 0–100 progress scale. build creates one of seven presets by index, each
 * ranging from -1 to 1, and then sets its value from a progress number. valueOf converts progress
 * to a value, and getProgress converts the current value back.
 */
package com.zaltatro.shortvideoapp.module.record.beauty;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SvBeautyBodyParam implements BaseEntity {

    private static final String TAG = "SvBeautyBodyParam";
    public int mId;
    public float mMinValue;
    public float mMaxValue;
    public float mCurValue;
    public String mDesc = "";

    public SvBeautyBodyParam(int id, float current, float min, float max, String desc) {
        this.mCurValue = current;
        this.mMaxValue = max;
        this.mMinValue = min;
        this.mDesc = desc;
        this.mId = id;
    }

    public static SvBeautyBodyParam build(int index, int value) {
        // Indexes 0 to 6 map to presets; any other index returns null and skips updateValue.
        // Example: build(1, 75) gives preset 1 with mCurValue 75 * 2 / 100 - 1 = 0.5.
        SvBeautyBodyParam paramData = null;
        switch (index) {
            case 0:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "瘦肩");
                break;
            case 1:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "瘦腰");
                break;
            case 2:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "瘦腿");
                break;
            case 3:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "长腿");
                break;
            case 4:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "瘦身");
                break;
            case 5:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "丰臀");
                break;
            case 6:
                paramData = new SvBeautyBodyParam(index, 0.0f, -1.0f, 1.0f, "瘦头");
                break;
        }
        // The constructor's current value of 0.0 is replaced here by the progress mapped through
        // valueOf.
        if (paramData != null)
            paramData.updateValue(value);
        return paramData;
    }

    public void updateValue(int value) {
        // Only the converted value is kept; the progress number itself is not stored.
        mCurValue = valueOf(value);
        FxLogger.log(TAG, "updateValue: mCurValue=" + mCurValue + ",mDesc=" + mDesc);
    }

    public float valueOf(int value) {
        // Clamps progress to 0..100 and maps it linearly onto the range. On -1..1, 0 gives -1.0,
        // 50 gives 0.0, and 130 is clamped to 100, giving 1.0.
        float floatValue = mMaxValue - mMinValue;
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        // value * floatValue is float arithmetic, so the division by 100 keeps fractions instead
        // of truncating.
        float result = (value * floatValue) / 100 + mMinValue;
        FxLogger.log(TAG, "updateValue: value=" + result + ",mDesc=" + mDesc);
        return result;
    }

    public int getProgress() {
        // Inverse of valueOf, rounded to the nearest int: 0.0 on -1..1 gives 50. There is no
        // clamping, so a value outside the range yields progress below 0 or above 100.
        int result = Math.round((mCurValue - mMinValue) / (mMaxValue - mMinValue) * 100);
        FxLogger.log(TAG, "getProgress: " + result);
        return result;
    }
}
