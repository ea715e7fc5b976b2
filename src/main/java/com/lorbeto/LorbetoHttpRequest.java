/*
 * Describes one outgoing HTTP call: method code, relative URL, header map and body map. At
 * construction the authorization, dashboard version and app version headers are filled in from the
 * app, plus the session header when the user has one. Actions edit the maps in onRequest, and the
 * sync or Volley path reads them when sending.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

class LorbetoHttpRequest {
	private static final String TAG = LorbetoHttpRequest.class.getName();
	
	private static final String SESSION_ID = "SESSION_ID";
	private static final String APP_VERSION = "App-Version";
	private static final String DASHBOARD_VERSION = "Dashboard-Version";
	private static final String AUTHORIZATION = "Authorization";
	/**
	 * The auth key follows this prefix, so key abc is sent as "Token : abc".
	 */
	private static final String AUTHORIZATION_VALUE_PREFIX = "Token : ";
	
	/**
	 * Method codes stored by actions and requests; getMethodAsString maps them to HTTP verbs.
	 */
	static final int GET = 0;
	static final int POST = 1;
	static final int PUT = 2;
	static final int DELETE = 3;
	
	private int _method;
	private String _relativeUrl;
	private Map<String, String> _headers = new HashMap<String, String>();
	private Map<String, Object> _body = new HashMap<String, Object>();
	
	private LorbetoApp _app;
	
	LorbetoHttpRequest(LorbetoApp app, int method, String relativeUrl) {
		_app = app;
		_method = method;
		_relativeUrl = relativeUrl;
		
		// Build default headers here
		_headers.put(AUTHORIZATION, AUTHORIZATION_VALUE_PREFIX + app.getAuthKey());
		// Header values are copied here, so a later dashboard or app version change affects only
		// requests built afterwards.
		_headers.put(DASHBOARD_VERSION, Integer.toString(app.getDashboardVersion()));
		_headers.put(APP_VERSION, app.getAppVersion());
		
		if (app.getUser().hasSessionId()) {
			_headers.put(SESSION_ID, app.getUser().getSessionId());
		}
	}
	
	int getMethod() {
		return _method;
	}
	
	String getMethodAsString(){
		String method;
        switch (_method) {
        case GET:
        	method = "GET";
        	break;
        case POST:
        	method = "POST";
        	break;
        case PUT:
        	method = "PUT";
        	break;
        case DELETE:
        	method = "DELETE";
        	break;
        // Any code outside 0 to 3 is sent as GET.
        default:
        	method = "GET";
        	break;
        }
        return method;
	}
	
	void setMethod(int method) {
		_method = method;
	}
	
	/**
	 * The relative URL is appended as is, so it must start with "/". The system property
	 * lorbeto.url, read at each call, replaces Lorbeto.BASE_URL.
	 */
	String getUrl() {
		return System.getProperty("lorbeto.url", Lorbeto.BASE_URL) + _relativeUrl;
	}
	
	void setRelativeUrl(String relativeUrl) {
		_relativeUrl = relativeUrl;
	}
	
	String getAbsoluteUrl() {
		// Same value as getUrl, including the lorbeto.url override.
		return getUrl();
	}
	
	protected LorbetoApp app() {
		return _app;
	}
	
	Map<String, String> getHeaders() {
		return _headers;
	}
	
	Map<String, Object> getBody() {
		return _body;
	}
	
	protected void onResponse(LorbetoHttpResponse response) {}
	protected void onError(LorbetoHttpResponse response, StatusCodes code) {}
}
