/*
 * Packs the push token, app and API levels, location and the current device list into one request.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

import com.dratalor.syrotix.model.Device;

import java.util.List;

public class SyncDataApi {

    public String fcm_token;
    public int api_level;
    public int app_version_code;
    public double latitude;
    public double longitude;
    /**
     * The list reference is stored as is, not copied.
     */
    public List<Device> devices;

    public SyncDataApi(String fcm_token, int api_level, int app_version_code, double latitude, double longitude, List<Device> devices) {
        this.fcm_token = fcm_token;
        this.api_level = api_level;
        this.app_version_code = app_version_code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.devices = devices;
    }
}
