package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for Firebase Analytics (not served by any registry): logEvent hands the event to the
 * process's AppMeasurement stand-in under the origin "app", where registered listeners record it.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final AppMeasurement measurement;

    private FirebaseAnalytics(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(AppMeasurement.getInstance(context));
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        measurement.logEventInternal("app", name, params);
    }
}
