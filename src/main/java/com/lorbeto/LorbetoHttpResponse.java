/*
 * Holds the headers and body map of one parsed HTTP reply; both start empty and the setters ignore
 * null, so readers never get a null map.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

class LorbetoHttpResponse {
	private final static String TAG = LorbetoHttpResponse.class.getName();
	
	private Map<String, String> _headers = new HashMap<String, String>();
	private Map<String, Object> _body = new HashMap<String, Object>();
	
	LorbetoHttpResponse() { }
	LorbetoHttpResponse(Map<String, String> headers, Map<String, Object> body) {
		setHeaders(headers);
		setBody(body);
	}
	
	void setHeaders(Map<String, String> headers) {
		// A null argument keeps the current map instead of clearing it.
		if (headers != null) {
			_headers = headers;
		}
	}
	
	Map<String, String> getHeaders() {
		return _headers;
	}
	
	void setBody(Map<String, Object> body) {
		if (body != null) {
			_body = body;
		}
	}
	
	Map<String, Object> getBody() {
		return _body;
	}
}
