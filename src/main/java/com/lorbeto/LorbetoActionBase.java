/*
 * Holds one request's method, relative URL, status code and message, and hands itself to the app's
 * HTTP client to run. The HTTP side calls onRequest before sending and onResponse once the reply
 * is parsed, and sets the status that callers then read back.
 */
package com.lorbeto;

class LorbetoActionBase {
	private static final String TAG = LorbetoActionBase.class.getName();
	
	private StatusCodes _statusCode = StatusCodes.UNKNOWN;
	private String _statusMessage = "";
	private LorbetoApp _app;
	private int _method;
	private String _relativeUrl;
	protected int _executionCount;

	public StatusCodes getStatusCode() {
		return _statusCode;
	}
	void setStatusCode(StatusCodes code) {
		setStatusCode(code, false);
	}
	void setStatusCode(StatusCodes code, boolean force) {
		// Only the first code sticks unless forced: an action at UNKNOWN that receives SUCCESS
		// keeps SUCCESS through later non-forced calls, and the log shows the kept code.
		if (_statusCode == StatusCodes.UNKNOWN || force) {
			_statusCode = code;
		}
		
		Lorbeto.LOGD(TAG, _statusCode.toString());
	}
	
	void setStatusMessage(String message) {
		_statusMessage = message;
	}
	public String getStatusMessage() {
		// A null or empty message falls back to the standard text for the current code.
		return LorbetoUtil.isNullOrEmpty(_statusMessage) ? StatusCodes.StatusCodeHelper.GetStatusMessage(_statusCode) : _statusMessage;
	}

	int getMethod() {
		return _method;
	}
	String getRelativeUrl() {
		return _relativeUrl;
	}
	void addRelativeUrl(String url) {
		// The HTTP side reads this URL when it builds the request inside sync or async, so
		// appending must happen before either call.
		_relativeUrl += url;
	}
	
	protected StatusCodes onSync() {
		return _app.getHttpClient().sync(this);
	}

	protected void onAsync() {
		_app.getHttpClient().async(this);
	}
	
	// Callbacks that should be implemented
	protected void onRequest(LorbetoHttpRequest request) {}
	protected void onResponse(LorbetoHttpResponse response) {}
	
	void RaiseRequest(LorbetoHttpRequest request) {
		onRequest(request);
	}
	
	void RaiseResponse(LorbetoHttpResponse response) {
		onResponse(response);
	}

	LorbetoActionBase(LorbetoApp app, int method, String relativeUrl) {
		_app = app; 
		_method = method;
		_relativeUrl = relativeUrl;
	}
	
	protected LorbetoApp app() { 
		return _app; 
	}
	
	public StatusCodes sync() {
		_executionCount++;
		
		return onSync();
	}
	
	public void async() {
		_executionCount++;
		
		onAsync();
	}

	@Override 
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs when the object is collected; an action that was never passed to sync or async logs
		// a warning.
		if (_executionCount <= 0) {
			Lorbeto.LOGW(TAG, "This action was created, but never executed. Call sync(), async(), or async(actionInterface) to execute this action.");
		}
	}
	
	void LogStatus(StatusCodes code, String message) {
		setStatusCode(code, true);
		setStatusMessage(message);
		
		if (code == StatusCodes.INVALID_KEY) {
			Lorbeto.LOG(LogLevels.ERROR, TAG, message);
		} else {
			Lorbeto.LOG(LogLevels.INFO, TAG, message);
		}
	}
}
