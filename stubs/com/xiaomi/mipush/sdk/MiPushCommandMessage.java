/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. There is no
 * Xiaomi push service here: nothing is registered and no message or register result is delivered.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * A command result as the Xiaomi service would deliver it; none arrives here.
 */
public class MiPushCommandMessage implements Serializable {
    protected String command;
    protected List<String> commandArguments;
    protected long resultCode = -1;
    protected String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "command=" + command + ", resultCode=" + resultCode + ", reason=" + reason;
    }
}
