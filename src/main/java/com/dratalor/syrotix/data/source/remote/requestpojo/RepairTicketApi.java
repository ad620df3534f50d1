/*
 * Describes a repair request: one device plus a visit date, time slot and address, all copied
 * unchanged by the constructor.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

import com.dratalor.syrotix.model.Device;

public class RepairTicketApi {
    /**
     * Holds one Device object, not a list, unlike the devices field in the install request.
     */
    public Device devices;
    public Long date;
    public String time_slot;
    public String address_line_one;
    public String address_line_two;
    public String landmark;
    public String city;
    public String state;
    public String pincode;

    public RepairTicketApi(Device devices, Long date, String time_slot, String address_line_one, String address_line_two, String landmark, String city, String state, String pincode) {
        this.devices = devices;
        this.date = date;
        this.time_slot = time_slot;
        this.address_line_one = address_line_one;
        this.address_line_two = address_line_two;
        this.landmark = landmark;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
    }
}
