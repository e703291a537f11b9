/*
 * Keeps one timing item per ApmDataEnum key and turns the IApmStatisticsManager calls (event start
 * and end, request and view-load phases, flags and extra pairs) into calls on that item. Items are
 * created on first use in itemMap; when an item's checks pass it calls sendStatistic, which
 * removes the entry under the item's name and posts the report to a single "apm_mgr"
 * HandlerThread. That worker applies the PickupManager sampling decision, builds the parameter map
 * from device and ApmConfig data plus the item's and the global extra pairs, informs AppMonitor,
 * and sends a CsccEntity through StatisticsSender. Performance, network-quality and collected
 * entities skip itemMap and are sent on their own.
 */
package com.zaltatro.apmlib.apm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.FileLogger;
import com.zaltatro.apmlib.common.Md5Util;
import com.zaltatro.apmlib.common.NetworkUtils;
import com.zaltatro.apmlib.common.QueryUtils;
import com.zaltatro.apmlib.common.StringUtil;
import com.zaltatro.apmlib.ipc.IApmStatisticsManager;
import com.zaltatro.apmlib.statistics.StatisticsSender;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.app.monitor.AppMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApmStatisticsManager extends IApmStatisticsManager.Stub {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully built instance.
     */
    private static volatile ApmStatisticsManager instance;
    private static Object instanceLock = new Object();


    public static ApmStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ApmStatisticsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Global pairs from recordString, merged into every item report after the item's own pairs, so
     * they win on a duplicate key.
     */
    public HashMap<String, String> extraParams;
    /**
     * Guards only extraParams, apart from the instance monitor that the synchronized item methods
     * use.
     */
    private Object extraParamsLock = new Object();
    /**
     * Runs every report built by sendPerformance and sendStatistic, in posting order, on the
     * "apm_mgr" thread.
     */
    private final Handler handler;


    /**
     * The thread is started before its looper is read; getLooper waits until the thread's looper
     * exists.
     */
    protected ApmStatisticsManager() {
        HandlerThread handlerThread = new HandlerThread("apm_mgr");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * One item per ApmDataEnum key string; written by the synchronized methods and by the removal
     * in sendStatistic.
     */
    private final HashMap<String/* key转换为string */, ApmDataEnum.ApmDataItem> itemMap = new HashMap<String, ApmDataEnum.ApmDataItem>();


    /**
     * Returns null for a key whose string form is empty; otherwise returns the stored item or a
     * new one from ApmDataEnum.createItem, storing it again either way.
     */
    synchronized ApmDataEnum.ApmDataItem getOrCreateItem(ApmDataEnum key) {
        String s = ApmDataEnum.getKey(key);
        if (!TextUtils.isEmpty(s)) {
            ApmDataEnum.ApmDataItem item = itemMap.get(s);
            if (item == null) {
                item = ApmDataEnum.createItem(key, null);
            }

            itemMap.put(s, item);
            return item;
        }

        return null;
    }

    /**
     * Lookup only: a key without an item yields null and adds nothing, which the query methods
     * below use so that asking never creates an item.
     */
    ApmDataEnum.ApmDataItem getItem(ApmDataEnum key) {
        String s = ApmDataEnum.getKey(key);
        if (!TextUtils.isEmpty(s)) {

            return itemMap.get(s);
        }

        return null;
    }


    @Override
    public synchronized void onStart(ApmDataEnum key, long currentTime) {

        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            // Auto-sending items are cleared first so durations from an earlier cycle cannot leak
            // into this one; items sent through flush keep their earlier values and pairs.
            if (item.autoSendStatic) {
                item.reset();
            }
            item.onStart(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onStart failed");
        }
    }


    @Override
    public synchronized void onEnd(ApmDataEnum key, long currentTime) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.onEnd(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onEnd failed");
        }
    }

    /**
     * currentTime is passed to onStartRequest as the request start time.
     */
    @Override
    public synchronized void onStartRequest(ApmDataEnum key, long currentTime) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.onStartRequest(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onStartRequest failed");
        }
    }

    @Override
    public synchronized void onEndRequest(ApmDataEnum key, long currentTime) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {

            item.onEndRequest(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onEndRequest failed");
        }
    }

    @Override
    public synchronized void onStartLoadViews(ApmDataEnum key, long currentTime) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.onStartLoadViews(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onStartRequest failed");
        }
    }

    @Override
    public synchronized void onEndLoadViewsFromStart(ApmDataEnum key, long currentTime) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.onEndLoadViewsFromStart(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }
    }

    /**
     * Load time is measured from the time given to onStartLoadViews.
     */
    @Override
    public synchronized void onEndLoadViewsFromLoad(ApmDataEnum key, long currentTime) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.onEndLoadViewsFromLoad(currentTime);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }
    }


    /**
     * Unsynchronized read; true only when an item exists and onStart ran for it since its last
     * reset.
     */
    @Override
    public boolean isTracked(ApmDataEnum key) {
        ApmDataEnum.ApmDataItem item = getItem(key);
        if (item != null) {
            return item.isStarted();
        }

        return false;
    }

    @Override
    public boolean isRequested(ApmDataEnum key) {
        ApmDataEnum.ApmDataItem item = getItem(key);
        if (item != null) {
            return item.isRequested();
        }

        return false;
    }


    /**
     * Lets an existing item be reported without a request phase; an unknown key is ignored.
     */
    @Override
    public void clearRequiresRequest(ApmDataEnum key) {
        ApmDataEnum.ApmDataItem item = getItem(key);
        if (item != null) {
            item.requiresRequest = false;
        }
    }

    /**
     * Stores 1 or 0 in state, which goes into the report's state field and the Kgsign signature
     * input.
     */
    @Override
    public synchronized void recordFlag(ApmDataEnum key, boolean successed) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.state = successed ? 1 : 0;
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "successed failed");
        }
    }

    /**
     * Returns -2 both for an unknown key and for an item that has not started.
     */
    @Override
    public long getStartTime(ApmDataEnum key) {
        String s = ApmDataEnum.getKey(key);
        if (!TextUtils.isEmpty(s)) {

            ApmDataEnum.ApmDataItem item = itemMap.get(s);
            if (item != null) {
                return item.getStartTime();
            }
        }

        return -2;
    }


    /**
     * Returns the item's own map as stored, or null when there is no item or no pair yet.
     */
    @Override
    public Map getExternalParams(ApmDataEnum key) {
        String s = ApmDataEnum.getKey(key);
        if (!TextUtils.isEmpty(s)) {

            ApmDataEnum.ApmDataItem item = itemMap.get(s);
            if (item != null) {
                return item.getExternalParams();
            }
        }

        return null;
    }


    /**
     * Pairs stored here apply to every later item report, since this class never removes them; a
     * duplicate key replaces the old value.
     */
    @Override
    public void recordString(String key, String value) {
        synchronized (extraParamsLock) {
            if (extraParams == null) {
                extraParams = new HashMap<String, String>();
            }
            extraParams.put(key, value);
        }
    }


    @Override
    public synchronized void recordPair(ApmDataEnum dataEnum, String key, String value) {
        // Rejects an empty key or a null value; an empty value is accepted.
        if (TextUtils.isEmpty(key) || value == null) {
            if (ApmLog.enabled) {
                ApmLog.error("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key " + key + ",value " + value);
            }
            return;
        }

        ApmDataEnum.ApmDataItem item = getOrCreateItem(dataEnum);
        if (item != null) {
            if (item.extraParams == null) {
                item.extraParams = new HashMap<String, String>();
            }

            item.extraParams.put(key, value);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key " + key + ",value " + value);
        }
    }


    @Override
    public synchronized void recordBundle(ApmDataEnum dataEnum, Bundle b) {
        // A null or empty bundle is only logged.
        if (b != null && b.size() > 0) {
            ApmDataEnum.ApmDataItem item = getOrCreateItem(dataEnum);
            if (item != null) {
                if (item.extraParams == null) {
                    item.extraParams = new HashMap<String, String>();
                }
                Set<String> keySet = b.keySet();
                Iterator<String> iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // getString yields null for absent or non-String entries, which are skipped;
                    // any other value overwrites an earlier one under that key.
                    value = b.getString(key);
                    if (value != null) {
                        item.extraParams.put(key, value);
                    }
                    if (ApmLog.enabled) {
                        ApmLog.info("vz-ApmStatisticsMgr", "onPutExternalParams key " + key + ", value " + value);
                    }
                }
            } else if (ApmLog.enabled) {
                ApmLog.error("vz-ApmStatisticsMgr", "onAddKeyValue failed");
            }

        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "onPutExternalParams failed b " + b);
        }
    }


    /**
     * Sends only for items with autoSendStatic off and every required duration present; otherwise
     * checkAndSend returns false and the item stays in the map.
     */
    @Override
    public synchronized void flush(ApmDataEnum key) {
        ApmDataEnum.ApmDataItem item = getOrCreateItem(key);
        if (item != null) {
            item.checkAndSend();
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "checkStaticOverAndSend failed");
        }
    }

    /**
     * Drops the item without reporting it; the next creating call for the key builds a new item.
     */
    @Override
    public synchronized void discard(ApmDataEnum key) {
        String itemKey = ApmDataEnum.getKey(key);
        if (!TextUtils.isEmpty(itemKey)) {
            itemMap.remove(itemKey);
        }
    }


    @Override
    public void sendPerformance(final int flag, final boolean ok) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // PickupManager decides from the flag's decimal string whether it is reported; the
                // params are built here on the worker, so device readings reflect when the task
                // runs, not when it was posted.
                if (!PickupManager.getInstance().shouldSend(String.valueOf(flag))) {//不予统计
                    return;
                }
                if (ApmLog.enabled) {
                    ApmLog.info("vz-ApmStatisticsMgr", "*********performance begin************");
                }
                HashMap<String, Object> params = buildPerformanceParams(ApmConfig.getContext(), flag, ok);
                if (ApmLog.enabled) {
                    ApmLog.info("vz-ApmStatisticsMgr", "发送性能统计id:" + flag + "-> " + params.toString());
                }
                CsccEntity entity = new CsccEntity(13, null, params, false, 1);
                StatisticsSender.send(entity, false);
                if (ApmLog.enabled) {
                    ApmLog.info("vz-ApmStatisticsMgr", "**********performance end***********");
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike sendPerformance; entities whose isPickUp is false are
     * dropped.
     */
    @Override
    public void recordNetQuality(NetQualityEntity params) {
        if (!params.isPickUp()) {
            return;
        }
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmStatisticsMgr", "NetworkQualityStatistics params=" + params.toMap());
        }
        CsccEntity entity = new CsccEntity(14, null, params.toMap(), false, 1);
        StatisticsSender.send(entity, false);
    }


    /**
     * Null is ignored; the entity supplies both codes of the CsccEntity.
     */
    @Override
    public void recordCollectEntity(DataCollectApmEntity entity) {
        if(entity == null){
            return;
        }

        CsccEntity csccEntity = new CsccEntity(entity.getSubCode(), null, entity.toMap(), false, entity.getCode());
        StatisticsSender.send(csccEntity, false);
    }

    /**
     * Uses getItem, so only an existing item is changed; onStart resets zeroTiming on auto-sending
     * items, so set it after onStart and before the send.
     */
    @Override
    public void setZeroTiming(ApmDataEnum key, boolean enabled) {
        ApmDataEnum.ApmDataItem item = getItem(key);
        if (item != null) {
            item.setZeroTiming(enabled);
        } else if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "setReTry failed");
        }
    }


    /**
     * Called from ApmBean.checkStaticOver once the durations are final; the entry under
     * item.getName() is removed on the calling thread before posting, and the bean's fields are
     * read later on the worker.
     */
    static void sendStatistic(final ApmBean bean) {
        if (ApmLog.enabled) {
            ApmLog.error("vz-ApmStatisticsMgr", "*********begin************");
        }

        final ApmDataEnum.ApmDataItem item = ((ApmDataEnum.ApmDataItem) bean);

        getInstance().itemMap.remove(item.getName());
        getInstance().handler.post(new Runnable() {
            @Override
            public void run() {

                // Unsampled items are still reported to AppMonitor, with pickUp false, but never
                // sent.
                if (!PickupManager.getInstance().shouldPickup(item)) {
                    reportToMonitor(false, bean);
                    if (ApmLog.enabled) {
                        ApmLog.error("vz-ApmStatisticsMgr", "********** unpicked end***********");
                    }
                    return;
                }
                HashMap<String, Object> params = buildItemParams(ApmConfig.getContext(), item);
                // Global pairs are merged last and override item fields with the same key.
                if (getInstance().extraParams != null) {
                    synchronized (getInstance().extraParamsLock) {
                        params.putAll(getInstance().extraParams);
                    }
                }

                int subCode;
                // subCode is the fixed code when ApmConfig.isEnabled() holds and the app version
                // code otherwise.
                if (ApmConfig.isEnabled()) {
                    subCode = 99999;
                } else {
                    subCode = ApmConfig.getInstance().getAppVersionCode();
                }

                CsccEntity entity = new CsccEntity(subCode, null, params, false, 1);
                if (ApmLog.enabled) {
                    ApmLog.info("vz-ApmStatisticsMgr", "发送统计: " + bean.toString());
                }
                // AppMonitor is informed before StatisticsSender.send is called.
                reportToMonitor(true, bean);
                StatisticsSender.send(entity, false);

                if (ApmLog.enabled) {
                    ApmLog.error("vz-ApmStatisticsMgr", "**********end***********");
                }
            }
        });
    }


    /**
     * Records the bean string with its pick-up flag; when sampling is on it also rebuilds the item
     * params, without the global pairs, and writes them as a query string to the file log.
     */
    private static void reportToMonitor(final boolean pickUp, ApmBean bean) {
        AppMonitor.getInstance().getApmMonitor().record(pickUp, bean.toString());
        if (ApmConfig.getInstance().isSamplingEnabled()) {
            ApmDataEnum.ApmDataItem item = ((ApmDataEnum.ApmDataItem) bean);
            String query = QueryUtils.buildQueryString(buildItemParams(ApmConfig.getContext(), item));
            FileLogger.writeLog(query, 1);
        }
    }


    /**
     * Builds the report map: device and ApmConfig fields, a hash of a fixed string under "md5", a
     * hash built from type, state and ver under "Kgsign", then the durations and the item's own
     * pairs.
     */
    private static HashMap<String, Object> buildItemParams(Context context, ApmDataEnum.ApmDataItem item) {
        java.util.HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("net", NetworkUtils.getNetworkTypeCode(context));
        params.put("sdk", Build.VERSION.SDK_INT + "");
        params.put("sys", StringUtil.formatParam(Build.VERSION.RELEASE));
        String ver = ApmConfig.getInstance().getAppId() + "";
        params.put("ver", ver);
        params.put("os", ApmConfig.getInstance().getAppKey());
        params.put("mod", StringUtil.formatParam(Build.MODEL));
        params.put("imei", NetworkUtils.getImei(context));
        params.put("uuid", ApmConfig.getInstance().getDeviceId());
        params.put("uid", ApmConfig.getInstance().getSdkVersion());
        params.put("vip_type", ApmConfig.getInstance().getRomVersion());
        params.put("channelid", ApmConfig.getInstance().getChannel());
        params.put("gitversion", ApmConfig.getInstance().getBrand());
        params.put("m_type", String.valueOf(ApmConfig.getInstance().getSubTypeCode()));
        params.put("moontype", ApmConfig.getInstance().getTypeCode() + "");

        String gitversion = new Md5Util().md5("APM_SIGN_KEY");
        params.put("md5", gitversion);

        Md5Util encryptUtil = new Md5Util();
        String[] md5Key = new String[3];
        md5Key[0] = item.type + "";
        md5Key[1] = item.state + "";
        md5Key[2] = ver;
        gitversion = encryptUtil.md5WithCharset(md5Key[0] + md5Key[1] + md5Key[2] + params.get("key"), "utf-8");
        params.put("Kgsign", gitversion);

        params.put("type", String.valueOf(item.type));
        params.put("state", String.valueOf(item.state));

        // Durations appear only when measured: datetime whenever totalTime is not -2, loadtime and
        // delay only when their phase is also required. A zeroed item reports "0" for each one
        // present.
        if (ApmBean.isValidTime(item.totalTime)) {
            params.put("datetime", String.valueOf(item.totalTime));
        }
        if (item.requiresLoadViews && ApmBean.isValidTime(item.loadTime)) {
            params.put("loadtime", String.valueOf(item.loadTime));
        }
        if (item.requiresRequest && ApmBean.isValidTime(item.requestTime)) {
            params.put("delay", String.valueOf(item.requestTime));
        }

        // Added last, so an item pair with a standard key such as "type" replaces the computed
        // value.
        if (item.extraParams != null) {
            params.putAll(item.extraParams);
        }

        return params;
    }


    /**
     * Builds the sendPerformance map; flag 45001 gets useScene 2 or 1 from ok, any other flag gets
     * winState and state_2.
     */
    private static HashMap<String, Object> buildPerformanceParams(Context context, int flag, boolean ok) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", flag);
        params.put("uid", ApmConfig.getInstance().getSdkVersion());
        params.put("os", ApmConfig.getInstance().getAppKey());
        params.put("ver", ApmConfig.getInstance().getAppId());
        params.put("mod", StringUtil.formatParam(Build.MODEL));
        if (flag != 45001) { // 45001 reports useScene instead of winState/state_2
            int net;
            // winState is 5 on Wi-Fi and transferring, 6 on Wi-Fi otherwise, 7 off Wi-Fi and
            // transferring, 8 otherwise; state_2 is 1 when ok, else 3.
            if (NetworkUtils.isWifiConnected(context)) {
                net = NetworkUtils.isTransferring(context) ? 5 : 6;
            } else {
                net = NetworkUtils.isTransferring(context) ? 7 : 8;
            }
            params.put("winState", net);
            params.put("state_2", ok ? 1 : 3);
        } else {
            params.put("useScene", ok ? 2 : 1);
        }
        // Reads the first two entries, so getSampleRates must return at least two values.
        int[] sampleRates = ApmConfig.getInstance().getSampleRates();
        params.put("p2CPU", sampleRates[0]);
        params.put("p3CPU", sampleRates[1]);
        params.put("p2workingSet", ApmConfig.getInstance().getExtras(context));
        params.put("p3workingSet", NetworkUtils.getWorkingSet(context));
        params.put("memory", NetworkUtils.getTotalMemory(context));
        params.put("leaveMemory", NetworkUtils.getAvailableMemory(context));
        return params;
    }


}
