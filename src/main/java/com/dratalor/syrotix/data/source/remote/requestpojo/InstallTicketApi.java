/*
 * Gathers the devices to install, an address and a chosen date and time slot into one request. The
 * constructor only assigns fields, so any argument may be null.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

import com.dratalor.syrotix.model.DeviceSerial;

import java.util.List;

public class InstallTicketApi {
    public List<DeviceSerial> devices;
    public String address_line_one;
    public String address_line_two;
    public String landmark;
    public String city;
    public String state;
    public String pincode;
    /**
     * Boxed Long, so it may be null; unboxing a null value to long would throw
     * NullPointerException.
     */
    public Long date;
    public String time_slot;

    public InstallTicketApi(List<DeviceSerial> devices, String address_line_one, String address_line_two, String landmark, String city, String state, String pincode, Long date, String time_slot) {
        this.devices = devices;
        this.address_line_one = address_line_one;
        this.address_line_two = address_line_two;
        this.landmark = landmark;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.date = date;
        this.time_slot = time_slot;
    }
}
