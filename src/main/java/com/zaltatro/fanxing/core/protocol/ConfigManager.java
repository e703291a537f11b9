package com.zaltatro.fanxing.core.protocol;

/**
 * The remote config under the name older screens use.
 */
public class ConfigManager {

    public static FxConfigManager getInstance() {
        return FxConfigManager.getInstance();
    }
}
