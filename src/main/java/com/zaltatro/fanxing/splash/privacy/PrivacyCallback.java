/*
 * A pair of callbacks that report whether the user agreed to or declined the privacy terms, each
 * receiving a PrivacyResult.
 */
package com.zaltatro.fanxing.splash.privacy;

public interface PrivacyCallback {

    void onAgree(PrivacyResult result);

    void onDecline(PrivacyResult result);

}
