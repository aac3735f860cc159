// Stand-in for Play Billing's QueryPurchasesParams: the product type asked for.
package app.playbilling;

public class PurchaseQueryParams {
    private final String productType;

    private PurchaseQueryParams(String type) { productType = type; }
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String type;

        public Builder setProductType(String t) { type = t; return this; }
        public PurchaseQueryParams build() { return new PurchaseQueryParams(type); }
    }
}
