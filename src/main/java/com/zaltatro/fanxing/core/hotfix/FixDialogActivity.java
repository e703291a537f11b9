/*
 * Shows a single restart notice as a dialog on an otherwise empty activity, and finishes the
 * activity once the dialog goes away, whether by OK, back or a touch outside it, so the user
 * returns to the screen underneath.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.coolchild.R;

/**
 * Tells the user that a fix has been installed and takes effect after the app restarts; opened
 * by BaseActivity when a HotfixEvent reports a status above 1.
 */
public class FixDialogActivity extends Activity {

    public static Intent createIntent(Context context, int status) {
        Intent intent = new Intent(context, FixDialogActivity.class);
        intent.putExtra("status", status);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.fx_hotfix_restart)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss rather than on the button also covers back presses,
                        // since the OK button's null listener only dismisses the dialog.
                        finish();
                    }
                })
                .show();
    }
}
