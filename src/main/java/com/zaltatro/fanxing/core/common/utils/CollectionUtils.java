package com.zaltatro.fanxing.core.common.utils;

/**
 * The collection checks of uilib's CollectionUtils, for the callers that import them from here.
 */
public class CollectionUtils extends com.zaltatro.uilib.util.CollectionUtils {
}
