/*
 * Runs guide steps one at a time in the fixed order of tagOrder, with all state static and shared
 * across the process. addTag stores each step's Runnable at its tagOrder position and marks the
 * tag as arrived. When the last of the four tags preset in tagStates arrives, that call starts
 * advance. advance runs the step at the current position, skipping empty slots, and moves on only
 * when called again; past the last slot it sets finished.
 */
package com.zaltatro.fanxing.guide;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuideQueue {
    private static Map<String, Boolean> tagStates = new HashMap();
    private static SparseArray<Runnable> pendingTasks = new SparseArray();
    private static int position = 0;
    private static boolean finished = false;
    private static final ArrayList<String> tagOrder;

    static {
        tagStates.put("tag_update", false);
        tagStates.put("tag_time_lock", false);
        tagStates.put("tag_video", false);
        tagStates.put("tag_start_play", false);

        tagOrder = new ArrayList();
        tagOrder.add("tag_time_lock");
        tagOrder.add("tag_update");
        tagOrder.add("tag_age");
        tagOrder.add("tag_video");
        tagOrder.add("tag_question_task");
        tagOrder.add("tag_start_play");
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void addTag(String tag, Runnable runnable) {
        // A tag already marked true is ignored, so each tag registers only once.
        if (isTagDone(tag)) return;//已完成添加的不再处理
        // A tag absent from tagOrder gets index -1, a slot that advance never visits.
        pendingTasks.put(GuideQueue.tagOrder.indexOf(tag), runnable);
        // Only the preset tags can start the queue; tag_age and tag_question_task are just queued,
        // though they are also recorded in tagStates as true.
        boolean gating = tagStates.containsKey(tag);
        tagStates.put(tag, true);
        Log.e("add tag", tag);
        // 所有必需的标签都到齐后才开始依次执行
        boolean autoExecute = true;
        for (Map.Entry entry : tagStates.entrySet()) {
            if (!((Boolean)entry.getValue()).booleanValue()) {
                autoExecute = false;
                break;
            }
        }
        if (autoExecute && gating) {
            Log.e("GuideQueen", "start");
            advance();
        }
    }

    public static void advance() {
        if (position < tagOrder.size()) {
            Runnable once = pendingTasks.get(position);
            pendingTasks.remove(position);
            Log.e("GuideQueen", "next:" + position);
            position++;
            if (once != null) {
                once.run();
            } else {
                advance();
            }
        } else {
            finished = true;
            pendingTasks.clear();
        }
    }

   public static boolean isTagDone(String key) {
       Boolean b = tagStates.get(key);
       return b != null ? b.booleanValue() : false;
   }
}
