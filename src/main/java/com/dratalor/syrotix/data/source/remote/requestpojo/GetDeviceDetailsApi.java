/*
 * Pairs a device uuid with an interface version, both stored unchanged.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class GetDeviceDetailsApi {
    public String uuid;
    public String interface_ver;

    public GetDeviceDetailsApi(String uuid, String interface_ver) {
        this.uuid = uuid;
        this.interface_ver = interface_ver;
    }
}
