/*
 * Adds nothing to View.OnClickListener, so implementers supply only onClick(View).
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.view.View;

public interface ItemClickListener extends View.OnClickListener {
}
