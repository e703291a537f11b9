/*
 * Wraps a data object with a settable status, a summary string, a reset and a string tag.
 */
package com.zaltatro.shortvideo.common.wrapper;

public interface ItemWrapper<T> {
    public T getData();
    public void setStatus(int status);
    public String getSummary();
    public void reset();
    public String getTag();
    public void setTag(String tag);
}
