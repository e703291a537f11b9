/*
 * Fixed web addresses for the user, privacy and upload agreement pages and an activity page. Each
 * getter returns a constant string, and unlike AppConfig none of them reads ConfigHelper.
 */
package com.zaltatro.fanxing.core.common.config;

public class AgreementUrls {
    public static String getUserAgreementUrl() {
        return "https://activity.app.example/vo-activity/9694d1f0-3eaa-11eb-b63e-b5551d784bc1/UserAgreement.html";
    }

    public static String getPrivateAgreementUrl() {
        return " https://activity.app.example/vo-activity/9694d1f0-3eaa-11eb-b63e-b5551d784bc1/PrivateAgreement.html";

    }

    public static String getUploadAgreementUrl() {
        return "https://activity.app.example/vo-activity/9694d1f0-3eaa-11eb-b63e-b5551d784bc1/UploadAgreement.html";
    }

    public static String getActivityUrl() {
        return "https://activity.app.example/vo-activity/37b3df80-eccc-11ea-bb3b-ef0accf3f1c4/index.html";
    }
}
