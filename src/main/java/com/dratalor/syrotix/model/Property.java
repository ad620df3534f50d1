/*
 * Base for device state. It holds a power flag and a mode name that subclasses in the package read
 * and set directly. toProperty reads the extra_property tag from JSON and hands the string to
 * FanProperty for 1 or to LightProperty for 2. Each subclass's fromProperty writes the JSON back.
 */
package com.dratalor.syrotix.model;

import app.syrotix.util.AppLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Property<T> implements Data, Serializable {
    /**
     * Static, so every constructor overwrites it with its own class's simple name, and all
     * instances share the latest value.
     */
    static String TAG;
    boolean mIsDeviceSwitchedOn;
    String mMode;

    Property() {
        TAG = getClass().getSimpleName();
    }

    public static Property toProperty(String param) {
        // Null input, an unknown tag or malformed JSON all return null.
        if (param == null) return null;
        try {
            JSONObject message = new JSONObject(param);
            int deviceType = message.getInt("extra_property");
            // A tag of 0x01 (1) picks FanProperty, and 0x02 (2) picks LightProperty; the
            // subclass's get then parses the same string again.
            if (deviceType == 0x01) return new FanProperty().get(param);
            if (deviceType == 0x02) return new LightProperty().get(param);
        } catch (JSONException e) {
            AppLog.error(TAG, e.getMessage());
        }
        return null;
    }

    public abstract String fromProperty(Property param);

    public boolean isSwitchedOn() {
        return mIsDeviceSwitchedOn;
    }

    public void switchOff() {
        mIsDeviceSwitchedOn = false;
    }

    public void switchOn() {
        mIsDeviceSwitchedOn = true;
    }

    @Override
    public String toString() {
        return "Property{" +
                "mIsDeviceSwitchedOn=" + mIsDeviceSwitchedOn +
                '}';
    }
}
