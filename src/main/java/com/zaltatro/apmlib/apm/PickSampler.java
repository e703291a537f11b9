/*
 * Decides whether an APM event is reported by sampling on a 0–100 percent scale. Construction sets
 * the log tag, loads a per-id rate table and fixes a global decision from ApmConfig's sample
 * factor. shouldSend asks the per-id table first and falls back to that global decision. Every
 * decision compares against one random value kept in a static field, so all samplers in the
 * process share it: a value picked at rate 30 is also picked at any higher rate.
 */
package com.zaltatro.apmlib.apm;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.ConfigKey;

import java.util.HashMap;
import java.util.Random;

public class PickSampler {
    protected String tag;
    private HashMap<String, Float> sampleRates;
    // 默认值
    private boolean normalPickedUp;
    // 取百分之几出来
    private float normalizedPercent = 0;
    // 跳过采样时的返回值
    private boolean forcePickedUp;
    // 是否跳过采样
    private boolean skipSampling = false;
    // percent * 10，最大为 100
    private float scaledPercent = 0;
    // scaledPercent / 100
    private float scaledRatio = 0;
    /**
     * -1 means not yet drawn. Random.nextFloat returns values in [0, 1), so once drawn the value
     * never equals -1 again and is reused for the rest of the process.
     */
    private static float sampleRandomValue = -1F;
    public final int RESULT_UNDECIDED = 0;
    public final int RESULT_PICKED = 1;
    public final int RESULT_NOT_PICKED = -1;

    protected PickSampler(ConfigKey normalKey, ConfigKey sampleRateKey) {
        // tag has to be set before initNormalPickedUp, because isPickedUp logs with it.
        tag = "vz-" + this.getClass().getSimpleName();
        loadSampleRates(sampleRateKey);
        initNormalPickedUp(normalKey);
        initState();
    }

    protected boolean isSkipSampling() {
        return skipSampling;
    }

    protected boolean isForcePickedUp() {
        return forcePickedUp;
    }

    protected boolean isPickedUp(float sampleFactor) {
        // 采样配置值小于等于 0 或者 大于等于 100 则肯定可以被选中上报
        if (sampleFactor <= 0) {
            return true;
        }
        if (sampleFactor >= 100f) {
            return true;
        }
        if (sampleRandomValue == -1) {
            sampleRandomValue = new Random().nextFloat();
        }
        if (ApmLog.enabled) {
            ApmLog.info(tag, "isPickedUp APM_SAMPLE_RANDOM_VALUE@" + sampleRandomValue);
        }
        // For example, with a drawn value of 0.25, a factor of 30 gives 0.25 < 0.30 and is picked,
        // while a factor of 20 gives 0.25 < 0.20 and is not.
        return sampleRandomValue < (sampleFactor / 100f);
    }

    private void initNormalPickedUp(ConfigKey sampleKey) {
        float sampleFactor = ApmConfig.getInstance().getSampleFactor();
        // Negative factors count by their magnitude and values above 100 are capped. A factor of
        // -35 becomes 35, so normalizedPercent is 0.35, scaledPercent is min(350, 100) = 100 and
        // scaledRatio is 1.0. A factor of 5 gives 0.05, 50 and 0.5. A factor of 0 counts as
        // picked.
        float percent = Math.abs(sampleFactor);
        percent = Math.min(percent, 100);

        normalPickedUp = isPickedUp(percent);
        normalizedPercent = percent / 100;
        scaledPercent = Math.min(percent * 10, 100);
        scaledRatio = scaledPercent / 100;
        if (ApmLog.enabled) {
            ApmLog.info(tag, "initNormalPickedUp percent@" + sampleFactor + ", isNormalPickedUp@" + normalPickedUp);
        }
    }

    protected int getNormalPickResult() {
        return normalPickedUp ? RESULT_PICKED : RESULT_NOT_PICKED;
    }

    private void loadSampleRates(ConfigKey sampleRateKey) {
        // getSampleResult passes these values unchanged to isPickedUp, so they use the same 0–100
        // scale as the global factor.
        sampleRates = ApmConfig.getFloatParams();
    }

    /**
     * An empty id counts as picked. An id absent from the table, including an empty table,
     * stays undecided, so the caller uses the global decision.
     */
    protected int getSampleResult(String id) {
        // TextUtils.isEmpty is true for null as well as for "", so a null id is also picked
        // without consulting the table.
        if (!TextUtils.isEmpty(id)) {
            // 包含而具有配置
            if (sampleRates.containsKey(id)) {
                float sampleRate = sampleRates.get(id);
                boolean r = isPickedUp(sampleRate);
                if (ApmLog.enabled) {
                    ApmLog.error(tag, "send id@" + id + " in sample@" + sampleRate + " picked@" + r);
                }
                return r ? RESULT_PICKED : RESULT_NOT_PICKED;
            } else {
                return RESULT_UNDECIDED;
            }
        } else {
            return RESULT_PICKED;
        }
    }

    public boolean shouldSend(String id) {
        // skipSampling is never reassigned here, so unless a subclass overrides these methods, the
        // sampling path below always runs.
        if (isSkipSampling()) {
            return isForcePickedUp();
        }

        int checkRet = getSampleResult(id);
        if (RESULT_UNDECIDED == checkRet) {
            checkRet = getNormalPickResult();
        }
        if (RESULT_PICKED == checkRet) {
            return true;
        } else if (RESULT_NOT_PICKED == checkRet) {
            return false;
        } else {
            // Any result other than picked or not picked is logged and treated as do-not-send.
            ApmLogger.logMessage("retPick@" + checkRet);
        }
        return false;
    }

    private void initState() {
    }
}
