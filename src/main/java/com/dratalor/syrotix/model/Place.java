/*
 * Holds a place's address fields, name, network key, user type and id. Gson fills it from the
 * annotated JSON keys, and it passes between Android components as a Parcelable. Identity rests on
 * placeId alone: equals and hashCode both use it, so two Places with the same id count as one in
 * sets and maps, whatever their other fields hold. The parcel round trip covers every field except
 * mLastSyncTime.
 */
package com.dratalor.syrotix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Place implements Data, Parcelable {
    @SerializedName("address_line1")
    private String mAddressLineOne;

    @SerializedName("address_line2")
    private String mAddressLineTwo;

    @SerializedName("city")
    private String mCity;

    @SerializedName("state")
    private String mState;

    @SerializedName("pincode")
    private String mPinCode;

    @SerializedName("landmark")
    private String mLandmark;

    @SerializedName("place_name")
    private String mName;

    @SerializedName("network_key")
    private String mNetworkKey;

    @SerializedName("type_of_user")
    private String mUserType;

    @SerializedName("place_id")
    private String placeId;

    /**
     * Has no annotation, so Gson uses the key mIsDefault. It stays false when that key is absent,
     * because the field initializer runs in the no-argument constructor.
     */
    private boolean mIsDefault = false;

    /**
     * Left out of the parcel, so a Place rebuilt from a Parcel has 0 here.
     */
    private long mLastSyncTime;

    public Place() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side alone
     * shifts every later value into the wrong field.
     */
    protected Place(Parcel in) {
        placeId = in.readString();
        mName = in.readString();
        mNetworkKey = in.readString();
        mUserType = in.readString();
        mAddressLineOne = in.readString();
        mAddressLineTwo = in.readString();
        mLandmark = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mPinCode = in.readString();
        // The flag travels as a byte, and any nonzero value reads back as true.
        mIsDefault = in.readByte() != 0;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test, so equals returns false.
        if (!( o instanceof Place)){
            return false;
        }
        else{
            // Compares only place ids, calling equals on the argument's id, so that id must be
            // non-null.
            return ((Place)o).placeId.equals(placeId);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(placeId);
        parcel.writeString(mName);
        parcel.writeString(mNetworkKey);
        parcel.writeString(mUserType);
        parcel.writeString(mAddressLineOne);
        parcel.writeString(mAddressLineTwo);
        parcel.writeString(mLandmark);
        parcel.writeString(mCity);
        parcel.writeString(mState);
        parcel.writeString(mPinCode);
        // Written as 1 for true and 0 for false to match the read in the Parcel constructor.
        parcel.writeByte((byte) (mIsDefault ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        // Joins the trimmed first line, the trimmed city and the untrimmed pin code. For example,
        // line one "A ", city " B" and pin "C" give "A, B C". Line two, landmark and state are
        // left out, and a null line one or city throws NullPointerException.
        return mAddressLineOne.trim() + ", " + mCity.trim() + " " + mPinCode;
    }

    public String getAddressLineOne() {
        return mAddressLineOne;
    }

    public String getAddressLineTwo() {
        return mAddressLineTwo;
    }

    public String getCity() {
        return mCity;
    }

    public boolean getIsDefault()

    {
        return mIsDefault;
    }

    public String getLandmark() {
        return mLandmark;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public String getName() {
        return mName;
    }

    public String getNetworkKey() {
        return mNetworkKey;
    }

    public String getPinCode() {
        return mPinCode;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getState() {
        return mState;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setAddressLineOne(String addressLineOne) {
        mAddressLineOne = addressLineOne;
    }

    public void setAddressLineTwo(String addressLineTwo) {
        mAddressLineTwo = addressLineTwo;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public void setLandmark(String landmark) {
        mLandmark = landmark;
    }

    public void setLastSyncTime(long lastSyncTime) {
        mLastSyncTime = lastSyncTime;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNetworkKey(String networkKey) {
        mNetworkKey = networkKey;
    }

    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }


    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    @Override
    public int hashCode() {
        // Hashes the place id alone so that it agrees with equals; a null id throws
        // NullPointerException.
        return placeId.hashCode();
    }

    @Override
    public String toString() {
        // Unlike the parcel, this string includes mLastSyncTime.
        return "Place{" +
                "placeId='" + placeId + '\'' +
                ", mName='" + mName + '\'' +
                ", mNetworkKey='" + mNetworkKey + '\'' +
                ", mUserType='" + mUserType + '\'' +
                ", mAddressLineOne='" + mAddressLineOne + '\'' +
                ", mAddressLineTwo='" + mAddressLineTwo + '\'' +
                ", mLandmark='" + mLandmark + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mState='" + mState + '\'' +
                ", mPinCode='" + mPinCode + '\'' +
                ", mIsDefault=" + mIsDefault +
                ", mLastSyncTime=" + mLastSyncTime +
                '}';
    }
}
