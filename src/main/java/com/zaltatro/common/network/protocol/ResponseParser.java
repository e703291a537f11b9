/*
 * Extends the client's response hook with parsing of the raw response bytes and a result type the
 * parser reports.
 */
package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.HttpClient;
import com.zaltatro.common.network.NetworkTypes;

public interface ResponseParser<T> extends HttpClient.ResponseHook {
	
	public void parse(byte[] data);
	
	public NetworkTypes.ResultType getResultType();
}
