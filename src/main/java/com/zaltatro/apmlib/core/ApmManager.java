/*
 * Eagerly created singleton whose report method passes each event to the Dispatcher singleton
 * without filtering it.
 */
package com.zaltatro.apmlib.core;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.apmlib.event.EventBase;

/**
 * The app's front for statistics events: each report is handed to the Dispatcher.
 */
public class ApmManager {
    private static final ApmManager instance = new ApmManager();

    public static ApmManager getInstance() {
        return instance;
    }

    public void report(EventBase event) {
        Dispatcher.getInstance().submit(event);
    }
}
