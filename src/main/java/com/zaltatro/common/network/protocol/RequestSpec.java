/*
 * Describes one HTTP request: URL, method, headers, body text or entity, and query string.
 */
package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface RequestSpec {
	
	public String getUrl();
	
	public String getMethod();
	
	public Header[] getHeaders();
	
	public String getRequestBody();
	
	public HttpEntity getEntity();

    String getQueryString();
}
