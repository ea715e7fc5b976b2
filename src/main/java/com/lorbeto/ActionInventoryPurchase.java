/*
 * Buys products with inventory items by POSTing a map of product id to amount under "items" to
 * /inventory/purchase. The map can be passed in, or built up with chained includeItem calls before
 * the request is sent. ActionInventoryBase then refreshes the cached inventory from the response.
 */
package com.lorbeto;

import java.util.HashMap;
import java.util.Map;

public final class ActionInventoryPurchase extends ActionInventoryBase<ActionInventoryPurchase.ILorbeto> {

	private static final String ITEMS = "items";
	private static final String URL = "/inventory/purchase";
	private static final String TAG = ActionInventoryPurchase.class.getName();
	
	private Map<String,Integer> _products;
	
	
	public interface ILorbeto {
		void onActionInventoryPurchase(ActionInventoryPurchase action);
	}

	public ActionInventoryPurchase(LorbetoApp app)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_products = new HashMap<String,Integer>();
	}
	
	/**
	 * With this constructor, includeItem writes into the caller's own map, so that map has to
	 * accept puts.
	 */
	public ActionInventoryPurchase(LorbetoApp app, Map<String,Integer> products)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_products = products;
	}

	/**
	 * A repeated name replaces the earlier amount rather than adding to it: including "sword" with
	 * 2 and then with 3 sends 3.
	 */
	public ActionInventoryPurchase includeItem(String name,int amount) {
		_products.put(name, amount);
		return this;
	}
	
	/**
	 * The key is the product id, so this overload and the String one write to the same entry when
	 * the name equals the id.
	 */
	public ActionInventoryPurchase includeItem(Product product,int amount) {
		_products.put(product.getProductId(), amount);
		return this;
	}
	
	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
		request.getBody().put(ITEMS, _products);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
        if (hasTarget()) 
        	getTarget().onActionInventoryPurchase(this);
	}

}
