// Stand-in for Play Billing's QueryProductDetailsParams and its Product.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> products;
    private QueryProductDetailsParams(List<Product> products) { this.products = products; }
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> products;
        public Builder setProductList(List<Product> productList) { products = productList; return this; }
        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(products); }
    }

    public static class Product {
        final String productId, productType;
        private Product(String id, String type) { productId = id; productType = type; }
        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String id, type;
            public Builder setProductId(String productId) { id = productId; return this; }
            public Builder setProductType(String productType) { type = productType; return this; }
            public Product build() { return new Product(id, type); }
        }
    }
}
