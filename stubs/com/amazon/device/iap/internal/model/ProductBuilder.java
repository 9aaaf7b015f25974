// Stand-in for the Amazon Appstore SDK (com.amazon.device), which is not served here:
// only the members this app calls; it answers unpaid.
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;

public class ProductBuilder {
    private String sku;
    private ProductType productType;
    private String description;
    private String price;
    private String smallIconUrl;
    private String title;
    private int coinsRewardAmount;
    private String subscriptionPeriod;

    public ProductBuilder setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public ProductBuilder setProductType(ProductType productType) {
        this.productType = productType;
        return this;
    }

    public ProductBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ProductBuilder setPrice(String price) {
        this.price = price;
        return this;
    }

    public ProductBuilder setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
        return this;
    }

    public ProductBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ProductBuilder setCoinsRewardAmount(int coinsRewardAmount) {
        this.coinsRewardAmount = coinsRewardAmount;
        return this;
    }

    public ProductBuilder setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
        return this;
    }

    public Product build() {
        return new Product(sku, productType, title, description, price, smallIconUrl, coinsRewardAmount,
                subscriptionPeriod);
    }
}
