/*
 * Validates a phone number and a code before they are submitted, showing a toast for the first
 * problem found. It can also watch the SMS provider and pass the verification code from the newest
 * inbox message to a callback. listenForSms registers a ContentObserver that re-reads the inbox on
 * every change. stopListening or release must be called to unregister it, because the observer
 * holds the Activity.
 */
package com.zaltatro.fanxing.core.modul.user.account;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the phone number and code a user types (with a toast when one is wrong) and fills in the
 * code from an incoming SMS of the service number while listening.
 */
public class SmsCodeHelper {
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * The first run of four to six digits in the message body is taken as the code. For example,
     * "code 482913, valid 5 min" gives "482913".
     */
    private static final Pattern CODE = Pattern.compile("(\\d{4,6})");

    private final Activity activity;
    private ContentObserver observer;

    public SmsCodeHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showToastRes(activity, R.string.fx_phone_empty);
            return false;
        }
        // The number must be exactly 11 digits starting with 1, so "12345678901" passes, while
        // "+8612345678901" and numbers with spaces fail.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils2.showToastRes(activity, R.string.fx_phone_invalid);
            return false;
        }
        return true;
    }

    public boolean checkPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public boolean checkNotEmpty(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils2.showToastRes(activity, R.string.fx_code_empty);
            return false;
        }
        return true;
    }

    public void listenForSms(Handler handler, final SmsCallback callback) {
        // Any earlier observer is removed first, so repeated calls never leave two observers
        // registered.
        stopListening();
        // onChange runs on the given Handler's thread, and the callback is called there, possibly
        // several times if the provider reports several changes.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                String code = readLatestCode();
                if (code != null) {
                    callback.onCodeReceived(code);
                }
            }
        };
        try {
            activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
        } catch (Exception e) {
            // If registration throws, the field is cleared so stopListening does not unregister an
            // observer that was never registered.
            observer = null;
        }
    }

    private String readLatestCode() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_INBOX, new String[]{"address", "body"},
                    null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String address = cursor.getString(0);
                String number = AppConfig.getSmsNumber();
                // When a service number is configured, the sender address must end with it, which
                // lets prefixed forms of the same number match. With no number configured, any
                // sender is accepted.
                if (!TextUtils.isEmpty(number) && (address == null || !address.endsWith(number))) {
                    return null;
                }
                Matcher m = CODE.matcher(cursor.getString(1));
                return m.find() ? m.group(1) : null;
            }
        } catch (Exception e) {
            // Errors such as a missing SMS read permission are only logged, and the method returns
            // null, so no code is delivered.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void stopListening() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void release() {
        stopListening();
    }

    public interface SmsCallback {
        void onCodeReceived(String code);
    }
}
