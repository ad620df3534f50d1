/*
 * Holds one guest record tied to a place: phone, name, country code, user id, place id and a
 * one-character user type, plus a local id and a sync time. Gson fills the annotated fields from
 * the JSON keys named on them. The getters and setters read and write each field with no checks.
 */
package com.dratalor.syrotix.model;

import com.google.gson.annotations.SerializedName;

public class Guest  implements Data {
    @SerializedName("country_code")
    private String mCountryCode;
    private int mId;
    private long mLastSyncTime;
    @SerializedName("name")
    private String mName;
    @SerializedName("user_phone")
    private String mPhone;
    @SerializedName("place_id")
    private String mPlaceId;
    @SerializedName("user_id")
    private String mUserId;
    /**
     * Gson reads a char from a JSON string and rejects one that is not exactly one character long.
     */
    @SerializedName("type_of_user")
    private char userType;

    public String getCountryCode() {
        return mCountryCode;
    }

    public int getId() {
        return mId;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getUserId() {
        return mUserId;
    }

    public char getUserType() {
        return userType;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLastSyncTime(long lastSyncTime) {
        mLastSyncTime = lastSyncTime;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPlaceId(String placeId) {
        mPlaceId = placeId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserType(char userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Prints only phone, name and place id; ids, country code, user type and sync time are
        // left out.
        return "Guest{" +
                "mPhone='" + mPhone + '\'' +
                ", mName='" + mName + '\'' +
                ", mPlaceId='" + mPlaceId + '\'' +
                '}';
    }
}
