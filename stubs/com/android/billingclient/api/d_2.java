// Stand-in for Play Billing's BillingResult: response code and debug message.
package com.android.billingclient.api;

public class d_2 {
    private final int code;
    private final String message;

    public d_2(int responseCode, String debugMessage) { code = responseCode; message = debugMessage; }
    public int b() { return code; }
    public String a() { return message; }
}
