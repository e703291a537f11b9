/*
 * Keeps the current question list, the opus id and one screen callback in static fields shared
 * app-wide. start builds the list from an OpusInfo and launches MultiQuestionDialog, which reads
 * the list in onCreate and registers itself as the callback. updateQuestions rebuilds the list the
 * same way and, if a screen is registered, tells it to reload. The screen clears the callback when
 * it is destroyed.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

import java.util.ArrayList;

public class QuestionManager {

    /**
     * Replaced by a new list on each start or updateQuestions call, never modified in place.
     */
    private static ArrayList<VideoQuestion> questions;
    private static QuestionCallback callback;
    private static String opusId;

    public static void setCallback(QuestionCallback callback) {
        QuestionManager.callback = callback;
    }

    public static void clearCallback() {
        QuestionManager.callback = null;
    }

    public static ArrayList<VideoQuestion> getQuestions() {
        return questions;
    }

    public static boolean hasActiveCallback() {
        // True only when a screen is registered and is not finishing.
        return callback != null && !callback.isFinished();
    }

    public static void start(Activity context, OpusInfo opusInfo) {
        // The single question goes first, then the list; when both are null the screen gets an
        // empty list.
        ArrayList<VideoQuestion> videoQuestions = new ArrayList<>();
        if (opusInfo.question != null) {
            videoQuestions.add(opusInfo.question);
        }
        if (opusInfo.questions != null) {
            videoQuestions.addAll(opusInfo.questions);
        }
        questions = videoQuestions;
        opusId =opusInfo.id;
        Intent intent = new Intent(context, MultiQuestionDialog.class);
        intent.putExtra("video_id", opusInfo.id);
        context.startActivity(intent);
    }

    public static String getOpusId() {
        return opusId;
    }

    public static void updateQuestions(OpusInfo opusInfo) {
        ArrayList<VideoQuestion> videoQuestions = new ArrayList<>();
        if (opusInfo.question != null) {
            videoQuestions.add(opusInfo.question);
        }
        if (opusInfo.questions != null) {
            videoQuestions.addAll(opusInfo.questions);
        }
        questions = videoQuestions;
        opusId = opusInfo.id;
        // With no screen registered the new list is only stored and is read on the next
        // getQuestions call.
        if (callback != null) {
            callback.refreshQuestions();
        }
    }
}
