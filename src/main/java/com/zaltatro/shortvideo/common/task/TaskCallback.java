/*
 * Empty interface with no methods; a pipeline only stores one through setCallback.
 */
package com.zaltatro.shortvideo.common.task;

public interface TaskCallback {
}
