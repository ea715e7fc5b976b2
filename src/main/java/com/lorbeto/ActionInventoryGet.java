/*
 * Fetches the current inventory with a GET to /inventory. The parsing in
 * ActionInventoryBase.onResponse replaces the cached user inventory before onActionInventoryGet is
 * called on the target.
 */
package com.lorbeto;

public final class ActionInventoryGet extends ActionInventoryBase<ActionInventoryGet.ILorbeto> {

	private static final String URL = "/inventory";
	private static final String TAG = ActionInventoryGet.class.getName();
	
	public interface ILorbeto {
		void onActionInventoryGet(ActionInventoryGet action);
	}

	public ActionInventoryGet(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.GET, URL);
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
        if (hasTarget()) 
        	getTarget().onActionInventoryGet(this);
	}

}
