/*
 * Describes a login: the phone, app and device details plus a generic credential.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class LoginApi<T> {

    public String fcm_token;
    public int api_level;
    public int app_version_code;
    public double latitude;
    public double longitude;
    public int screen_width;
    public int screen_dpi;
    public int screen_length;
    public String phone_model;
    public String android_id;
    public String phone_manufacturer;
    public String phone_board;
    public String user_phone;
    public String country_code;
    public String authenticator;
    public T auth;

    /**
     * Sets only the credential pair; other fields keep Java defaults (null, 0, 0.0) until
     * assigned.
     */
    public LoginApi(String authenticator, T auth) {
        this.authenticator = authenticator;
        this.auth = auth;
    }
}
