/*
 * Holds a user's profile: ids, name, email with a verification flag, location as strings, phone
 * details, app and OS versions and a last sync time. Gson maps the annotated fields from the JSON
 * keys named on them. The class moves between Android components as a Parcelable, and its writer
 * and reader handle all thirteen fields in one fixed order.
 */
package com.dratalor.syrotix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Data, Parcelable {
    @SerializedName("user_id")
    private String id;

    @SerializedName("phone_id")
    private String phoneId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_email")
    private String emailId;


    /**
     * An int flag read from the email_verified key; it is parcelled with writeInt and readInt.
     */
    @SerializedName("email_verified")
    private int isEmailVerified;

    /**
     * Latitude and longitude stay strings under the keys lat and longi; nothing here parses or
     * range-checks them.
     */
    @SerializedName("lat")
    private String latitude;

    @SerializedName("longi")
    private String longitude;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("user_phone")
    private String phone;

    @SerializedName("phone_model")
    private String phoneModel;

    /**
     * appVersion and androidVersion have no annotation, so Gson reads them from keys spelled like
     * the field names.
     */
    private String appVersion;

    private String androidVersion;

    /**
     * The only long in the record, parcelled with writeLong and read back with readLong.
     */
    @SerializedName("last_sync_time")
    private long lastSyncTime;

    /**
     * Empty constructor for callers that fill the fields through setters afterwards.
     */
    public User() {
    }

    /**
     * Rebuilds a User through the protected Parcel constructor and allocates typed arrays for
     * Parcelable.Creator.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Must read in the same order that writeToParcel writes: id, phoneId, userName, emailId,
     * isEmailVerified, latitude, longitude, countryCode, phone, phoneModel, appVersion,
     * androidVersion, lastSyncTime. Reordering one side alone mixes values between fields.
     */
    protected User(Parcel in) {
        id = in.readString();
        phoneId = in.readString();
        userName = in.readString();
        emailId = in.readString();
        isEmailVerified = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        countryCode = in.readString();
        phone = in.readString();
        phoneModel = in.readString();
        appVersion = in.readString();
        androidVersion = in.readString();
        lastSyncTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Any field added to the class needs a write here and a matching read at the same position
        // in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(phoneId);
        dest.writeString(userName);
        dest.writeString(emailId);
        dest.writeInt(isEmailVerified);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(countryCode);
        dest.writeString(phone);
        dest.writeString(phoneModel);
        dest.writeString(appVersion);
        dest.writeString(androidVersion);
        dest.writeLong(lastSyncTime);
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written into the parcel.
        return 0;
    }


    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the raw int flag exactly as read from email_verified or the parcel.
     */
    public int getIsEmailVerified(){
        return isEmailVerified;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getUserName() {
        return userName;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEmailVerified(int emailVerified) {
        this.isEmailVerified = emailVerified;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in parcel order.
        return "User{" +
                "id='" + id + '\'' +
                ", phoneId='" + phoneId + '\'' +
                ", userName='" + userName + '\'' +
                ", emailId='" + emailId + '\'' +
                ", isEmailVerified='" + isEmailVerified + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", phone='" + phone + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", lastSyncTime=" + lastSyncTime +
                '}';
    }
}
