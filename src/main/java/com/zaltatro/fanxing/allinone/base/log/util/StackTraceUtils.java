/*
 * Formats part of the current thread's stack as lines such as "Foo.bar(Foo.java:42)" under a "Java
 * Stack:" header. The output starts at the first frame outside FALogAgent and this class.
 */
package com.zaltatro.fanxing.allinone.base.log.util;

import com.zaltatro.fanxing.allinone.base.log.agent.FALogAgent;

public class StackTraceUtils {

    /**
     * 获取对打印日志的地方的堆栈解析
     */
    public static String getCallerStack(int maxDepth) {
        StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
        int callerIndex = findCallerIndex(callStack);
        // This clamps the depth so the last position read is callStack.length - 1. For example,
        // with length 20, callerIndex 6 and maxDepth 30, the depth becomes 13 and positions 7 to
        // 19 are printed.
        if (maxDepth + callerIndex > callStack.length) maxDepth = callStack.length - callerIndex - 1;
        StringBuilder sb = new StringBuilder();
        sb.append("Java Stack:" + "\n");
        for (int i = 1; i <= maxDepth; i++) {
            int pos = i + callerIndex;
            if (pos < callStack.length) {
                sb.append(simpleClassName(callStack[pos].getClassName())).append(".").append(callStack[pos].getMethodName())
                        .append("(").append(callStack[pos].getFileName()).append(":").append(callStack[pos].getLineNumber()).append(")");
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private static int findCallerIndex(StackTraceElement[] callStack) {
        // The scan starts at index 5 and looks for the first frame that belongs to neither class.
        // It returns the index one below that frame, so that i = 1 in getCallerStack lands on it.
        // If no such frame exists it returns -1.
        int start = 5;
        for (int i = start; i < callStack.length; i++) {
            String className = callStack[i].getClassName();
            if (!className.equals(FALogAgent.class.getName()) && !className.equals(StackTraceUtils.class.getName())) {
                return i - 1;
            }
        }
        return -1;
    }

    private static String simpleClassName(String className) {
        // lastIndexOf returns -1 for a name without a dot, so the whole name is kept.
        return className.substring(className.lastIndexOf(".")+1);
    }
}
