/*
 * Downloads the product catalogue with a GET to /inventory/products and rebuilds the app's product
 * list from it. onResponse clears the list only when the status is SUCCESS and both the "items"
 * and "bundles" arrays are present. HandleItem then turns each entry map into a Product, and
 * entries from "bundles" are flagged as bundles. A missing key falls back to a default and logs an
 * INVALID_KEY status, so one bad field does not drop the product. The target is notified whether
 * or not parsing happened.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ActionInventoryGetProducts extends LorbetoAction<ActionInventoryGetProducts.ILorbeto> {

	private static final String URL = "/inventory/products";
	private static final String TAG = ActionInventoryGetProducts.class.getName();
	private static final String ITEMS = "items";
	private static final String BUNDLES = "bundles";
	private static final String INPUT = "input";
	private static final String DEDUCT = "deduct";
	private static final String COST_IN_DOLLARS = "cost_in_dollars";
	private static final String CREATED_AT = "created_at";
	private static final String UPDATED_AT = "updated_at";
	private static final String NAME = "name";
	private static final String CATEGORY = "category";
	private static final String EARNABLE = "earnable";
	private static final String PRODUCT_ID = "product_id";
	private static final String IAP_IDS = "iap_ids";
	private static final String REWARD_ITEMS = "reward_items";

	public interface ILorbeto {
		void onActionInventoryGetProducts(ActionInventoryGetProducts action);
	}

	public ActionInventoryGetProducts(LorbetoApp app)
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
		if(getStatusCode() == StatusCodes.SUCCESS && response.getBody().containsKey(ITEMS)
				&& response.getBody().containsKey(BUNDLES)) {
			// Clearing happens before the arrays are checked for emptiness, so a response with
			// empty arrays leaves the list empty rather than stale.
			app().getProduct().clear();
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String,Object>> products = (ArrayList<HashMap<String,Object>>)response.getBody().get(ITEMS);
			ArrayList<HashMap<String,Object>> bundles = (ArrayList<HashMap<String,Object>>)response.getBody().get(BUNDLES);
			// Regular items are added before bundles, so every item precedes every bundle in the
			// product list.
			if(products != null && products.size()!=0) {
				HandleItem(products,false);
			}
				
			if(bundles != null && bundles.size()!=0) {
				HandleItem(bundles,true);
			}
		}
        if (hasTarget()) 
        	getTarget().onActionInventoryGetProducts(this);
	}
	
	/**
	 * Builds one Product per map, in array order, and appends it to app().getProduct(). Each field
	 * starts at a default (empty string, false, empty map or null) and is overwritten only when
	 * its key is present.
	 */
	private void HandleItem(ArrayList<HashMap<String,Object>> products,boolean isBundle) {
		for (int i = 0; i < products.size(); i++) {
			HashMap<String,Object> productMap = products.get(i);
			HashMap<String,Object> input = (HashMap<String, Object>) productMap.get(INPUT);
			// Cost in items defaults to an empty map when there is no input object or when it
			// lacks "deduct". Only a missing input object logs an error; a missing "deduct" does
			// not.
			Map<String,Integer> costInItems = new HashMap<String,Integer>();
			if(input != null)
			{
				if(input.containsKey(DEDUCT))
					costInItems = (HashMap<String, Integer>) input.get(DEDUCT);
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"deduct: key not found");
			// Any JSON number is accepted and converted through double: 0.99 gives "0.99" and an
			// integer 1 gives "1.0". A present but null value keeps the empty string without
			// logging.
			String costInDollars = "";
			if(productMap.containsKey(COST_IN_DOLLARS)) {
				Object auxObj = productMap.get(COST_IN_DOLLARS);
				if(auxObj!=null)
					costInDollars = Double.toString(((Number)auxObj).doubleValue());
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"cost_in_dollars: key not found");
			
			String createdAt = "";
			if(productMap.containsKey(CREATED_AT))
				createdAt = (String)productMap.get(CREATED_AT);
			else
				LogStatus(StatusCodes.INVALID_KEY,"created_at: key not found");
			
			String updatedAt = "";
			if(productMap.containsKey(UPDATED_AT))
				updatedAt = (String)productMap.get(UPDATED_AT);
			else
				LogStatus(StatusCodes.INVALID_KEY,"updated_at: key not found");
			
			String name = "";
			if(productMap.containsKey(NAME))
				name = (String)productMap.get(NAME);
			else
				LogStatus(StatusCodes.INVALID_KEY,"name: key not found");
			
			String type = "";
			if(productMap.containsKey(CATEGORY))
				type = (String)productMap.get(CATEGORY);
			else
				LogStatus(StatusCodes.INVALID_KEY,"category: key not found");
			
			// A null earnable value only logs a warning, while a missing key records INVALID_KEY.
			// Both leave the product non-earnable.
			Boolean earnable = false;
			if(productMap.containsKey(EARNABLE)) {
				if(productMap.get(EARNABLE)!=null)
					earnable = (Boolean)productMap.get(EARNABLE);
				else
					Lorbeto.LOGW(TAG,"earnable flag is null");
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"earnable: key not found");
			
			String id = "";
			if(productMap.containsKey(PRODUCT_ID)) {
				id = (String)productMap.get(PRODUCT_ID);
			}else
				LogStatus(StatusCodes.INVALID_KEY,"product_id: key not found");
			
			
			
			// Unlike the other defaults, iap_ids stays null when the key is missing or its value
			// is null.
			Map<String,Object> inAppIds = null;
			if(productMap.containsKey(IAP_IDS)) {
				Object auxObj = productMap.get(IAP_IDS);
				if(auxObj!=null)
					inAppIds = (HashMap<String, Object>) auxObj;
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"iap_ids: key not found");

			// reward_items is taken as given, so a key present with a null value yields null
			// rather than the empty default.
			Map<String,Integer> rewardItems = new HashMap<String,Integer>();
			if(productMap.containsKey(REWARD_ITEMS)) {
				rewardItems = (HashMap<String, Integer>) productMap.get(REWARD_ITEMS);
			}
			else
				LogStatus(StatusCodes.INVALID_KEY,"reward_items: key not found");
			
			// isBundle comes from the array the entry was read from, not from any field of the
			// entry.
			Product product = new Product(costInItems,costInDollars,createdAt,updatedAt,
					name,type,earnable,id,inAppIds,rewardItems,isBundle);
			app().getProduct().add(product);
		}
	}

}
