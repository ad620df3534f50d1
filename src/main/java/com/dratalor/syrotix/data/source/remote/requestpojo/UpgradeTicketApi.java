/*
 * Describes an upgrade request for a product given as a string, with an address, date and time
 * slot.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class UpgradeTicketApi {
    /**
     * A plain string; nothing here checks it against any known product value.
     */
    public String product;
    public String address_line_one;
    public String address_line_two;
    public String landmark;
    public String city;
    public String state;
    public String pincode;
    public Long date;
    public String time_slot;

    public UpgradeTicketApi(String product, String address_line_one, String address_line_two, String landmark, String city, String state, String pincode, Long date, String time_slot) {
        this.product = product;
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
