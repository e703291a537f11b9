/*
 * Holds a lyric lookup result: three scalar fields and a list of CandidatesEntity entries, each
 * describing one candidate with song, singer, language, duration, score, adjust and several id and
 * name strings. Neither class has logic. Every accessor stores or returns its field unchanged, so
 * nothing is validated or defaulted, and no list or string is copied on the way in or out.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class LyricInfoEntity implements BaseEntity {

    private int ugc;
    private String proposal;
    private String keyword;
    /**
     * Null until setCandidates runs. The list passed in is stored by reference, so later changes
     * the caller makes to it show through getCandidates.
     */
    private List<CandidatesEntity> candidates;

    /**
     * Replaces the whole list; passing null clears it, and getCandidates then returns null rather
     * than an empty list.
     */
    public void setCandidates(List<CandidatesEntity> candidates) {
        this.candidates = candidates;
    }

    public List<CandidatesEntity> getCandidates() {
        return candidates;
    }

    /**
     * A non-static inner class, so every instance holds a hidden reference to an enclosing
     * LyricInfoEntity. Plain code must create it as outer.new CandidatesEntity() and cannot write
     * new CandidatesEntity() from a static context.
     */
    public class CandidatesEntity implements BaseEntity {
        /**
         * Each field below maps one-to-one onto a setter and a getter. Int fields such as
         * duration, score, adjust, hitlayer and krctype stay 0 when never set, and string fields
         * stay null.
         */
        private String song;
        private int hitlayer;
        private String singer;
        private String language;
        private String originame;
        private int duration;
        private String transuid;
        private int score;
        private String uid;
        private String transname;
        private String accesskey;
        private int adjust;
        private String nickname;
        private String soundname;
        private int krctype;
        private String origiuid;
        private String id;
        private String sounduid;

        public void setSong(String song) {
            this.song = song;
        }

        public void setHitlayer(int hitlayer) {
            this.hitlayer = hitlayer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setOriginame(String originame) {
            this.originame = originame;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setTransuid(String transuid) {
            this.transuid = transuid;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTransname(String transname) {
            this.transname = transname;
        }

        public void setAccesskey(String accesskey) {
            this.accesskey = accesskey;
        }

        public void setAdjust(int adjust) {
            this.adjust = adjust;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSoundname(String soundname) {
            this.soundname = soundname;
        }

        public void setKrctype(int krctype) {
            this.krctype = krctype;
        }

        public void setOrigiuid(String origiuid) {
            this.origiuid = origiuid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSounduid(String sounduid) {
            this.sounduid = sounduid;
        }

        public String getSong() {
            return song;
        }

        public int getHitlayer() {
            return hitlayer;
        }

        public String getSinger() {
            return singer;
        }

        public String getLanguage() {
            return language;
        }

        public String getOriginame() {
            return originame;
        }

        public int getDuration() {
            return duration;
        }

        public String getTransuid() {
            return transuid;
        }

        public int getScore() {
            return score;
        }

        public String getUid() {
            return uid;
        }

        public String getTransname() {
            return transname;
        }

        public String getAccesskey() {
            return accesskey;
        }

        public int getAdjust() {
            return adjust;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSoundname() {
            return soundname;
        }

        public int getKrctype() {
            return krctype;
        }

        public String getOrigiuid() {
            return origiuid;
        }

        public String getId() {
            return id;
        }

        public String getSounduid() {
            return sounduid;
        }
    }
}
