/*
 * Singleton that maps fragment classes to page ids and sends page-duration events. getPageId reads
 * the BiPage annotation, and reportPageDuration wraps a duration in a usage-duration UseEvent. The
 * activities store their current page path in pageName.
 */
package com.zaltatro.datacollect.bi.use;

import com.zaltatro.datacollect.UseEventReporter;
import com.zaltatro.datacollect.util.DebugLog;

public class PageTracker {
    private static volatile PageTracker instance = new PageTracker();
    String pageName = "";
    public static PageTracker getInstance() {
        return instance;
    }
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    public static int getPageId(Class<?> className) {
        // Returns 0 when the class has no BiPage, and 528178838 if reading the annotation throws.
        int curPageid = 0;
        DebugLog.debug("bisdk", "className for pageid:" + className.getName());
        try {
            BiPage biPage = className.getAnnotation(BiPage.class);
            if (biPage == null) {
                return curPageid;
            }
            curPageid = biPage.pageId();
            DebugLog.debug("bisdk", "curPageid:" + curPageid);
        } catch (Exception e) {
            e.printStackTrace();
            return 528178838;
        }
        return curPageid;
    }

    public void reportPageDuration(String pageid, long duration) {
        UseEvent pageEvent = new UseEvent(BiEventType.USAGE_DURATION);
        // The duration is milliseconds between elapsedRealtime readings, sent as decimal text. The
        // page id is the activity's page name, possibly "id:suffix".
        pageEvent.setValue(duration + "");
        pageEvent.setPageId(pageid);
        UseEventReporter.reportUseEvent(pageEvent);
    }
}
