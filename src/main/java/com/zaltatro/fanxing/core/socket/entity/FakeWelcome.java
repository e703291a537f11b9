/*
 * Socket message whose content class declares no fields, so it carries only the inherited header.
 */
package com.zaltatro.fanxing.core.socket.entity;

public class FakeWelcome extends SocketEntity {

    public FakeWelcomeContent content;


    public static class FakeWelcomeContent {
    }
}
