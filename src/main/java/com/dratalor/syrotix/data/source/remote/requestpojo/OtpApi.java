/*
 * Holds a country code and phone number, which Gson serializes under the keys country_code and
 * phn.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

import com.google.gson.annotations.SerializedName;

public class OtpApi {
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("phn")
    public String phoneNumber;

    public OtpApi(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }
}
