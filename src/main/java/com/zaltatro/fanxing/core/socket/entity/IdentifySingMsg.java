/*
 * Socket message that adds no fields, so only its class sets it apart from other socket messages.
 */
package com.zaltatro.fanxing.core.socket.entity;

public class IdentifySingMsg extends SocketEntity {
}
