/*
 * Lazily creates one in-process ICsccManagerService stub whose report calls run
 * StatisticsSender.send synchronously and return its result.
 */
package com.zaltatro.apmlib.statistics.cscc;

import com.zaltatro.apmlib.cscc.ipc.ICsccManagerService;
import com.zaltatro.apmlib.statistics.StatisticsSender;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.List;

/**
 * The cscc service of this process: each report is posted by StatisticsSender.
 */
public class CsccServiceLocator {

    /**
     * volatile so the double-checked lock in getService publishes a fully built stub to other
     * threads.
     */
    private static volatile ICsccManagerService service;

    public static ICsccManagerService getService() {
        if (service == null) {
            synchronized (CsccServiceLocator.class) {
                if (service == null) {
                    service = new CsccManagerService();
                }
            }
        }
        return service;
    }

    private static class CsccManagerService extends ICsccManagerService.Stub {
        @Override
        public boolean report(CsccEntity csccEntity, boolean normal) {
            return StatisticsSender.send(csccEntity, normal);
        }

        @Override
        public boolean reportBatch(List<CsccEntity> csccEntityList) {
            // A null list returns false and an empty list returns true. Every entity is sent as a
            // normal report even after one fails, and the result is true only if all were sent.
            boolean all = csccEntityList != null;
            if (all) {
                for (CsccEntity entity : csccEntityList) {
                    all &= StatisticsSender.send(entity, true);
                }
            }
            return all;
        }
    }
}
