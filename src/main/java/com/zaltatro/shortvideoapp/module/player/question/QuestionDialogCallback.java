/*
 * Operations a question dialog offers to its owner and to its panels; QuestionResultView calls
 * reset on it from its confirm button.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.os.Bundle;

public interface QuestionDialogCallback {

    void setArguments(Bundle bundle);

    void reset();

    /**
     * 页面显示切换时回调
     *
     * @param visible 是否可见
     */
    void onVisibilityChanged(boolean visible);

    void showQuestionDialog();

    void refresh();

    void onDestroy();

}
