package com.zaltatro.common.network.netgate;

/**
 * The netgate a request was sent through.
 */
public class NetgateEntity extends com.zaltatro.fanxing.core.ack.entity.NetgateEntity {
}
