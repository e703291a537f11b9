/*
 * Stand-in for the OPPO/heytap push SDK (com.heytap.mcssdk), which no registry serves. There is
 * no heytap push service here: isSupportPush checks for the service app on the device, register
 * answers the callback with a "not available" code, and no message is delivered.
 */
package com.heytap.mcssdk.mode;

public class AppMessage {
}
