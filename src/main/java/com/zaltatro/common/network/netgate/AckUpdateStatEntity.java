/*
 * Collects update statistics as pairs. Each stat is a two-element array holding the cached item at
 * index 0 and the updated one at index 1.
 */
package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ACK update changed: the cached versions, each compared item (old and new, null when
 * unchanged) and the lists that stayed.
 */
public class AckUpdateStatEntity {
    public int mainVersion;
    public int subVersion;
    /**
     * final, so the lists themselves cannot be replaced, though callers can still add to them
     * directly.
     */
    public final List<AckHostConfigEntity[]> hostStats = new ArrayList<>();
    public final List<AckDataEntity[]> dataStats = new ArrayList<>();
    private List<AckHostConfigEntity> hostList;
    private List<AckDataEntity> dataList;

    /**
     * Pairs are appended in call order and never deduplicated, so adding the same host twice
     * stores two entries.
     */
    public void addHostStat(AckHostConfigEntity cached, AckHostConfigEntity updated) {
        hostStats.add(new AckHostConfigEntity[]{cached, updated});
    }

    public void addDataStat(AckDataEntity cached, AckDataEntity updated) {
        dataStats.add(new AckDataEntity[]{cached, updated});
    }

    public void setHostList(List<AckHostConfigEntity> hostList) {
        this.hostList = hostList;
    }

    public void setDataList(List<AckDataEntity> dataList) {
        this.dataList = dataList;
    }
}
