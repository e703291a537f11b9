/*
 * Callback delivering loaded items plus a flag telling whether an update is needed.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import java.util.List;

public interface ListCallback<K> {
    void onItemsLoaded(List<K> items, boolean needUpdate);
}
