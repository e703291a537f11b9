/*
 * Supplies the list of record options and keeps track of which one is current, through a getter
 * and a setter.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import com.zaltatro.shortvideoapp.module.record.recordopt.model.RecordOption;

import java.util.List;

public interface RecordDataSource {
    List<RecordOption> getItems();

    void setCurrentItem(RecordOption item);

    RecordOption getCurrentItem();
}
