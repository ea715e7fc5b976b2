package com.lorbeto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ProductMap is a class that acts and is used as an ArrayList wrapper containing Product objects. It should be the primary way of interacting with products.
 * <br> Use <code>get()</code> to obtain an <code>ActionInventoryGetProducts</code>.
 * <br> Use <code>ActionInventoryPurchase</code> to buy items with other items.
 */
public final class ProductMap extends ArrayList<Product> {
    private LorbetoApp _app;

    public ProductMap(LorbetoApp app) {
        _app = app;
    }

    /**
     * Return ActionInventoryGetProducts object
     */
    public ActionInventoryGetProducts get() {
        return new ActionInventoryGetProducts(_app);
    }

    /**
     * Return ActionInventoryPurchase object.
     */
    public ActionInventoryPurchase buyItem(Product product, int amount) {
        // Each overload builds a productId-to-amount map for one purchase action; the amount is
        // passed on unchecked.
        Map<String, Integer> products = new HashMap<String, Integer>();
        products.put(product.getProductId(), amount);
        return new ActionInventoryPurchase(_app, products);
    }

    /**
     * Return ActionInventoryPurchase object.
     */
    public ActionInventoryPurchase buyItem(String productId, int amount) {
        Map<String, Integer> products = new HashMap<String, Integer>();
        products.put(productId, amount);
        return new ActionInventoryPurchase(_app, products);
    }

    /**
     * Return ActionInventoryPurchase object.
     */
    public ActionInventoryPurchase buyItem(Map<Product, Integer> p_products) {
        // Products that share an id collapse into one entry, and the last one in iteration order
        // wins.
        Map<String, Integer> products = new HashMap<String, Integer>();
        for (Map.Entry<Product, Integer> product : p_products.entrySet()) {
            products.put(product.getKey().getProductId(), product.getValue());
        }
        return new ActionInventoryPurchase(_app, products);
    }
}
