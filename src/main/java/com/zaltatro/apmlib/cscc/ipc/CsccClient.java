/*
 * Static wrappers that fetch the ICsccManagerService from CsccServiceLocator and report entities
 * to it, turning every failure into a false result.
 */
package com.zaltatro.apmlib.cscc.ipc;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.statistics.cscc.CsccServiceLocator;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

/**
 * Client side access to {@link com.zaltatro.apmlib.cscc.ipc.ICsccManagerService}
 */
public class CsccClient {

    private static ICsccManagerService getService() throws Exception {
        return CsccServiceLocator.getService();
    }

    /**
     * True only when the locator returns a non-null service; a throw gives false.
     */
    public static boolean isServiceAvailable() {
        try {
            ICsccManagerService service = getService();
            if (service != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * A null service throws inside the try and so also yields false. The stack trace is printed
     * only when logging is enabled.
     */
    public static boolean report(CsccEntity csccEntity, boolean normal) {
        try {
            ICsccManagerService service = getService();
            return service.report(csccEntity, normal);
        } catch (Exception e) {
            if (ApmLog.enabled) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
