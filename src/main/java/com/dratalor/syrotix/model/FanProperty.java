/*
 * Converts a fan's state between this object and a JSON string: fromProperty writes speed, mode,
 * power and the otto and breeze factors, and get reads the same keys back. The mode is stored as a
 * string and exposed as a PeripheralCommand, and the value AUTO is treated as OTTO on both read
 * paths.
 */
package com.dratalor.syrotix.model;

import app.syrotix.util.AppLog;
import app.syrotix.util.PeripheralCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class FanProperty extends Property {
    private int mSpeed;
    private int mOttoFactor;
    private int mBreezeFactor;

    @Override
    public String fromProperty(Property property) {
        // The argument is not read; the JSON comes from this object's own fields, with
        // extra_property fixed at 1. If a put fails, the error is logged and the keys added so far
        // are returned.
        JSONObject object = new JSONObject();
        try {
            object.put("extra_property", 1);
            object.put("extra_power", mIsDeviceSwitchedOn);
            object.put("fan_speed", mSpeed);
            object.put("fan_mode", mMode);
            object.put("extra_factor_otto", mOttoFactor);
            object.put("extra_factor_breeze", mBreezeFactor);
        } catch (JSONException e) {
            AppLog.error(TAG, e.getMessage());
        }
        return object.toString();
    }

    /**
     * Fields are assigned in key order, so a missing or mistyped key stops parsing at that point.
     * Earlier fields keep the new values, while later ones and the power state keep the old.
     * Returns this either way.
     */
    public FanProperty get(String data) {
        try {
            JSONObject object = new JSONObject(data);
            mSpeed = object.getInt("fan_speed");
            mMode = object.getString("fan_mode");
            mOttoFactor = object.getInt("extra_factor_otto");
            mBreezeFactor = object.getInt("extra_factor_breeze");

            if ("AUTO".equals(mMode)) {
                mMode = "OTTO";
            }

            if (object.getBoolean("extra_power")) {
                switchOn();
            } else {
                switchOff();
            }
        } catch (JSONException e) {
            AppLog.error(TAG, e.getMessage());
        }
        return this;
    }

    public PeripheralCommand getMode() {
        if (mMode != null) {
            if ("AUTO".equals(mMode)) {
                mMode = "OTTO";
            }
            // valueOf needs mMode to match a PeripheralCommand constant name exactly, otherwise it
            // throws IllegalArgumentException.
            return PeripheralCommand.valueOf(mMode);
        }
        return PeripheralCommand.MANUAL;
    }

    public int getBreezeFactor() {
        return mBreezeFactor;
    }

    public int getOttoFactor() {
        return mOttoFactor;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setBreezeFactor(int breezeFactor) {
        mBreezeFactor = breezeFactor;
    }

    public void setMode(PeripheralCommand mode) {
        this.mMode = mode.name();
    }

    public void setOttoFactor(int ottoFactor) {
        mOttoFactor = ottoFactor;
    }

    public void setSpeed(Integer speed) {
        mSpeed = speed;
    }

    @Override
    public String toString() {
        return "FanProperty{" + super.toString() +
                ", speed : " + mSpeed +
                ", mode : " + mMode +
                ", ottoFactor : " + mOttoFactor +
                ", breezeFactor : " + mBreezeFactor +
                '}';
    }

}
