// Stand-in for Facebook's AppEventsLogger: events are kept in `logged`.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<Pair<String, Bundle>> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String event, Bundle params) { logged.add(Pair.create(event, params)); }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Bundle p = new Bundle(params);
        p.putDouble("_valueToSum", amount.doubleValue());
        p.putString("fb_currency", currency.getCurrencyCode());
        logged.add(Pair.create("fb_mobile_purchase", p));
    }
}
