/*
 * Carries one new device name; null is accepted unchanged.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class EditDeviceApi {

    public String device_name;

    public EditDeviceApi(String device_name) {
        this.device_name = device_name;
    }
}
