/*
 * Holds an invitation's phone, country code and name, plus the user type.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

import com.google.gson.annotations.SerializedName;

public class InviteUserApi {

    public String country_code;
    public String phn;
    public String name;
    /**
     * Gson writes and reads this field under the JSON key type_of_user.
     */
    @SerializedName("type_of_user")
    public String isMaster;

    public InviteUserApi(String country_code, String phn, String name, String isMaster) {
        this.country_code = country_code;
        this.phn = phn;
        this.name = name;
        this.isMaster = isMaster;
    }
}
