/*
 * Callback that receives the recording duration left after a recorded piece is deleted.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

public interface DeleteRecordPcsListener {

    void onDeleteRecordPcs(long cutDuration);
}
