/*
 * Adds nothing to AckDataEntry; the JSON string is parsed by the parent constructor.
 */
package com.zaltatro.common.network.netgate;

import com.zaltatro.fanxing.core.ack.entity.AckDataEntry;

/**
 * One cached ACK data item, read from its JSON form.
 */
public class AckDataEntity extends AckDataEntry {

    public AckDataEntity(String json) {
        super(json);
    }
}
