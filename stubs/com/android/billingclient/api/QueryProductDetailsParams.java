// Stand-in for the Play billing library (com.android.billingclient), which is not served here:
// only the members this app calls; it answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    private final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> products() {
        return products;
    }

    public static class Builder {
        private List<Product> products = new ArrayList<Product>();

        private Builder() {
        }

        /**
         * A null or empty list is accepted here and build adds no checks, whereas the Play library
         * rejects an empty product list and a list that mixes product types.
         */
        public Builder setProductList(List<Product> products) {
            this.products = products == null ? new ArrayList<Product>() : new ArrayList<Product>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static class Product {
        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String productId() {
            return productId;
        }

        String productType() {
            return productType;
        }

        public static class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                return new Product(productId, productType);
            }
        }
    }
}
