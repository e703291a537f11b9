/*
 * Stand-in for the player library's native device/report engine (its native library is not part
 * of this tree and can't load here). The constructor refuses with an exception, so EngineWrapper's
 * own catch leaves it without an engine and every call of it answers "none".
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;

public class j {

    public j(Context context) {
        throw new IllegalStateException("native engine not available");
    }

    public void l(String deviceId) {
    }

    public String m(String request) {
        return null;
    }

    public void n(String report) {
    }

    public byte[] o(byte[] data) {
        return null;
    }

    public boolean p(Object arg) {
        return false;
    }

    public String q(Object arg) {
        return null;
    }

    public long r(Object arg) {
        return 0;
    }

    public long s(Object arg) {
        return 0;
    }
}
