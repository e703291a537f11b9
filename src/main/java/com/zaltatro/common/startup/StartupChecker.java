package com.zaltatro.common.startup;

import android.content.Context;

import com.zaltatro.common.util.UpdateChecker;

/**
 * The checks run once the main screen shows: a newer version is offered.
 */
public class StartupChecker {

    public static void check(Context context, boolean silence, boolean mainUpdate) {
        UpdateChecker.checkUpdate(context, silence, mainUpdate);
    }
}
