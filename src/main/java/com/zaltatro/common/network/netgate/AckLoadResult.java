/*
 * Plain public fields with no constructor, so both lists start null until the loader sets them.
 */
package com.zaltatro.common.network.netgate;

import java.util.List;

/**
 * What loadAckConfig read: the data items and the host lists, each null when the cache has none.
 */
public class AckLoadResult {
    public List<AckDataEntity> dataList;
    public List<AckHostConfigEntity> hostList;
}
