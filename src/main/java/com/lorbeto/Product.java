package com.lorbeto;

import java.util.Map;

/**
 * Product data set only by the package-private constructor. Getters hand out the stored maps as
 * they are, so changes made through them change this product.
 */
public class Product {
    private Map<String, Integer> _deductItems;
    /**
     * The dollar cost is held as a string, not a number.
     */
    private String _costInDollars;
    private String _createdAt;
    private String _updatedAt;
    private String _name;
    private String _type;
    /**
     * Boolean wrappers rather than primitives, so these may be null.
     */
    private Boolean _earnable;
    private String _productId;
    private Map<String, Object> _inAppIds;
    private Map<String, Integer> _rewardItems;
    private Boolean _isBundle;

    Product(Map<String, Integer> deductItems, String costInDollars, String createdAt, String updatedAt, String name, String type, Boolean earnable, String productId, Map<String, Object> inAppIds, Map<String, Integer> rewardItems, Boolean isBundle) {
        _deductItems = deductItems;
        _costInDollars = costInDollars;
        _createdAt = createdAt;
        _updatedAt = updatedAt;
        _name = name;
        _type = type;
        _earnable = earnable;
        _productId = productId;
        _inAppIds = inAppIds;
        _rewardItems = rewardItems;
        _isBundle = isBundle;
    }

    /**
     * @return Map of items that are required to purchase this product
     */
    public Map<String, Integer> getCostInItems() {
        return _deductItems;
    }

    /**
     * @return The cost in US dollars
     */
    public String getCostInDollars() {
        return _costInDollars;
    }

    /**
     * @return Time of when the product was created.
     */
    public String getCreatedAt() {
        return _createdAt;
    }

    /**
     * @return Time of when the product was last updated.
     */
    public String getUpdatedAt() {
        return _updatedAt;
    }

    /**
     * @return The name of the product
     */
    public String getName() {
        return _name;
    }

    /**
     * @return Category that the product falls under (e.g. Item, Premium Avatar, etc.)
     */
    public String getCategory() {
        // The category is the stored _type value.
        return _type;
    }

    /**
     * @return Whether the product is earnable.
     */
    public Boolean getEarnable() {
        return _earnable;
    }

    /**
     * Should be a unique ID in your app.
     * @return ID of the product
     */
    public String getProductId() {
        return _productId;
    }

    /**
     * @return Store ID map for in-app purchases.
     */
    public Map<String, Object> getInAppIds() {
        return _inAppIds;
    }

    /**
     * @return What items and the amount the user will be rewarded if they purchased the product.
     */
    public Map<String, Integer> getRewardItems() {
        return _rewardItems;
    }

    /**
     * @return Whether this product is a bundle.
     */
    public Boolean getIsBundle() {
        return _isBundle;
    }
}
