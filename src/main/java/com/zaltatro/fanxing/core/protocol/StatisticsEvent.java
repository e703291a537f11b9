package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.apmlib.event.util.EventData;
import com.zaltatro.apmlib.event.StatEvent;

/**
 * A statistics event of one of the ids in StatisticsEventIds.
 */
public class StatisticsEvent extends StatEvent {

    public StatisticsEvent(EventData data) {
        super(data);
    }
}
