/*
 * Wraps a parameter map in a CsccEntity and reports it through CsccClient, returning false instead
 * of throwing on any exception or error.
 */
package com.zaltatro.apmlib.event.util;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.cscc.ipc.CsccClient;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class EventSender {

    public static boolean send(HashMap<String,Object> params, int type) {
        try {
            int channelid=0;
            // While ApmLog.enabled is true the channel id is fixed at 99999; otherwise type 0 uses
            // the platform id and any other type uses the app version code.
            if(ApmLog.enabled){
                channelid=99999;
            }else{
                if(type==0){
                    channelid= ApmConfig.getInstance().getPlatformId();
                }else{
                    channelid= ApmConfig.getInstance().getAppVersionCode();
                }
            }
            return CsccClient.report(new CsccEntity(channelid,null,params,false,type), true);
        } catch (Exception t) {
            t.printStackTrace();
            if(ApmLog.enabled){
                ApmLog.debug("EasytraceSender","exception throwed");
            }
            return false;
        } catch (Error t) {
            t.printStackTrace();
            return false;
        }
    }
}
