/*
 * Implementers report whether the card is answered and start the reading through play.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.photoLooper;

/**
 * A question card that reads its question aloud when it comes to the front.
 */
public interface VoicePlayable {
    boolean isAnswered();

    void play();
}
