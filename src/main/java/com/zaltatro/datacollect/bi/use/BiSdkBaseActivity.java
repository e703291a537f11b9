/*
 * Tracks which annotated fragment pages are open in an activity and how long each stays on screen.
 * Fragments call onFragmentShown and onFragmentHidden, which keep a stack of page names and time
 * the top page with elapsedRealtime. Durations go to PageTracker, and the stack is published there
 * as a slash-joined path. onResume and onPause restart or close the timer. Their resuming and
 * pausing flags stay set until the next main-looper message, so fragments can skip reporting
 * during that window.
 */
package com.zaltatro.datacollect.bi.use;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.datacollect.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class BiSdkBaseActivity extends Activity {
    String activityTag = "";
    /**
     * Open pages in the order they were shown; the last entry is normally currentPage.
     */
    List<String> pageStack = new ArrayList<String>();
    String currentPage = "";
    /**
     * Zero means no timer is running; every duration report checks it first.
     */
    long pageStartTime = 0l;
    String sessionTag = "";
    boolean resuming = false;
    boolean pausing = false;


    public int getStackSize() {
        return pageStack.size();
    }

    public void onFragmentShown(BiSdkBaseFragment fragment) {
        int curPageid = PageTracker.getPageId(fragment.getClass());
        String pageName = curPageid + "";
        if (fragment.getPageSuffix() != null && fragment.getPageSuffix().length() > 0) {
            pageName += ":" + fragment.getPageSuffix();
        }
        // Pages 23 and 24 are ignored completely: no timing, no push and no path update.
        if (pageName.equals("23") || pageName.equals("24"))
            return;
        // Page 0 (a class without BiPage) or a repeat of the current page is neither reported nor
        // pushed, but the path is still republished.
        if (!pageName.equals("0") && !currentPage.equals(pageName)) {
            if (pageStartTime > 0) {
                long duration = SystemClock.elapsedRealtime() - pageStartTime;
                PageTracker.getInstance().reportPageDuration(currentPage, duration);
                DebugLog.debug("bisdk-fo", "show:" + currentPage + ":" + duration);
            }
            currentPage = pageName;
            pageStartTime = SystemClock.elapsedRealtime();
            pageStack.add(pageName);
        }
        String pageUrl = "";
        // For example, a stack of "5" and "7:a" yields "/5/7:a".
        for (int i = 0; i < pageStack.size(); i++) {
            pageUrl += "/" + pageStack.get(i);
        }
        PageTracker.getInstance().setPageName(pageUrl);
        DebugLog.debug("bisdk-fo", pageUrl);
    }

    public void onFragmentHidden(BiSdkBaseFragment fragment) {
        try {
            int curPageid = PageTracker.getPageId(fragment.getClass());
            String pageName = curPageid + "";
            if (fragment.getPageSuffix() != null && fragment.getPageSuffix().length() > 0) {
                pageName += ":" + fragment.getPageSuffix();
            }
            if (pageName.equals(currentPage) && pageStartTime > 0) {
                long duration = SystemClock.elapsedRealtime() - pageStartTime;
                PageTracker.getInstance().reportPageDuration(currentPage, duration);
                DebugLog.debug("bisdk-fo", "close:" + currentPage + ":" + duration);
            }
            // Removes the newest matching entry. If the page was never pushed, lastIndexOf gives
            // -1 and remove throws; the catch then skips the rest, leaving the path unchanged.
            pageStack.remove(pageStack.lastIndexOf(pageName));
            if (pageStack.size() >= 1) {
                currentPage = pageStack.get(pageStack.size() - 1);
                // The page underneath becomes current and starts a fresh timer.
                pageStartTime = SystemClock.elapsedRealtime();
            } else {
                currentPage = "";
                pageStartTime = 0;
            }
            String pageUrl = "";
            for (int i = 0; i < pageStack.size(); i++) {
                pageUrl += "/" + pageStack.get(i);
            }
            PageTracker.getInstance().setPageName(pageUrl);
            DebugLog.debug("bisdk-fo", pageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        resuming = true;
        DebugLog.debug("bisdk-life", "BiSdkBaseActivity onResume");
        super.onResume();
        // Timing restarts only if a page was left current when onPause stopped the timer.
        if (currentPage.length() > 0) {
            pageStartTime = SystemClock.elapsedRealtime();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resuming = false;
            }
        });
    }

    @Override
    protected void onPause() {
        DebugLog.debug("bisdk-life", "BiSdkBaseActivity onPause");
        pausing = true;
        super.onPause();

        if (currentPage.length() > 0 && pageStartTime > 0) {
            long duration = SystemClock.elapsedRealtime() - pageStartTime;
            PageTracker.getInstance().reportPageDuration(currentPage, duration);
            DebugLog.debug("bisdk-fo", "onPause:" + currentPage + ":" + duration);
            // Zeroed so that a later onFragmentHidden does not report the same interval again.
            pageStartTime = 0;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pausing = false;
            }
        });
    }
}
