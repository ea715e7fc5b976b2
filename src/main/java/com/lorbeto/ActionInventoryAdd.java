/*
 * Adds items to the user's inventory by POSTing a map of item name to amount under "items" to
 * /inventory/items. ActionInventoryBase parses the response and replaces the cached user inventory
 * before the target callback runs.
 */
package com.lorbeto;

import java.util.Map;

public final class ActionInventoryAdd extends ActionInventoryBase<ActionInventoryAdd.ILorbeto> {

	private static final String ITEMS = "items";
	private static final String URL = "/inventory/items";
	private static final String TAG = ActionInventoryAdd.class.getName();
	
	private Map<String,Integer> _items;
	
	
	public interface ILorbeto {
		void onActionInventoryAdd(ActionInventoryAdd action);
	}

	public ActionInventoryAdd(LorbetoApp app, Map<String,Integer> items)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		// The map is kept by reference, so changes made before the request is built still reach
		// the body.
		_items = items;
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
		request.getBody().put(ITEMS, _items);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
        if (hasTarget()) 
        	getTarget().onActionInventoryAdd(this);
	}

}
