/*
 * Keeps a per-user summary of the newest message of each kind, plus an unread flag, in one private
 * preferences file. getSaveEntity loads the summary from JSON once and holds it in a static field
 * until the logged-in user changes. saveMessage merges one message into its kind and writes the
 * whole summary back. recordMessage does the same for pushed messages and then posts an event so
 * open pages reload. The summary methods are synchronized on the class, so two saves never
 * interleave their read, merge and write.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMsgSaveEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgUpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * The message centre's summary of the latest messages of each kind, kept per user in preferences.
 * Types: 1 likes, 2 comments, 3 follows, 4 costars, 5 assistant, 6 system, 8 mentions.
 */
public class MsgCenterCache {
    private static final String PREFS = "msg_center_cache";
    private static final String KEY_UNREAD = "unread";

    /**
     * The in-memory copy belongs to the user id it was loaded for and is swapped out when the
     * logged-in id differs.
     */
    private static SVMsgSaveEntity saveEntity;

    public static synchronized SVMsgSaveEntity getSaveEntity() {
        long userId = LoginSession.getUserId();
        // Reloads on first use and whenever the logged-in user is not the one this copy was loaded
        // for, so one user's messages are never shown or saved under another's.
        if (saveEntity == null || saveEntity.kugouId != userId) {
            SVMsgSaveEntity stored = null;
            SharedPreferences prefs = getPrefs();
            if (prefs != null) {
                try {
                    // Each user has a separate key, "msg_" plus the id; a parse failure is only
                    // logged and is treated like no saved data.
                    stored = JsonUtils2.fromJson(prefs.getString("msg_" + userId, null), SVMsgSaveEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With nothing stored, no context or unreadable JSON, the user starts from a fresh
            // summary, so this method never returns null.
            saveEntity = stored != null ? stored : new SVMsgSaveEntity(userId);
        }
        return saveEntity;
    }

    /**
     * Puts the message first in its kind. An unread one also counts one more unread message and
     * lights the message centre's dot; a read one only updates the text and time.
     */
    public static synchronized void saveMessage(int type, MsgContentEntity item, long time, boolean unread) {
        // getSaveEntity runs first, which also makes the static field used by the save below match
        // the logged-in user.
        SVOfflineMsgEntity target = getCategory(getSaveEntity(), type);
        // Unknown types, for example 7, and null messages are dropped without touching the unread
        // flag or storage.
        if (target == null || item == null) {
            return;
        }
        // Wraps the message as a one-item category with count 1 and its time, the shape that
        // update merges into the stored category.
        SVOfflineMsgEntity other = new SVOfflineMsgEntity();
        other.count = 1;
        other.latest_time = time;
        other.getItems().add(item);
        // People's messages are kept one per sender; notices have no sender and replace the last.
        boolean bySender = type != 5 && type != 6;
        if (unread) {
            target.update(false, bySender, other);
            // Any unread message lights the dot, even for a kind the user has already looked at.
            setUnread(true);
        } else {
            // A read message only moves the category's time forward; this branch does not change
            // count.
            target.latest_time = time;
            if (bySender) {
                target.removeMuiltItem(other.getItems());
            } else {
                // Notices keep just the newest item: clearing first means the category holds
                // exactly this one after addAll.
                target.getItems().clear();
                target.getItems().addAll(other.getItems());
            }
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The whole summary is rewritten after every message; apply writes to disk in the
            // background, so the in-memory copy stays the source for reads.
            prefs.edit().putString("msg_" + saveEntity.kugouId, JsonUtils2.toJson(saveEntity)).apply();
        }
    }

    /**
     * A message that came in by push; the message pages reload on the event.
     */
    public static void recordMessage(int type, MsgContentEntity item, long time) {
        // Saving comes first so subscribers already see the new summary and dot when they handle
        // the event.
        saveMessage(type, item, time, true);
        EventBus.getDefault().post(new MsgUpdateEvent());
    }

    /**
     * The key is "unread" followed by the user id, so each user has a separate dot; with no
     * application context the call does nothing.
     */
    public static void setUnread(boolean unread) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_UNREAD + LoginSession.getUserId(), unread).apply();
        }
    }

    public static boolean isUnread() {
        SharedPreferences prefs = getPrefs();
        // Defaults to false when nothing is stored for this user or there is no context.
        return prefs != null && prefs.getBoolean(KEY_UNREAD + LoginSession.getUserId(), false);
    }

    /**
     * Maps a message type to its category in the summary; 7 or any other value gives null, which
     * saveMessage treats as nothing to save.
     */
    private static SVOfflineMsgEntity getCategory(SVMsgSaveEntity entity, int type) {
        switch (type) {
            case 1:
                return entity.getLikes();
            case 2:
                return entity.getComments();
            case 3:
                return entity.getFocus();
            case 4:
                return entity.getCostar();
            case 5:
                return entity.getZhushou();
            case 6:
                return entity.getSys();
            case 8:
                return entity.getAtme();
            default:
                return null;
        }
    }

    private static SharedPreferences getPrefs() {
        // Null before the application is available; every caller checks for it.
        Context context = AppManager.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
