/*
 * Holds server base addresses as volatile static strings and exposes three of the hosts through
 * getters.
 */
package com.zaltatro.fanxing.core.protocol;

public class ServerUrls {
    private static volatile String moHost = "http://mobile-api.example";
    private static volatile String serviceHost = "http://services.example";
    /**
     * This URL and the two derived from moHost below are concatenated once, during class
     * initialization in declaration order. For that reason moHost must be declared first.
     * Assigning a new moHost afterwards would not update the derived strings.
     */
    private static volatile String uploadUrl = moHost + "/upload";
    private static volatile String sharePageUrl = "http://web.example/staticPub/mobile/sharePage/mobileLiveRoom/views/index.html";
    private static volatile String masHost = "http://stats.example";
    private static volatile String songUrl = "http://media.example/mobilesong";
    private static volatile String songV2Url = "http://media.example/mobilesongV2";
    private static volatile String mpsUrl = moHost + "/mfx/mps";
    private static volatile String mfxUrl = moHost + "/mfx";
    private static volatile String logPteUrl = "http://logs.example/pte";
    private static volatile String logKlvUrl = "http://logs.example/klv";
    private static volatile String songReportUrl = "http://report.example/songv2";
    private static volatile String mobileHost = "http://web.example";
    private static volatile String imageUrlFormat = "http://s%d.images.example/";
    private static volatile boolean enabled = true;

    public static String getMoHost() {
        return moHost;
    }

    public static String getServiceHost() {
        return serviceHost;
    }

    public static String getMasHost() {
        return masHost;
    }
}
