// Stand-in for Play Billing's AcknowledgePurchaseParams: the purchase token to acknowledge.
package app.playbilling;

public class AcknowledgeParams {
    private final String purchaseToken;

    private AcknowledgeParams(String token) { purchaseToken = token; }
    public String getPurchaseToken() { return purchaseToken; }
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String t) { token = t; return this; }
        public AcknowledgeParams build() { return new AcknowledgeParams(token); }
    }
}
