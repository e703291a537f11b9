/*
 * Contract QuestionManager uses to refresh the open question screen and to check whether it is
 * finishing.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question;

public interface QuestionCallback {
    void refreshQuestions();
    boolean isFinished();
}
