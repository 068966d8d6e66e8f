package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core), with only the members the code calls. It
 * sends nothing: every logger prints what it is given and keeps it in one list, in order, a purchase as {amount,
 * currency} and any other event as {name, parameters}.
 */
public class AppEventsLogger {
    public static final List<Object[]> events = new ArrayList<>();

    /**
     * The context is ignored here, but the SDK's logger uses it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add(new Object[]{purchaseAmount, currency});
        System.out.println("Facebook app events: purchase " + purchaseAmount + " " + currency);
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Object[]{eventName, parameters});
        System.out.println("Facebook app events: event " + eventName + " " + parameters);
    }
}
