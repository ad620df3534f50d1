/*
 * Stores a named place and its address lines, city, state and pincode.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class PlaceApi {
    public String place_name;
    /**
     * Private with no accessors, so the address fields can be set only through the constructor.
     */
    private String address_line1;
    private String address_line2;
    private String landmark;
    private String city;
    private String state;
    private String pincode;

    public PlaceApi(String place_name, String address_line1, String address_line2, String landmark, String city, String state, String pincode) {
        this.place_name = place_name;
        this.address_line1 = address_line1;
        this.address_line2 = address_line2;
        this.landmark = landmark;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
    }
}
