/*
 * Forwards a usage event's data string to DataCollector under fixed event codes.
 */
package com.zaltatro.datacollect;

import com.zaltatro.datacollect.bi.use.UseEvent;

public class UseEventReporter {
    public static void reportUseEvent(UseEvent event){
        DataCollector.getInstance().reportEvent(event.getData());
    }
}
