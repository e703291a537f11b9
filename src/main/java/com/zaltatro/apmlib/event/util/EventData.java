/*
 * Holds values set once at construction; sessionId is never assigned in this class, so
 * getSessionId returns null unless a subclass sets it.
 */
package com.zaltatro.apmlib.event.util;

/**
 * The fixed part of a statistics event: its id, the page or feature, the action and the item.
 */
public class EventData {

    protected int mev;
    protected String actionId;
    protected String actionName;
    protected String source;
    protected String sessionId;

    /**
     * Arguments are stored as given, nulls included.
     */
    public EventData(int mev, String actionId, String actionName, String source) {
        this.mev = mev;
        this.actionId = actionId;
        this.actionName = actionName;
        this.source = source;
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public String getSource() {
        return source;
    }

    public String getSessionId() {
        return sessionId;
    }
}
