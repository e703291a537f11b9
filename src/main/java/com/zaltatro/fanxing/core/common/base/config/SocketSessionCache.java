/*
 * Keeps a static list of socket keys, which each config reload discards by setting it to null
 * through clear.
 */
package com.zaltatro.fanxing.core.common.base.config;

import com.zaltatro.fanxing.core.socket.SocketKey;

import java.util.List;

public class SocketSessionCache {
	private static List<SocketKey> sessions;

	public static void clear() {
		sessions = null;
	}
}
