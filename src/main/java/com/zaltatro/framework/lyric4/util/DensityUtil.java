/*
 * Scales dp by the display density and rounds: 10 dp at density 2.75 gives 28.
 */
package com.zaltatro.framework.lyric4.util;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
