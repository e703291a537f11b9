/*
 * Single boolean query that the phone-input fragment asks its host before submitting a number.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

public interface AgreementChecker {

    boolean checkAgreement();
}
