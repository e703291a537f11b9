/*
 * Keeps measurement beans in one map keyed by ApmDataEnum.getBeanDefaultKey and sends
 * network-quality entities to the statistics reporter. Because of that keying, constants with the
 * same id and tag land on the same bean. putLong, updateLong, putFlag and putStrings create a bean
 * on demand, while addLong and the three state queries only look up an existing one. markEnd drops
 * the bean, so the next start builds a new one.
 */
package com.zaltatro.fanxing.core.apm;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.apm.sampling.Sampler;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.CsccStatistics;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class ApmStatisticsManager implements ApmReporter {
    private static ApmStatisticsManager instance;
    private static final Object lock = new Object();

    /**
     * Set from Sampler.sample each time an instance is constructed, and read through isPickedUp.
     */
    private static boolean pickedUp = false;

    static ApmStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApmStatisticsManager();
                }
            }
        }
        return instance;
    }

    protected ApmStatisticsManager() {
        // Evaluates to 20: abs keeps the value non-negative and min caps it at 100.
        float pickedPercent = Math.min(Math.abs(20.0F), 100.0F);

        FxLogger.i("vz-ApmStatisticsMgr", "picked percent : " + pickedPercent);

        pickedUp = Sampler.sample(pickedPercent);

        FxLogger.i("vz-ApmStatisticsMgr", "isPickedUp : " + isPickedUp());
    }

    public static boolean isPickedUp() {
        // When Sampler reports enabled, callers are treated as picked up regardless of the stored
        // draw.
        if (Sampler.isEnabled()) {
            return true;
        }
        return pickedUp;
    }

    private static boolean shouldReport(NetQualityEntity entity) {
        if (Sampler.isEnabled()) {
            return true;
        }
        // Without the Sampler override, the decision comes from the per-kind value fixed in
        // NetQualityEnum.
        return entity.isPickUp();
    }

    /**
     * Written only inside methods synchronized on this instance, namely getOrCreateBean and
     * markEnd.
     */
    private final HashMap<String, ApmDataEnum.ApmDataBean> beans = new HashMap<>();

    /**
     * 请保证线程安全
     */
    synchronized ApmDataEnum.ApmDataBean getOrCreateBean(ApmDataEnum apmData) {
        String beanKey = ApmDataEnum.getBeanDefaultKey(apmData);
        if (TextUtils.isEmpty(beanKey)) {
            return null;
        }
        ApmDataEnum.ApmDataBean apmBean = beans.get(beanKey);
        if (apmBean == null) {
            apmBean = ApmDataEnum.newApmBean(apmData, beanKey);
        }
        // The put runs even for an existing bean, which just rewrites the same mapping.
        beans.put(beanKey, apmBean);
        return apmBean;
    }

    ApmDataEnum.ApmDataBean getBean(ApmDataEnum apmData) {
        String beanKey = ApmDataEnum.getBeanDefaultKey(apmData);
        if (TextUtils.isEmpty(beanKey)) {
            return null;
        }
        return beans.get(beanKey);
    }

    @Override
    public synchronized void putLong(ApmDataEnum apmData, long startTime) {
        ApmDataEnum.ApmDataBean apmBean = getOrCreateBean(apmData);
        if (apmBean != null) {
            // The bean, found or newly created, is reset before onStart receives the time, so
            // repeated putLong calls reuse one object.
            apmBean.reset();
            apmBean.onStart(startTime);
        } else {
            FxLogger.i("vz-ApmStatisticsMgr", "onStart failed");
        }
    }

    @Override
    public synchronized void addLong(ApmDataEnum apmData, long endTime) {
        // Unlike the start methods, no bean is created here, so ending a key that was never
        // started only logs.
        ApmDataEnum.ApmDataBean apmBean = getBean(apmData);
        if (apmBean != null) {
            apmBean.onEnd(endTime);
        } else {
            FxLogger.i("vz-ApmStatisticsMgr", "onEnd failed");
        }
    }

    @Override
    public synchronized void updateLong(ApmDataEnum apmData, long startTime) {
        ApmDataEnum.ApmDataBean apmBean = getOrCreateBean(apmData);
        if (apmBean != null) {
            apmBean.onStartRequest(startTime);
        } else {
            FxLogger.i("vz-ApmStatisticsMgr", "onStartRequest failed");
        }
    }

    @Override
    public boolean hasValue(ApmDataEnum apmData) {
        ApmDataEnum.ApmDataBean apmBean = getBean(apmData);
        return apmBean != null;
    }

    @Override
    public boolean isFlagSet(ApmDataEnum apmData) {
        ApmDataEnum.ApmDataBean apmBean = getBean(apmData);
        if (apmBean != null) {
            return apmBean.isStarted();
        }
        return false;
    }

    @Override
    public boolean isTimed(ApmDataEnum apmData) {
        ApmDataEnum.ApmDataBean apmBean = getBean(apmData);
        if (apmBean != null) {
            return apmBean.isRequesting();
        }
        return false;
    }

    @Override
    public synchronized void putFlag(ApmDataEnum apmData, boolean status) {
        ApmDataEnum.ApmDataBean apmBean = getOrCreateBean(apmData);
        if (apmBean != null) {
            apmBean.state = status ? 1 : 0;
        } else {
            FxLogger.i("vz-ApmStatisticsMgr", "successed failed");
        }
    }

    @Override
    public synchronized void putStrings(ApmDataEnum apmData, String paramKey, String paramValue) {
        // An empty key or a null value is rejected before any bean is created; an empty value
        // string is accepted.
        if (TextUtils.isEmpty(paramKey) || paramValue == null) {
            FxLogger.i("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key " + paramKey + ",value " + paramValue);
            return;
        }

        ApmDataEnum.ApmDataBean apmBean = getOrCreateBean(apmData);
        if (apmBean != null) {
            // The params map is created on the first pair, and a repeated key overwrites the
            // earlier value.
            if (apmBean.externalParams == null) {
                apmBean.externalParams = new HashMap<>();
            }
            apmBean.externalParams.put(paramKey, paramValue);
        } else {
            FxLogger.i("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key " + paramKey + ",value " + paramValue);
        }
    }

    @Override
    public synchronized void markEnd(ApmDataEnum apmData) {
        String beanKey = ApmDataEnum.getBeanDefaultKey(apmData);
        if (TextUtils.isEmpty(beanKey)) {
            return;
        }
        // Removing an absent key has no effect; later lookups find nothing until a start method
        // recreates the bean.
        beans.remove(beanKey);
    }

    @Override
    public void reportNetQuality(NetQualityEntity entity) {
        if (!shouldReport(entity)) {
            return;
        }
        FxLogger.log("vz-ApmStatisticsMgr", "NetworkQualityStatistics params=" + entity.toMap());
        // toMap is called twice, once for the log line and once for the report, so each builds its
        // own map.
        CsccStatistics.report(new CsccEntity(14, null, entity.toMap(), true, 1), false);
    }
}
