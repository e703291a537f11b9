/*
 * Converts dp to pixels using the display density of UiLibConfig's context.
 */
package com.zaltatro.uilib.util;

import com.zaltatro.uilib.UiLibConfig;

public class DensityUtils {

    public static int dpToPx(float dpValue) {
        final float scale = UiLibConfig.getInstance().getContext().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds, so 10dp at density 2.75 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
