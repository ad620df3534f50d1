package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play services measurement's AppMeasurement (not served by any registry): it keeps
 * the registered event listeners and hands each logged event to them, as the measurement service
 * does on a device. Nothing leaves the process.
 */
public class AppMeasurement {

    /** Receives every event logged through this measurement instance. */
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestampInMillis);
    }

    private static AppMeasurement instance;

    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();

    AppMeasurement() {
    }

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) {
            instance = new AppMeasurement();
        }
        return instance;
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Logs an event under the given origin ("app" for events the app logs itself). */
    public void logEventInternal(String origin, String name, Bundle params) {
        long now = System.currentTimeMillis();
        for (OnEventListener listener : listeners) {
            listener.onEvent(origin, name, params == null ? new Bundle() : params, now);
        }
    }
}
