// Stand-in for Facebook's AppEventsLogger: events are kept in `logged`.
package z1;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class o_2 {
    public static final List<Pair<String, Bundle>> logged = new ArrayList<>();

    public static o_2 d(Context context) { return new o_2(); }

    public void b(String event, Bundle params) { logged.add(Pair.create(event, params)); }

    public void c(BigDecimal amount, Currency currency, Bundle params) {
        Bundle p = new Bundle(params);
        p.putDouble("_valueToSum", amount.doubleValue());
        p.putString("fb_currency", currency.getCurrencyCode());
        logged.add(Pair.create("fb_mobile_purchase", p));
    }
}
