/*
 * Immutable pair of an item name and its quantity, created only by package code.
 */
package com.lorbeto;

public class ItemBundle 
{
    private String _name;
    private int _quantity;
    
    ItemBundle(String name, int quantity) {
		_name = name;
		_quantity = quantity;
	}

	public String getName() {
        return _name;
    }
    
    public int getQuantity() {
        return _quantity;
    }
}
