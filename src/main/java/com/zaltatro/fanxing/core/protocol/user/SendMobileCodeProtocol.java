package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

/**
 * The SMS code requests under the name the account-login screens import.
 */
public class SendMobileCodeProtocol extends com.zaltatro.fanxing.core.protocol.account.SendMobileCodeProtocol {

    public SendMobileCodeProtocol(Context context) {
        super(context);
    }
}
