package com.zaltatro.fanxing.keeplive;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * 用于保活的同步适配器
 */
public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Kept from the constructor but not used by onPerformSync.
     */
    ContentResolver resolver;

    public AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver = context.getContentResolver();
    }

    /**
     * 该函数为同步执行的操作，不是在UI线程中执行的
     *
     * @param account    : 发起同步的账户
     * @param bundle     : 一些附加的同步参数
     * @param s          : 要同步的内容提供者的authority
     * @param contentPro : 对应该authority的ContentProviderClient
     * @param syncResult :通过该对象将错误信息传递给同步管理器
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentPro, SyncResult syncResult) {

    }

}
