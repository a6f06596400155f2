// Stand-in for Facebook App Events: logs each event and keeps it in events for tests.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /** Each event's parameters plus "eventName"; a purchase also has "amount" and "currency". */
    public static final List<Bundle> events = new CopyOnWriteArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = new Bundle(parameters);
        event.putString("eventName", eventName);
        System.out.println("[AppEventsLogger] logEvent " + eventName + " " + parameters);
        events.add(event);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Bundle event = new Bundle();
        event.putString("eventName", "purchase");
        event.putString("amount", amount.toPlainString());
        event.putString("currency", currency.getCurrencyCode());
        System.out.println("[AppEventsLogger] logPurchase " + amount + " " + currency);
        events.add(event);
    }
}
