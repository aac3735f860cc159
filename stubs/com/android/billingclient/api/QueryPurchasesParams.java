// Stand-in for Play Billing's QueryPurchasesParams: the product type asked for.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String type) { productType = type; }
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String type;

        public Builder setProductType(String t) { type = t; return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(type); }
    }
}
