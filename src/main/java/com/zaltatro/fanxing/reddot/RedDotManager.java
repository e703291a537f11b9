/*
 * Keeps a process-wide set of red-dot keys, each stored as a boolean preference under the same
 * name. Every real add or remove posts an EventMessage with the key on the default EventBus. Keys
 * are set by two server queries that refresh starts, by the message-center unread cache, and by a
 * version comparison. The lifecycle hooks onResume, onForeground and onLogout re-evaluate the
 * keys.
 */
package com.zaltatro.fanxing.reddot;

import android.content.Context;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.modul.me.helper.MessageCache;
import com.zaltatro.fanxing.reddot.event.EventMessage;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.msgcenter.cache.MsgCenterCache;
import com.zaltatro.shortvideoapp.module.player.entity.HasNewBean;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class RedDotManager {
    /**
     * Backs hasRedKey. The constructor restores only sv_focus, message_center and update from
     * storage, so a key such as sub_msg_sys starts absent in a new process even if it was stored
     * as true.
     */
    private HashSet<String> redKeys = new HashSet<>();
    /**
     * While true, onVersionUpdate ignores calls. onResume clears it.
     */
    private boolean isSilent = false;
    /**
     * Set before both queries are sent. It is cleared by the first success or error callback from
     * either one, and while set, further refreshes return early.
     */
    private boolean isRequesting = false;
    private boolean isMsgCenterAllowed = true;

    public static RedDotManager getInstance() {
        return Holder.INSTANCE;
    }

    private RedDotManager() {
        // A Boolean default makes getValue return a Boolean, so the cast matches what is read.
        if ((Boolean) SharedPrefsUtils.getValue(AppManager.getApplication(), "sv_focus", false))
            redKeys.add("sv_focus");
        if ((Boolean) SharedPrefsUtils.getValue(AppManager.getApplication(), "message_center", false))
            redKeys.add("message_center");
        if ((Boolean) SharedPrefsUtils.getValue(AppManager.getApplication(), "update", false))
            redKeys.add("update");
    }

    public void addRedKey(String key) {
        // The event and the write happen only when membership changes. Adding a key that is
        // already present does nothing.
        if (!redKeys.contains(key)) {
            redKeys.add(key);
            EventBus.getDefault().post(new EventMessage(key));
            SharedPrefsUtils.putValue(AppManager.getApplication(), key, true);
        }
    }

    public void removeRedKey(String key) {
        if (redKeys.contains(key)) {
            redKeys.remove(key);
            EventBus.getDefault().post(new EventMessage(key));
            SharedPrefsUtils.putValue(AppManager.getApplication(), key, false);
        }
    }


    public boolean hasRedKey(String key) {
        return redKeys.contains(key);
    }

    public void refresh() {
        requestNewFlags();
    }

    private void requestNewFlags() {
        if (isRequesting) {
            return;
        }
        // When logged out, no query is sent and isRequesting stays false.
        if (!LoginSession.isLoggedIn()) {
            return;
        }

        isRequesting = true;
        ServiceLocator.getInstance().getFocusProtocol().requestHasNewFocus(new ResponseCallback<BaseResponse<HasNewBean>>() {
            @Override
            public void onSuccess(BaseResponse<HasNewBean> response) {
                isRequesting = false;
                if (response.data.has_new) {
                    addRedKey("sv_focus");
                }
            }

            @Override
            protected boolean isSuccess(BaseResponse<HasNewBean> response) {
                // Only a status of 1 counts as success for this callback.
                return response.status == 1;
            }

            @Override
            public void showError(int errCode, String msg) {
                isRequesting = false;
            }
        });
        ServiceLocator.getInstance().getMessageProtocol().requestHasNewMessage(new ResponseCallback<BaseResponse<HasNewBean>>() {
            @Override
            public void onSuccess(BaseResponse<HasNewBean> response) {
                isRequesting = false;
                HasNewBean data = response.data;
                // These two checks are independent, and neither removes a key. A response with
                // total 3 and system 0 adds only message_center.
                if (data.total > 0) {
                    addRedKey("message_center");
                }
                if (data.system > 0) {
                    addRedKey("sub_msg_sys");
                }
            }

            @Override
            protected boolean isSuccess(BaseResponse<HasNewBean> response) {
                return response.status == 1;
            }

            @Override
            public void showError(int errCode, String msg) {
                isRequesting = false;
            }
        });
    }

    public void onResume(Context appContext) {
        isSilent = false;
        if (LoginSession.isLoggedIn() && !isRequesting) {
            refresh();
        }
        // Recomputes the message-center dot from the unread cache on every resume, whether or not
        // a refresh started.
        updateMessageCenterRed(true);
    }

    public void onVersionUpdate(int dbVersion, int svVersion) {
        if (isSilent) return;
        // For example, dbVersion 3 with svVersion 4 adds "update". Equal or lower values remove
        // it.
        if (svVersion > dbVersion) {
            addRedKey("update");
        } else {
            removeRedKey("update");
        }
    }

    public void onForeground(Context appContext) {
        refresh();
        updateMessageCenterRed(true);
    }

    public void onLogout(Context appContext) {
        // Passing false clears the cache's unread flag and the message_center key before sv_focus
        // and the message cache are cleared.
        updateMessageCenterRed(false);
        removeRedKey("sv_focus");
        MessageCache.getInstance().clear();
    }

    public void clearFocusRed() {
        updateFocusRed(true);
    }

    public void updateFocusRed(boolean remove) {
        if (remove) {
            removeRedKey("sv_focus");
        }
        if (!isRequesting) {
        }
    }

    public void setMsgCenterAllowed(boolean allowed) {
        // Disallowing passes false, which clears the unread flag and the dot. Allowing
        // re-evaluates them from the cache.
        isMsgCenterAllowed = allowed;
        updateMessageCenterRed(allowed);
    }

    public void updateMessageCenterRed(boolean refresh) {
        // This path also resets MsgCenterCache's unread flag, so a later re-evaluation does not
        // bring the dot back until something marks the cache unread again.
        if (!refresh || !isMsgCenterAllowed) {
            MsgCenterCache.setUnread(false);
            removeRedKey("message_center");
            return;
        }
        // The dot shows only when the user is logged in and the cache reports unread.
        if (LoginSession.isLoggedIn() && MsgCenterCache.isUnread()) {
            addRedKey("message_center");
        } else {
            removeRedKey("message_center");
        }
    }

    /**
     * INSTANCE is created once, on the first getInstance call, through JVM class initialization of
     * Holder.
     */
    private static class Holder {
        private static final RedDotManager INSTANCE = new RedDotManager();
    }
}
