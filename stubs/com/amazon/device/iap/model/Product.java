// Stand-in for the Amazon Appstore SDK (com.amazon.device), which is not served here:
// only the members this app calls; it answers unpaid.
package com.amazon.device.iap.model;

/** Built by com.amazon.device.iap.internal.model.ProductBuilder. */
public class Product {
    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String description;
    private final String price;
    private final String smallIconUrl;
    private final int coinsRewardAmount;
    private final String subscriptionPeriod;

    public Product(String sku, ProductType productType, String title, String description, String price,
                   String smallIconUrl, int coinsRewardAmount, String subscriptionPeriod) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.price = price;
        this.smallIconUrl = smallIconUrl;
        this.coinsRewardAmount = coinsRewardAmount;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Product{sku=" + sku + ", productType=" + productType + ", title=" + title
                + ", description=" + description + ", price=" + price + ", smallIconUrl=" + smallIconUrl
                + ", coinsRewardAmount=" + coinsRewardAmount + ", subscriptionPeriod=" + subscriptionPeriod + "}";
    }
}
