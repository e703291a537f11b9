package com.zaltatro.fanxing.core.apm.sampling;

import java.util.Random;

/**
 * 采样类， 选中当前用户是否被采集
 */

public class Sampler {

    /**
     * 从随机数上选中是否命中当前采样规则
     *
     * @param percent 百分比，例如： 30.0f
     * @return true 命中 规则
     */
    public static boolean sample(float percent) {
        // Out-of-range values are clamped. Zero or less never samples, and 100 or more always
        // samples.
        if (percent <= 0) {
            return false;
        } else if (percent >= 100) {
            return true;
        }
        // For example, percent 30 hits when nextFloat is below 0.3, which happens about 30% of the
        // time.
        return new Random().nextFloat() < percent / 100;
    }

    /**
     * 是否进行采样
     *
     * @return true 命中采样规则
     */
    public static boolean isEnabled() {
        // Always false, so any caller that checks this never samples.
        return false;
    }

}
