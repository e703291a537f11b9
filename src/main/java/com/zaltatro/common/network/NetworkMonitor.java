/*
 * Process-wide Observable reached through the lazily created singleton from getInstance.
 * NetworkEvent pairs an integer event type with an arbitrary payload.
 */
package com.zaltatro.common.network;

import java.util.Observable;

public class NetworkMonitor extends Observable {
    private static NetworkMonitor instance;
    public static String serverIp = "10.0.0.172";

    public class NetworkEvent {
        private int eventType;
        private Object payload;

        public int getEventType() {
            return this.eventType;
        }

        public Object getPayload() {
            return this.payload;
        }
    }

    private NetworkMonitor() {
    }

    /**
     * A static synchronized method already holds the class lock, so the inner block re-enters the
     * same lock. The instance is created on the first call and shared by all later ones.
     */
    public static synchronized NetworkMonitor getInstance() {
        NetworkMonitor networkMonitor;
        synchronized (NetworkMonitor.class) {
            if (instance == null) {
                instance = new NetworkMonitor();
            }
            networkMonitor = instance;
        }
        return networkMonitor;
    }
}
