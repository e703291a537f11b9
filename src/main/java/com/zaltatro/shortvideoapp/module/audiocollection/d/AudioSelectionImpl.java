/*
 * Keeps the chosen audio together with the collection page's query and display settings, in plain
 * fields behind the AudioSelection interface. Most methods are direct setters and getters.
 * copyFrom overwrites the held AudioEntity in place from another entity, and the sync mode is read
 * back from the stored audio type.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.d;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * <pre>
 * 音乐选中后相关的组件 实现类
 * </pre>
 */

public class AudioSelectionImpl implements AudioSelection {

    private AudioEntity audio;
    private int matchType;
    private int banzou;
    private int page;
    private int size;
    private int sourceType;
    private int audioType;
    private int audioCategory;
    private int displayMode;

    public AudioSelectionImpl() { }

    @Override
    public AudioEntity getAudio() {
        return audio;
    }

    @Override
    public void setAudio(AudioEntity audio) {
        this.audio = audio;
    }

    @Override
    public void copyFrom(AudioEntity copy) {
        // Copies into the entity given to setAudio, so setAudio must first have been called with a
        // non-null entity or this throws NullPointerException. Updating in place keeps any other
        // holder of that same entity in step. Fields such as albumAudioId, album_audio_id,
        // accompanyInfo, lyricPath and the playback flags are not copied.
        audio.audio_id = copy.audio_id;
        audio.author_name = copy.author_name;
        audio.audio_name = copy.audio_name;
        audio.hash = copy.hash;
        audio.cover = copy.cover;
        audio.duration = copy.duration;
        audio.start = copy.start;
        audio.end = copy.end;
        audio.user_audio_id = copy.user_audio_id;
        audio.filename = copy.filename;

        audio.nick_name = copy.nick_name;
        audio.song_name = copy.song_name;
        audio.img = copy.img;
        audio.kugou_id = copy.kugou_id;
        audio.use_users = copy.use_users;
        audio.is_user_audio = copy.is_user_audio;
        audio.audio_type = copy.audio_type;
        audio.chords = copy.chords;
        audio.dbeats = copy.dbeats;
        audio.tonality = copy.tonality;
        audio.path = copy.path;

        // The filename hash is recomputed only when the copy has a filename; otherwise the held
        // entity keeps its earlier filenameHash.
        if (!TextUtils.isEmpty(copy.filename)) {
            audio.filenameHash = Md5Utils.md5(copy.filename);
        }
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    @Override
    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    @Override
    public int getBanzou() {
        return banzou;
    }

    @Override
    public void setBanzou(int banzou) {
        this.banzou = banzou;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setFromSource(int source) {
        this.sourceType = source;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void setAudioType(int type) {
        this.audioType = type;
    }

    @Override
    public int getSyncMode() {
        // Returns the value stored by setAudioType; there is no separate sync-mode field.
        return audioType;
    }

    @Override
    public void setAudioCategory(int category) {
        this.audioCategory = category;
    }

    @Override
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }
}
