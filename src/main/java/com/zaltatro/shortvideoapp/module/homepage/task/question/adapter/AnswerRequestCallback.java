/*
 * Completes a server answer request started by AnswerClickListener. On success it ends the timing
 * begun under the same key and marks the answer on the listener's view holder, then tells the
 * option listener when the pick was correct; on failure it reports the error. Both outcomes clear
 * the listener's requesting flag so the option can be tapped again.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.view.View;

import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.report.ErrorReporter;
import com.zaltatro.fanxing.core.protocol.ApmDataConstants;

class AnswerRequestCallback extends ResponseCallback<BaseResponse> {
    final AnswerClickListener listener;
    final View v;
    final int answer;

    AnswerRequestCallback(AnswerClickListener listener, View v, int answer) {
        this.listener = listener;
        this.v = v;
        this.answer = answer;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        ApmRecorder.getInstance().recordEnd(ApmDataConstants.QUESTION_ANSWER, -2L);
        // The response body is not inspected, so any success counts as an accepted answer.
        listener.holder.submitAnswer(v, answer);
        if (null != listener.holder.adapter.optionListener) {
            if (answer == listener.holder.adapter.question.answer) {
                listener.holder.adapter.optionListener.onOptionSelected(v, true, listener.holder.adapter.question);
            }
        }
        listener.requesting = false;
    }

    @Override
    public void showError(int what, String errorMsg) {
        super.showError(what, errorMsg);
        ErrorReporter.report(ApmDataConstants.QUESTION_ANSWER, "", what, true);
        listener.requesting = false;
    }
}
