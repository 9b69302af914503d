// Stand-in for the Facebook SDK's AppEventsLogger (outside code): every app event, activation
// and purchase is kept, in order, in the static list events that tests can read. A purchase is
// the event "purchase" with the amount as its value and the currency code in "currency".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Collections;
import java.util.List;

public final class AppEventsLogger {
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        events.add(new Event("activateApp", null, null));
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Event(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Event event = new Event("purchase", amount.doubleValue(), parameters);
        event.parameters.putString("currency", currency.getCurrencyCode());
        events.add(event);
    }
}
