// Stand-in for the Facebook SDK app events (an analytics service; see com.facebook.FacebookSdk):
// keeps the logged events in memory instead of sending them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public final class AppEventsLogger {
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_VALUE_TO_SUM = "_valueToSum";

    private static final List<Bundle> loggedEvents = Collections.synchronizedList(new ArrayList<Bundle>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = new Bundle(parameters == null ? Bundle.EMPTY : parameters);
        event.putString("_eventName", eventName);
        loggedEvents.add(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        parameters.putDouble(EVENT_PARAM_VALUE_TO_SUM, purchaseAmount.doubleValue());
        logEvent(EVENT_NAME_PURCHASED, parameters);
    }

    /** The events logged so far, each with its name under "_eventName". */
    public static List<Bundle> getLoggedEvents() {
        return loggedEvents;
    }
}
