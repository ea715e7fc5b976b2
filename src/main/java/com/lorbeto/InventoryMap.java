/*
 * Holds the user's item bundles as a list and creates inventory actions for the bound app. Every
 * addItem overload ends in addItems, which wraps a map from item name or product id to amount in
 * an add action. Removals work the same way with a remove action.
 */
package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class InventoryMap extends ArrayList<ItemBundle>
{
    private LorbetoApp _app;
    private String _inventoryId;
    
    public InventoryMap(LorbetoApp app)
    {
        _app = app;
    }
    
    public ActionInventoryGet get() 
    {
        return new ActionInventoryGet(_app);
    }
    
    /**
     * Builds a single-entry map; for example, ("coins", 5) becomes {coins=5}.
     */
    public ActionInventoryAdd addItem(String itemName, Integer amount)
    {
        Map<String,Integer> aItem = new HashMap<String, Integer>();
        aItem.put(itemName, amount);
        
        return addItems(aItem);
    }

    /**
     * The bundle name is matched against product ids, and the first match wins. A bundle that
     * names no product is added by its name.
     */
    public ActionInventoryAdd addItem(ItemBundle itemBundle, Integer amount)
    {
    	Product aProduct = null;
    	// A match means the product id equals the bundle name, so both branches below send that
    	// same name as the map key.
    	for(Product product : _app.getProduct())
    	{
    	  if(product.getProductId().equals(itemBundle.getName()))
    	  {
    		aProduct = product;
    		break;
    	  }
    	}
        if (aProduct == null)
            return addItem(itemBundle.getName(), amount);
        return addItem(aProduct, amount);
    }

    public ActionInventoryAdd addItem(Product product, Integer amount)
    {
        Map<String,Integer> aItem = new HashMap<String, Integer>();
        aItem.put(product.getProductId(), amount);
        
        return addItems(aItem);
    }
    
    public ActionInventoryAdd addItems(Map<String,Integer> items)
    {
        return new ActionInventoryAdd(_app, items);
    }
    
    public ActionInventoryGooglePurchase addGoogleItem(String signedData, String signature)
    {
        return new ActionInventoryGooglePurchase(_app, signedData, signature);
    }
    
    /**
     * The no-argument form builds a remove action with no item map.
     */
    public ActionInventoryRemove removeItem()
    {
        return new ActionInventoryRemove(_app);
    }
    
    public ActionInventoryRemove removeItem(String itemName, Integer amount)
    {
        Map<String,Integer> aItem = new HashMap<String, Integer>();
        aItem.put(itemName, amount);
        
        return new ActionInventoryRemove(_app, aItem);    
    }
    
    public ActionInventoryRemove removeItems(Map<String,Integer>items)
    {
        return new ActionInventoryRemove(_app, items);
    }
    
    /**
     * Linear search that returns the first bundle whose name equals productId, or null when none
     * does. Every bundle in the list must have a non-null name.
     */
    public ItemBundle findItemBundle(String productId)
    {
    	ItemBundle aItemBundle = null;
    	Iterator<ItemBundle> iItemBundle = this.iterator();
        while (iItemBundle.hasNext()) 
        {
        	aItemBundle = iItemBundle.next();
            if (aItemBundle.getName().equals(productId))
        	    return aItemBundle;
        }
        return null;
    }

    /**
     * Stored only; nothing in this class reads it.
     */
    public String getInventoryId() { return _inventoryId; }
    public void setInventoryId(String input) {_inventoryId =  input; }
}
