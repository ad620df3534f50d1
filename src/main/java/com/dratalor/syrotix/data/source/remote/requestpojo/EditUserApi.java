/*
 * Holds a user-profile edit request whose credential payload type T is chosen by the caller,
 * together with an authenticator string.
 */
package com.dratalor.syrotix.data.source.remote.requestpojo;

public class EditUserApi<T> {

    public String user_name;
    public String user_email;
    public String old_country_code;
    public String old_phone;
    public String new_country_code;
    public String new_phone;
    public String authenticator;
    /**
     * Generic, so the same request can carry any credential shape that matches the given
     * authenticator.
     */
    public T auth;

    public EditUserApi(String user_name, String user_email, String old_country_code, String old_phone, String new_country_code, String new_phone, String authenticator, T auth) {
        this.user_name = user_name;
        this.user_email = user_email;
        this.old_country_code = old_country_code;
        this.old_phone = old_phone;
        this.new_country_code = new_country_code;
        this.new_phone = new_phone;
        this.authenticator = authenticator;
        this.auth = auth;
    }

    /**
     * Sets only the credential pair, leaving every name, email and phone field null.
     */
    public EditUserApi(String authenticator, T auth) {
        this.authenticator = authenticator;
        this.auth = auth;
    }
}
