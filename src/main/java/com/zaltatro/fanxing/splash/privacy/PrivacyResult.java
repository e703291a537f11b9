/*
 * A marker interface with no members, passed to both PrivacyCallback methods.
 */
package com.zaltatro.fanxing.splash.privacy;

public interface PrivacyResult {

}
