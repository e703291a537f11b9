/*
 * Dialog with two buttons: one opens the login page and then dismisses, the other only dismisses.
 * Each show plays the select sound through RewardEffectManager, and the first use of that
 * singleton also loads its sounds.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;

public class QuestionRuleDialog extends Dialog {

    public QuestionRuleDialog(Context context) {
        super(context, R.style.w4);
        setContentView(R.layout.bn);
        findViewById(R.id.b6q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openLogin(v.getContext());
                dismiss();
            }
        });
        findViewById(R.id.acp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Sound follows super.show so it plays each time the dialog is actually displayed.
        RewardEffectManager.getInstance().playSelectSound();
    }
}
