/*
 * Lists network-quality kinds with their report type ids; each pick-up decision is drawn once with
 * Sampler.sample(5f) when the enum class initialises, then stays fixed for the process.
 */
package com.zaltatro.fanxing.core.apm;

import com.zaltatro.fanxing.core.apm.sampling.Sampler;

public enum NetQualityEnum {
    BUSINESS(80025, Sampler.sample(5f)),
    STATISTICS(80025, Sampler.sample(5f)),
    KEEPLIVE(46002, Sampler.sample(5f));
    private int type;
    private boolean isPickUp;

    private NetQualityEnum(int type, boolean isPickUp) {
        this.type = type;
        this.isPickUp = isPickUp;
    }

    public boolean isPickUp() {
        return isPickUp;
    }

    public int getType() {
        return type;
    }
}
