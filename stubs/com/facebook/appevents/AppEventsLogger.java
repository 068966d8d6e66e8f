package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core), with only the members the code calls. It
 * sends nothing: every logger keeps what it is given in one list, in order, a purchase as {amount,
 * currency} and any other event as {name, parameters}.
 */
public class AppEventsLogger {
    public static final List<Object[]> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add(new Object[]{purchaseAmount, currency});
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Object[]{eventName, parameters});
    }
}
