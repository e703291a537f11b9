/*
 * Lets an implementing type expose one text label through a single getter.
 */
package com.zaltatro.fanxing.core.protocol;

public interface LabelProvider {
    String getLabel();
}
