/*
 * Stand-in for the Facebook SDK's app events logger (Facebook's services can't be had here). Each
 * event joins, in order, the queue bound for Facebook, with its name, value to sum and parameters,
 * and is written to the log while APP_EVENTS logging is on.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final String TAG = "AppEvents";
    private static final List<JSONObject> queue = new ArrayList<JSONObject>();

    private AppEventsLogger() {}

    public static void activateApp(Application application) {
        log("fb_mobile_activate_app", null, null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle purchase = new Bundle(parameters);
        purchase.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), purchase);
    }

    /** The events queued so far, oldest first. */
    public static List<JSONObject> getQueuedEvents() {
        synchronized (queue) {
            return new ArrayList<JSONObject>(queue);
        }
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        JSONObject event = new JSONObject();
        try {
            event.put("_eventName", eventName);
            event.put("_valueToSum", valueToSum);
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    event.put(key, parameters.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (queue) {
            queue.add(event);
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, "Created app event '" + event + "'");
        }
    }
}
