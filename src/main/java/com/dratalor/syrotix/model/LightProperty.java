/*
 * Holds a light's brightness and colour temperature on top of the power flag and mode kept by
 * Property. get fills the fields from a JSON string, and fromProperty writes them back under the
 * same keys. It sets extra_property to 2 so that Property.toProperty routes the string back to
 * this class.
 */
package com.dratalor.syrotix.model;

import app.syrotix.util.AppLog;
import app.syrotix.util.PeripheralCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class LightProperty extends Property {
    private int mBrightness;
    private int mTemperature;

    @Override
    public String fromProperty(Property property) {
        JSONObject message = new JSONObject();
        try {
            // Type tag 2 is the value Property.toProperty tests for before building a
            // LightProperty.
            message.put("extra_property", 2);
            message.put("extra_power", mIsDeviceSwitchedOn);
            message.put("fan_mode", mMode);
            message.put("brightness", mBrightness);
            message.put("temperature", mTemperature);
        } catch (JSONException e) {
            // On failure the error is logged and the JSON built up to the failing key is returned.
            AppLog.error(TAG, e.getMessage());
        }

        return message.toString();
    }

    public LightProperty get(String param) {
        try {
            // Fields are set one at a time. A missing key leaves the earlier fields updated, skips
            // the later ones and the power change, and still returns this.
            JSONObject message = new JSONObject(param);
            boolean isDeviceSwitchedOn = message.getBoolean("extra_power");
            mMode = message.getString("fan_mode");
            mBrightness = message.getInt("brightness");
            mTemperature = message.getInt("temperature");

            if (isDeviceSwitchedOn) switchOn();
            else switchOff();

        } catch (JSONException e) {
            AppLog.error(TAG, e.getMessage());
        }
        return this;
    }

    public PeripheralCommand getMode() {
        PeripheralCommand mode = PeripheralCommand.MANUAL;
        if (mMode != null) {
            // A null mode falls back to MANUAL, but a stored name that matches no
            // PeripheralCommand constant makes valueOf throw IllegalArgumentException.
            mode = PeripheralCommand.valueOf(mMode);
        }
        return mode;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public int getColorTemperature() {
        return mTemperature;
    }

    /**
     * Unboxing a null Integer here throws NullPointerException, and so does setColorTemperature.
     */
    public void setBrightness(Integer brightness) {
        mBrightness = brightness;
    }

    public void setColorTemperature(Integer colorTemperature) {
        mTemperature = colorTemperature;
    }

    public void setMode(PeripheralCommand mode) {
        mMode = mode.name();
    }

    @Override
    public String toString() {
        return "LightProperty{" +
                super.toString() +
                ", brightness =" + mBrightness +
                ", temperature =" + mTemperature +
                '}';
    }
}
