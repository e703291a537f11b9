/*
 * A lazily created single instance on top of PickSampler that decides whether a report item is
 * kept. When sampling is skipped, the forced result is used. Otherwise the item's pickupPercent is
 * passed to isPickedUp, and the outcome is logged when ApmLog is enabled.
 */
package com.zaltatro.apmlib.apm;

import com.zaltatro.apmlib.ApmLog;

/**
 * 数据抽样管理类，对抽样器的一层包装
 */
public class PickupManager extends PickSampler{
    private static volatile PickupManager instance;

    public static PickupManager getInstance(){
        if (instance == null){
            synchronized (PickupManager.class){
                if (instance == null){
                    instance = new PickupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both sampler arguments are null. ApmLogger.checkMainThread runs once, on whichever thread
     * first calls getInstance.
     */
    private PickupManager(){
        super(null, null);
        ApmLogger.checkMainThread();
    }

    /**
     * Turns the sampler result into retPick, 1 or -1, and returns true or false from it. For type
     * 7, the log line is "type@7is retPick@1".
     */
    boolean shouldPickup(final ApmDataEnum.ApmDataItem item) {
        String type = String.valueOf(item.type);
        if (isSkipSampling()){
            //跳过采样逻辑
            return isForcePickedUp();
        }
        String targetStr = "type@" + type;
        int retPick;
        if (isPickedUp(item.pickupPercent)){
            retPick = 1;
        } else {
            retPick = -1;
        }
        String returnStr = targetStr + "is retPick@" + retPick;
        if (ApmLog.enabled) {
            ApmLog.info(tag, returnStr);
        }
        if (1 == retPick) {
            return true;
        }
        if (-1 == retPick) {
            return false;
        }
        ApmLogger.logMessage("retPick@" + retPick);
        return false;
    }
}
