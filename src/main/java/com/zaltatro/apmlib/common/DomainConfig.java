/*
 * Keeps a static name-to-URL table that ApiClient's interceptor uses for routing. getDomain
 * returns null for any unlisted name.
 */
package com.zaltatro.apmlib.common;

import java.util.HashMap;

/**
 * Domain Config
 */
public class DomainConfig {
    private static HashMap<String, String> domains = new HashMap<>();

    public static String getDomain(String key) {
        return domains.get(key);
    }

    /**
     * Needs ApmConfig.getInstance() to be non-null.
     */
    public static void refreshDomains() {
        domains.clear();
        domains.put("domain1", ApmConfig.getInstance().getDomainOne());
        domains.put("domain2", ApmConfig.getInstance().getPathSeparator());
        domains.put("domain3", ApmConfig.getInstance().getDomainThree());
    }
}
