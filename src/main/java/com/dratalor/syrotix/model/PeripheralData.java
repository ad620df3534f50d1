/*
 * Describes one peripheral: a numeric type id with its matching name, an id, a device UUID and a
 * Property carrying its state. It moves between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the same five fields in the same order. The Property is
 * carried by Java serialization, which works because Property implements Serializable.
 */
package com.dratalor.syrotix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PeripheralData implements Data, Parcelable {

    private String deviceUuid;
    private int mId;
    private String mPeripheralName;
    private int mPeripheralTypeId;
    private Property mProperty;

    public PeripheralData() {
    }

    /**
     * The name comes from the enum, and an id it does not know is named OTHERS. For example, id 2
     * gives LIGHT, while id 9 stays 9 but is named OTHERS.
     */
    public void setPeripheralTypeId(int peripheralTypeId) {
        mPeripheralTypeId = peripheralTypeId;
        setPeripheralName(PeripheralType.getPeripheralType(peripheralTypeId).name());
    }

    public static final Creator<PeripheralData> CREATOR = new Creator<PeripheralData>() {
        @Override
        public PeripheralData createFromParcel(Parcel in) {
            return new PeripheralData(in);
        }

        @Override
        public PeripheralData[] newArray(int size) {
            return new PeripheralData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the Parcel constructor: id, name, UUID, type id, property.
        // Changing one side alone shifts every later value.
        parcel.writeInt(mId);
        parcel.writeString(mPeripheralName);
        parcel.writeString(deviceUuid);
        parcel.writeInt(mPeripheralTypeId);
        // Java serialization keeps the concrete subclass, such as LightProperty, together with its
        // own fields.
        parcel.writeSerializable(mProperty);
    }

    /**
     * The id and name both come from the type, so LIGHT gives 2 and "LIGHT". mId stays 0 and the
     * UUID stays null until their setters run.
     */
    public PeripheralData(Property mProperty, PeripheralType type) {
        this.mProperty = mProperty;
        this.mPeripheralTypeId = type.getValue();
        this.mPeripheralName = type.name();
    }

    protected PeripheralData(Parcel in) {
        mId = in.readInt();
        mPeripheralName = in.readString();
        deviceUuid = in.readString();
        mPeripheralTypeId = in.readInt();
        mProperty = (Property) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }


    public int getId() {
        return mId;
    }

    public String getPeripheralName() {
        return mPeripheralName;
    }

    public int getPeripheralTypeId() {
        return mPeripheralTypeId;
    }

    public Property getProperty() {
        return mProperty;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setPeripheralName(String peripheralName) {
        this.mPeripheralName = peripheralName;
    }

    public void setProperty(Property property) {
        this.mProperty = property;
    }

    @Override
    public String toString() {
        return "PeripheralData{" +
                "mId=" + mId +
                ", mPeripheralName='" + mPeripheralName +
                "', mProperty='" + mProperty +
                "', mPeripheralTypeId=" + mPeripheralTypeId +
                '}';
    }
}
