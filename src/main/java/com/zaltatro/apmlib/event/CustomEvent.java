/*
 * An EventData whose constructor only forwards its four values to the superclass, adding no
 * behaviour.
 */
package com.zaltatro.apmlib.event;

import com.zaltatro.apmlib.event.util.EventData;

public class CustomEvent extends EventData {

    public CustomEvent(int mev, String actionId, String actionName, String source) {
        super(mev, actionId, actionName, source);
    }

}
