/*
 * Removes items from the user's inventory by POSTing a map of item name to amount under "items" to
 * /inventory/items/remove. It logs the map size and the raw response. ActionInventoryBase rebuilds
 * the cached inventory from the response before the target callback runs.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public final class ActionInventoryRemove extends ActionInventoryBase<ActionInventoryRemove.ILorbeto> {

	private static final String ITEMS = "items";
	private static final String URL = "/inventory/items/remove";
	private static final String TAG = ActionInventoryRemove.class.getName();
	
	private Map<String,Integer> _items;
	
	
	public interface ILorbeto {
		void onActionInventoryRemove(ActionInventoryRemove action);
	}

	/**
	 * The no-argument variant sends an empty map, because this class has no method to fill it.
	 */
	public ActionInventoryRemove(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_items = new HashMap<String,Integer>();
	}
	
	/**
	 * The caller's map is kept by reference and read only when the request is built.
	 */
	public ActionInventoryRemove(LorbetoApp app,Map<String,Integer> items)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_items = items;
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
		Lorbeto.LOGI(TAG,"Items size " + _items.size());
		request.getBody().put(ITEMS, _items);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
        Lorbeto.LOGI(TAG,"response:" + response.getBody().toString());
        if (hasTarget()) 
        	getTarget().onActionInventoryRemove(this);
	}

}
