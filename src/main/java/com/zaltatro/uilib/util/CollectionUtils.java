/*
 * Treats a null collection as empty, so callers skip null checks.
 */
package com.zaltatro.uilib.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
