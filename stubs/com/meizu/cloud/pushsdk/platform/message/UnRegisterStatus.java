/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves. There is no
 * Meizu push service here: nothing is registered, no push id exists and no message is delivered.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
