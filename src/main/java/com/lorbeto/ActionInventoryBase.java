/*
 * Shared response handling for inventory actions. After a successful status, it reads the
 * "inventory" object from the response and rebuilds the user's cached InventoryMap from it.
 * Subclasses call super.onResponse first and notify their targets afterwards, so targets see the
 * refreshed inventory.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

class ActionInventoryBase<T> extends LorbetoAction<T> {

	private static final String DATA = "inventory";
	private static final String _ID = "_id";
	private static final String ITEMS = "items";
	private static final String TAG = ActionInventoryBase.class.getName();
	private static final String CREATED_AT = "created_at";

	
	ActionInventoryBase(LorbetoApp app, int method, String relativeUrl) {
		super(app, method, relativeUrl);
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
		Lorbeto.LOGI(TAG, "response:" + response.getBody().toString());
		// Only SUCCESS responses touch the cached inventory; any other status leaves it as it is.
		if(getStatusCode() == StatusCodes.SUCCESS) {
			if(response.getBody().containsKey(DATA)==false) {
				LogStatus(StatusCodes.INVALID_KEY,"inventory: key not found");
			}
			else {
				@SuppressWarnings("unchecked")
				Map<String,Object> inventory = (HashMap<String, Object>) response.getBody().get(DATA);
				// A null or empty inventory object leaves the cache untouched.
				if(inventory != null && inventory.size()!=0) {
					InventoryMap auxInventory = app().getUser().inventory();	
					if(inventory.containsKey(_ID)) {
						String id = (String)inventory.get(_ID);
						auxInventory.setInventoryId(id);
					} else {
						LogStatus(StatusCodes.INVALID_KEY,"_id: key not found");
					}
					// The cache is cleared even when "items" is missing, so a response with an _id
					// but no items leaves the inventory empty.
					auxInventory.clear();
					if(inventory.containsKey(ITEMS)) {
						@SuppressWarnings("unchecked")
						Map<String,Object> items = (HashMap<String, Object>) inventory.get(ITEMS);
						if(items!=null && items.size()>0) {
							for(Map.Entry<String,Object> item : items.entrySet()) {
								// Each entry becomes one ItemBundle: {"gem":5} adds a bundle named
								// gem with count 5. Values must be Integer for the cast.
								auxInventory.add(new ItemBundle(item.getKey(),(Integer)item.getValue()));
							}
						}
					} else {
						LogStatus(StatusCodes.INVALID_KEY,"items: key not found");
					}
				}
			}
		}
	}

}
