/*
 * Adds a typed target to an action: sync and async store it and count the run before the base
 * request path, where subclass callbacks read it back.
 */
package com.lorbeto;

class LorbetoAction<T> extends LorbetoActionBase {
	private static final String TAG = LorbetoAction.class.getName();

	private T _target;
	
	LorbetoAction(LorbetoApp app, int method, String relativeUrl) {
		super(app, method, relativeUrl);
	}

	public StatusCodes sync(T target) {
		_executionCount++;
		
		_target = target; 
		return onSync();
	}
	
	public void async(T target) {
		_executionCount++;
		
		_target = target; 
		onAsync();
	}
	
	protected boolean hasTarget() {
		return _target != null;
	}

	protected T getTarget() {
		return _target;
	}
}
