/*
 * Carries one action through one HTTP exchange: the constructor builds the request and lets the
 * action adjust it, then either sync sends it with HttpURLConnection or Volley sends it and calls
 * back. Both paths end in onResponse, which reads status, message and error_code from the JSON
 * body, stores the status on the action, follows a dashboard version change and passes the
 * response to the action.
 */
package com.lorbeto;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class LorbetoHttpProduct implements Response.Listener<LorbetoHttpResponse>, Response.ErrorListener {
	private final static String TAG = LorbetoHttpProduct.class.getName();
	
	private static final String JSON = "application/json";
	
	private static final String EMPTY_JSON = "{}";
	
	private static final String STATUS = "status";
	private static final String STATUS_FAIL = "fail";
	private static final String STATUS_SUCCESS = "success";
	private static final String ERROR_CODE = "error_code";
	private static final String MESSAGE = "message";

	private StatusCodes _statusCode = StatusCodes.UNKNOWN;
	
	private final LorbetoApp _app;
	private final LorbetoActionBase _action;
	private final LorbetoHttpRequest _request;
	
	LorbetoHttpRequest getRequest() {
		return _request;
	}
	
	LorbetoHttpProduct(LorbetoApp app, LorbetoActionBase action) {
		_app = app;
		_action = action;
		
		// Create the request object and place base headers.
		_request = new LorbetoHttpRequest(_app, _action.getMethod(), _action.getRelativeUrl());
		
		// Raise event to modify the request information as needed.
		try {
			// An exception from the action's hook is ignored, so the request goes out with
			// whatever the hook had set before it failed.
			_action.onRequest(_request);
		} catch(Exception e) {
		}
	}

	StatusCodes sync() {
		LorbetoHttpResponse response = new LorbetoHttpResponse();
		try {
			String urlString = _request.getUrl();
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod(_request.getMethodAsString());
			
			LorbetoUtil.copyHeaders(_request.getHeaders(), conn);
			// Only POST and PUT send the body map, as UTF-8 JSON; GET and DELETE send no body.
			if (_request.getMethod() == LorbetoHttpRequest.POST || _request.getMethod() == LorbetoHttpRequest.PUT) {
				conn.setDoOutput(true);
				
				OutputStream output = null;
				try {
					output = conn.getOutputStream();
					output.write(LorbetoUtil.toJSON(_request.getBody()).toString().getBytes("UTF-8"));
				} finally {
					if (output != null) try { output.close(); } catch (IOException e) {}
				}
			}
			
			byte[] data;
			InputStream input = null;
			try {
			    // An error status carries its body on the error stream, which is read the same way.
			    input = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			    data = LorbetoUtil.toByteArray(input);
			} finally {
			    if (input != null) try { input.close(); } catch (IOException e) {}
			}
			
			// Header names are case-insensitive, as in Volley's responses.
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String name : conn.getHeaderFields().keySet()) {
				if (name != null) headers.put(name, conn.getHeaderField(name));
			}
			response.setHeaders(headers);
			
			String jsonBodyString;
			try {
				jsonBodyString = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				jsonBodyString = "";
				e.printStackTrace();
			}
			
			JSONObject jsonBody = null;
			try {
				// A body that does not parse as a JSON object is replaced by an empty one, and if
				// conversion to a map fails the response keeps its empty default body.
				jsonBody = new JSONObject(jsonBodyString);
			} catch (JSONException e) {
				jsonBody = new JSONObject();
				e.printStackTrace();
			}
			
			Map<String, Object> body;
			try {
				body = LorbetoUtil.toMap(jsonBody);
				response.setBody(body);
			} catch (JSONException e) {
				body = new HashMap<String, Object>();
				e.printStackTrace();
			}
			
			onResponse(response);
			// The result is whatever code the action holds after onResponse, so an action already
			// past UNKNOWN returns its earlier code.
			_statusCode = _action.getStatusCode();
		} catch (Exception e) {
			// Connection errors leave the status code unknown
			_statusCode = StatusCodes.UNKNOWN;
		}
		
		return _statusCode;
	}
	
	
	/**
	 * Volley reports error statuses here; the response is rebuilt from error.networkResponse and
	 * handled like a success, so the body decides the status.
	 */
	public void onErrorResponse(VolleyError error) {
		LorbetoHttpResponse response = LorbetoUtil.parseNetworkResponse(this, error.networkResponse);
		onResponse(response);
	}
	
	/**
	 * Reads status, message and error code from the response body and passes the response to the action.
	 */
	@Override
	public void onResponse(LorbetoHttpResponse response) {
		
        try {
        	// A body without a status field counts as success.
        	String status = STATUS_SUCCESS;
    	    if (response.getBody().containsKey(STATUS)) {
    	    	status = (String) response.getBody().get(STATUS);
        	}
    
    	    String message = "";
    	    if (response.getBody().containsKey(MESSAGE)) {
				message = (String) response.getBody().get(MESSAGE);
				_action.setStatusMessage(message);
			}
    	    
    	    // Example: error_code "12" or 12 gives 12 and StatusCodes.GetValue(12); with no
    	    // error_code the value stays -1 and the action gets SUCCESS. A non-numeric string
    	    // throws, and the outer catch ends handling before the action sees the response.
    	    int errorCode = -1;
    		if (response.getBody().containsKey(ERROR_CODE)) {
				Object ec = response.getBody().get(ERROR_CODE);
				if (ec instanceof String) {
					errorCode = Integer.parseInt((String)ec);
				} else if (ec instanceof Integer) {
					errorCode = (Integer) ec;
				} else {
					Lorbeto.LOGE(TAG, "Failed to convert errorCode " + ec);
				}
				
    			// This call does not force, so the code is stored only while the action is still
    			// at UNKNOWN.
    			_action.setStatusCode(StatusCodes.GetValue(errorCode));
    		} else {
    			_action.setStatusCode(StatusCodes.SUCCESS);
    		}
    
        	String statusMessage = "" 
        			+ "[" + status + "] " 
        			+ message 
        			+ " error code " + errorCode;
        	
        	// Any status other than exactly "fail" takes the success branch; both branches hand
        	// the response to the action.
        	if (!status.equals(STATUS_FAIL)) {
        		Lorbeto.LOGI(TAG, statusMessage);
        		_action.onResponse(response);
        	} else {
        		Lorbeto.LOGE(TAG, statusMessage);

        		// Check if we hit a new dashboard
        		if (message.contains("dashboard version")) {
        			int newDashboard = Integer.parseInt(response.getHeaders().get("Dashboard-Version"));
        			_app.setDashboardVersion(newDashboard);
        			
        			Lorbeto.LOGI(TAG, "" 
        					+ "Dashboard updated to: " 
        					+ response.getHeaders().get("Dashboard-Version").toString());
        		}
        		
        		_action.onResponse(response);
        	}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	String getRequestBodyJsonAsString() {
		// Falls back to "{}" when the body map cannot be converted to JSON.
		String ret = EMPTY_JSON;
		try {
			ret = LorbetoUtil.toJSON(_request.getBody()).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
