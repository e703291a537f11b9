/*
 * Plain draft record whose identity is its session: equals and hashCode both use the session id,
 * so list lookups match two draft objects of the same session even when their paths or times
 * differ.
 */
package com.zaltatro.fanxing.shortvideo.draft.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/**
 * One saved recording session of a user: DraftManager writes it as JSON into a ".draft" file in
 * the session's root folder and reads it back from there.
 */
public class VideoDraft {

    private String path;
    private String coverPath;
    private long createTime;
    private long userId;
    private RecordSession session;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public RecordSession getSession() {
        return session;
    }

    public void setSession(RecordSession session) {
        this.session = session;
    }

    /**
     * A draft is its session's: DraftManager keeps one file per session id, so its cached list
     * (contains/remove) finds a session's draft by that id, as removeDraft does.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoDraft) || session == null || ((VideoDraft) o).session == null) {
            // With a missing session on either side, or a non-draft argument, equality falls back
            // to identity, so two session-less drafts match only if they are the same object.
            return this == o;
        }
        // TextUtils.equals counts two null ids as equal, so two drafts whose sessions both lack an
        // id match.
        return TextUtils.equals(session.getSessionId(), ((VideoDraft) o).session.getSessionId());
    }

    @Override
    public int hashCode() {
        // A null session or id hashes to 0; otherwise the id string's hash is used, so drafts that
        // are equal by id always share a hash.
        return session == null || session.getSessionId() == null ? 0 : session.getSessionId().hashCode();
    }
}
