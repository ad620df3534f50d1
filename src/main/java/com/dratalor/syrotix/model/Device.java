/*
 * Holds one device record that Gson fills from JSON by its SerializedName keys and that Android
 * passes between components as a Parcelable, along with runtime state marked transient so Gson
 * skips it. The interface version string links the record to a PeripheralHandler looked up in
 * BaseViewModel.codeProcessors. setInterfaceVer and the parcel constructor resolve that handler,
 * and the handler can also supply the default peripheral list. Commands go out through
 * executeCommand, which attaches the device itself to the parameters before handing them to the
 * handler. Equality and hashing rest on uuidHash alone.
 */
package com.dratalor.syrotix.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.syrotix.util.AppLog;
import app.syrotix.util.PeripheralCommand;
import app.syrotix.util.PeripheralHandler;

import com.dratalor.syrotix.ui.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class Device implements Data, Parcelable {

    private static String TAG = Device.class.getSimpleName();

    @SerializedName("m_device_id")
    private int deviceId;

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("m_device_name")
    private String name;

    @SerializedName("m_uuid")
    private String uuid;

    @SerializedName("m_uuid_hash")
    private int uuidHash;

    @SerializedName("prod_model_no")
    private String modelNo;

    @SerializedName("prod_sl_no")
    private String slNo;

    @SerializedName("prod_warranty_date")
    private String warrantyDate;

    @SerializedName("pcb_model_no")
    private String pcbModelNo;

    @SerializedName("pcb_sl_no")
    private String pcbSlNo;

    @SerializedName("pcb_warranty_date")
    private String pcbWarrantyDate;

    private String mac;

    @SerializedName("firmware_ver_major")
    private int firmwareVerMajor;

    @SerializedName("firmware_ver_minor")
    private int firmwareVerMinor;

    @SerializedName("firmware_ver_revision")
    private int firmwareVerRevision;

    @SerializedName("interface_ver")
    private String interfaceVer;

    @SerializedName("firmware_ver_major_update")
    private int firmwareVerMajorUpdate;

    @SerializedName("firmware_ver_minor_update")
    private int firmwareVerMinorUpdate;

    @SerializedName("firmware_ver_revision_update")
    private int firmwareVerRevisionUpdate;

    @SerializedName("firmware_update_url")
    private String firmwareUpdateUrl;

    private String checksum;

    /**
     * Transient, so Gson neither reads nor writes it, yet writeToParcel still copies it. The same
     * holds for the transient fields that follow, except commandConverter, which the parcel
     * constructor resolves again instead.
     */
    private transient String firmwareUpdateUriLocal;

    @SerializedName("release_date")
    private String firmwareUpdateReleaseDate;

    @SerializedName("description")
    private String firmwareUpdateReleaseNotes;

    @SerializedName("cnf_version")
    private int cnfVersion;

    @SerializedName("cnf_version_update")
    private int cnfVersionUpdate;

    @SerializedName("power_state")
    private int powerState;

    @SerializedName("status_id")
    private int statusId;

    @SerializedName("time_of_association")
    private String timeOfAssociation;

    private transient boolean isEnabled = false;

    /**
     * Temperature and humidity start as the placeholder "__" and keep it until setTemperature or
     * setHumidity replaces it.
     */
    private transient String temperature = "__";

    private transient String humidity = "__";

    private transient String configData = "";

    private transient long lastEOR;

    private transient long lastSyncTime;

    /**
     * Starts empty rather than null, so readList in the parcel constructor has a list to fill and
     * the static getPeripheralList can loop over a fresh device.
     */
    private ArrayList<PeripheralData> peripheralList = new ArrayList<>();

    /**
     * Holds the handler resolved for interfaceVer, or null when the version is not registered. It
     * is transient and never parceled, so it stays null on a Gson-built instance until
     * setInterfaceVer or the static getPeripheralList resolves it.
     */
    private transient PeripheralHandler commandConverter;

    /**
     * Parcelable factory the framework uses to rebuild a Device through the protected Parcel
     * constructor.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Returns the device's live peripheral list, with each entry stamped with the device uuid.
     * When the list is empty, the method re-applies the current interface version. That leaves
     * isNew false in setInterfaceVer, so a registered handler fills the empty list with its
     * default peripherals. Gson sets fields without calling setInterfaceVer, so for a deserialized
     * device with an empty list this call is what first resolves its handler.
     */
    public static List<PeripheralData> getPeripheralList(Device device) {
        if (device.getPeripheralList() == null ||
                device.getPeripheralList().isEmpty()) {
            device.setInterfaceVer(device.getInterfaceVer());
        }

        // The uuid is written on every call, so entries supplied by the handler or read from a
        // parcel carry this device's uuid afterward.
        for (PeripheralData peripheralData : device.getPeripheralList()) {
            peripheralData.setDeviceUuid(device.getUuid());
        }
        // Returns the field itself, not a copy, so changes a caller makes to the list change this
        // device.
        return device.getPeripheralList();
    }

    /**
     * No-argument constructor that Gson can use, so the field initializers above apply before JSON
     * values are written over them.
     */
    public Device() {
    }

    // Picks the handler registered for the interface version and refreshes the peripherals from it
    private void setCommandConverter(boolean overwrite) {
        // The version must be non-null, exactly four characters and a key in
        // BaseViewModel.codeProcessors. A five-character value such as "12345", or an unregistered
        // four-character one, falls through to the error branch.
        if (interfaceVer != null && interfaceVer.length() == 4) {
            if (BaseViewModel.codeProcessors.containsKey(interfaceVer)) {
                commandConverter =
                        BaseViewModel.codeProcessors.get(interfaceVer);

                // The list is replaced when it is null or empty, or when overwrite is set because
                // the version changed or the object was just unparceled.
                if (getPeripheralList() == null ||
                        getPeripheralList().isEmpty() || overwrite) {
                    // setPeripheralList copies a non-empty handler list into a new ArrayList. An
                    // empty result is fetched again and stored by reference.
                    setPeripheralList(commandConverter.getPeripherals());
                }
                return;
            }
        }
        // Any failed check clears the handler, so executeCommand then drops commands without
        // sending them. The peripheral list is left as it was.
        AppLog.error(TAG, "Unknown Interface Version : " + interfaceVer);
        commandConverter = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        Device device = (Device) o;
        // Only uuidHash is compared, so two records with different uuid strings but the same hash
        // count as equal. hashCode uses the same single field.
        return device.uuidHash == uuidHash;
    }

    /**
     * Sends a command through the resolved handler and passes this device in the bundle under
     * current_device, where the handler can read it.
     */
    public void executeCommand(PeripheralCommand command, Bundle params) {
        if (params == null)
            params = new Bundle();

        // A bundle supplied by the caller is modified in place and keeps this entry. The entry is
        // added even when no handler exists, in which case the command is not sent.
        params.putParcelable("current_device", this);

        if (commandConverter != null) {
            commandConverter.sendCommand(command, params);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuidHash);
    }

    /**
     * isNew is true for any change, including null to a value or a value back to null, so
     * switching versions replaces the peripheral list with the new handler's defaults. Setting the
     * same value still resolves the handler again but only fills an empty list.
     */
    public void setInterfaceVer(String interfaceVer) {
        boolean isNew = !Objects.equals(this.interfaceVer, interfaceVer);
        this.interfaceVer = interfaceVer;
        setCommandConverter(isNew);
    }

    /**
     * A non-empty input is copied, so later changes to the caller's list do not reach this device.
     * An empty input with a handler present is replaced by the handler's peripherals, stored
     * without copying. An empty input with no handler leaves an empty list.
     */
    public void setPeripheralList(List<PeripheralData> peripheralList) {
        if (peripheralList.isEmpty() && this.commandConverter != null) {
            this.peripheralList = commandConverter.getPeripherals();
        } else {
            this.peripheralList = new ArrayList<>(peripheralList);
        }
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(deviceId);
        parcel.writeString(placeId);
        parcel.writeString(name);
        parcel.writeString(uuid);
        parcel.writeInt(uuidHash);
        parcel.writeString(modelNo);
        parcel.writeString(slNo);
        parcel.writeString(warrantyDate);
        parcel.writeString(pcbModelNo);
        parcel.writeString(pcbSlNo);
        parcel.writeString(pcbWarrantyDate);
        parcel.writeString(mac);
        parcel.writeInt(firmwareVerMajor);
        parcel.writeInt(firmwareVerMinor);
        parcel.writeInt(firmwareVerRevision);
        parcel.writeString(interfaceVer);
        parcel.writeInt(firmwareVerMajorUpdate);
        parcel.writeInt(firmwareVerMinorUpdate);
        parcel.writeInt(firmwareVerRevisionUpdate);
        parcel.writeString(firmwareUpdateUrl);
        parcel.writeString(checksum);
        parcel.writeString(firmwareUpdateUriLocal);
        parcel.writeString(firmwareUpdateReleaseDate);
        parcel.writeString(firmwareUpdateReleaseNotes);
        parcel.writeInt(cnfVersion);
        parcel.writeInt(cnfVersionUpdate);
        parcel.writeInt(powerState);
        parcel.writeInt(statusId);
        parcel.writeString(timeOfAssociation);
        // The flag is written as byte 1 or 0, and the constructor treats only 1 as true.
        parcel.writeByte((byte) (isEnabled ? 1 : 0));
        parcel.writeString(temperature);
        parcel.writeString(humidity);
        parcel.writeString(configData);
        parcel.writeLong(lastEOR);
        parcel.writeLong(lastSyncTime);
        // Written last. Parcel must be able to write each element, and the reader restores them
        // using the PeripheralData class loader.
        parcel.writeList(this.peripheralList);
    }

    public ArrayList<PeripheralData> getPeripheralList() {
        return peripheralList;
    }

    /**
     * Reads in exactly the order writeToParcel writes. interfaceVer is assigned directly rather
     * than through setInterfaceVer, and the handler is resolved once at the end, when every field
     * is in place.
     */
    protected Device(Parcel in) {
        deviceId = in.readInt();
        placeId = in.readString();
        name = in.readString();
        uuid = in.readString();
        uuidHash = in.readInt();
        modelNo = in.readString();
        slNo = in.readString();
        warrantyDate = in.readString();
        pcbModelNo = in.readString();
        pcbSlNo = in.readString();
        pcbWarrantyDate = in.readString();
        mac = in.readString();
        firmwareVerMajor = in.readInt();
        firmwareVerMinor = in.readInt();
        firmwareVerRevision = in.readInt();
        interfaceVer = in.readString();
        firmwareVerMajorUpdate = in.readInt();
        firmwareVerMinorUpdate = in.readInt();
        firmwareVerRevisionUpdate = in.readInt();
        firmwareUpdateUrl = in.readString();
        checksum = in.readString();
        firmwareUpdateUriLocal = in.readString();
        firmwareUpdateReleaseDate = in.readString();
        firmwareUpdateReleaseNotes = in.readString();
        cnfVersion = in.readInt();
        cnfVersionUpdate = in.readInt();
        powerState = in.readInt();
        statusId = in.readInt();
        timeOfAssociation = in.readString();
        isEnabled = in.readByte() == 1;
        temperature = in.readString();
        humidity = in.readString();
        configData = in.readString();
        lastEOR = in.readLong();
        lastSyncTime = in.readLong();
        // readList appends into the empty list created by the field initializer.
        in.readList(peripheralList, PeripheralData.class.getClassLoader());
        // Overwrite is true, so when the restored version maps to a registered handler, its
        // getPeripherals result replaces the list just read. The parceled entries survive only
        // when no handler matches, and then the handler stays null.
        setCommandConverter(true);
    }

    /**
     * Returns 0 because no value written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getChecksum() {
        return checksum;
    }

    public int getCnfVersion() {
        return cnfVersion;
    }

    public int getCnfVersionUpdate() {
        return cnfVersionUpdate;
    }

    /**
     * Null whenever interfaceVer is missing, is not four characters long or is not registered.
     */
    public PeripheralHandler getCommandConverter() {
        return commandConverter;
    }

    public String getConfigData() {
        return configData;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getFirmwareUpdateReleaseDate() {
        return firmwareUpdateReleaseDate;
    }

    public String getFirmwareUpdateReleaseNotes() {
        return firmwareUpdateReleaseNotes;
    }

    public String getFirmwareUpdateUriLocal() {
        return firmwareUpdateUriLocal;
    }

    public String getFirmwareUpdateUrl() {
        return firmwareUpdateUrl;
    }

    public int getFirmwareVerMajor() {
        return firmwareVerMajor;
    }

    public int getFirmwareVerMajorUpdate() {
        return firmwareVerMajorUpdate;
    }

    public int getFirmwareVerMinor() {
        return firmwareVerMinor;
    }

    public int getFirmwareVerMinorUpdate() {
        return firmwareVerMinorUpdate;
    }

    public int getFirmwareVerRevision() {
        return firmwareVerRevision;
    }

    public int getFirmwareVerRevisionUpdate() {
        return firmwareVerRevisionUpdate;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getInterfaceVer() {
        return interfaceVer;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public long getLastEOR() {
        return lastEOR;
    }

    public long getLastSyncTime() { return lastSyncTime;
    }

    public String getMac() {
        return mac;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String getName() {
        return name;
    }

    public String getPcbModelNo() {
        return pcbModelNo;
    }

    public String getPcbSlNo() {
        return pcbSlNo;
    }

    public String getPcbWarrantyDate() {
        return pcbWarrantyDate;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getPowerState() {
        return powerState;
    }

    public String getSlNo() {
        return slNo;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTimeOfAssociation() {
        return timeOfAssociation;
    }

    public String getUuid() {
        return uuid;
    }

    public int getUuidHash() { return uuidHash; }

    public String getWarrantyDate() {
        return warrantyDate;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setCnfVersion(int cnfVersion) {
        this.cnfVersion = cnfVersion;
    }

    public void setCnfVersionUpdate(int cnfVersionUpdate) {
        this.cnfVersionUpdate = cnfVersionUpdate;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setFirmwareUpdateReleaseDate(String firmwareUpdateReleaseDate) {
        this.firmwareUpdateReleaseDate = firmwareUpdateReleaseDate;
    }

    public void setFirmwareUpdateReleaseNotes(String firmwareUpdateReleaseNotes) {
        this.firmwareUpdateReleaseNotes = firmwareUpdateReleaseNotes;
    }

    public void setFirmwareUpdateUriLocal(String firmwareUpdateUriLocal) {
        this.firmwareUpdateUriLocal = firmwareUpdateUriLocal;
    }

    public void setFirmwareUpdateUrl(String firmwareUpdateUrl) {
        this.firmwareUpdateUrl = firmwareUpdateUrl;
    }

    public void setFirmwareVerMajor(int firmwareVerMajor) {
        this.firmwareVerMajor = firmwareVerMajor;
    }

    public void setFirmwareVerMajorUpdate(int firmwareVerMajorUpdate) {
        this.firmwareVerMajorUpdate = firmwareVerMajorUpdate;
    }

    public void setFirmwareVerMinor(int firmwareVerMinor) {
        this.firmwareVerMinor = firmwareVerMinor;
    }

    public void setFirmwareVerMinorUpdate(int firmwareVerMinorUpdate) {
        this.firmwareVerMinorUpdate = firmwareVerMinorUpdate;
    }

    public void setFirmwareVerRevision(int firmwareVerRevision) {
        this.firmwareVerRevision = firmwareVerRevision;
    }

    public void setFirmwareVerRevisionUpdate(int firmwareVerRevisionUpdate) {
        this.firmwareVerRevisionUpdate = firmwareVerRevisionUpdate;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setLastEOR(long lastEOR) {
        this.lastEOR = lastEOR;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPcbModelNo(String pcbModelNo) {
        this.pcbModelNo = pcbModelNo;
    }

    public void setPcbSlNo(String pcbSlNo) {
        this.pcbSlNo = pcbSlNo;
    }

    public void setPcbWarrantyDate(String pcbWarrantyDate) {
        this.pcbWarrantyDate = pcbWarrantyDate;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTimeOfAssociation(String timeOfAssociation) {
        this.timeOfAssociation = timeOfAssociation;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * uuidHash drives equals and hashCode, so changing it on a device already stored in a
     * hash-based collection leaves the device under its old hash.
     */
    public void setUuidHash(int uuidHash) {
        this.uuidHash = uuidHash;
    }

    public void setWarrantyDate(String warrantyDate) {
        this.warrantyDate = warrantyDate;
    }

    /**
     * Lists the data fields in declaration order but leaves out the peripheral list and the
     * handler.
     */
    @Override
    public String toString() {
        return "Device{" +
                "deviceId=" + deviceId +
                ", placeId='" + placeId + '\'' +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", uuidHash=" + uuidHash +
                ", modelNo='" + modelNo + '\'' +
                ", slNo='" + slNo + '\'' +
                ", warrantyDate='" + warrantyDate + '\'' +
                ", pcbModelNo='" + pcbModelNo + '\'' +
                ", pcbSlNo='" + pcbSlNo + '\'' +
                ", pcbWarrantyDate='" + pcbWarrantyDate + '\'' +
                ", mac='" + mac + '\'' +
                ", firmwareVerMajor=" + firmwareVerMajor +
                ", firmwareVerMinor=" + firmwareVerMinor +
                ", firmwareVerRevision=" + firmwareVerRevision +
                ", interfaceVer='" + interfaceVer + '\'' +
                ", firmwareVerMajorUpdate=" + firmwareVerMajorUpdate +
                ", firmwareVerMinorUpdate=" + firmwareVerMinorUpdate +
                ", firmwareVerRevisionUpdate=" + firmwareVerRevisionUpdate +
                ", firmwareUpdateUrl='" + firmwareUpdateUrl + '\'' +
                ", checksum='" + checksum + '\'' +
                ", firmwareUpdateUriLocal='" + firmwareUpdateUriLocal + '\'' +
                ", firmwareUpdateReleaseDate='" + firmwareUpdateReleaseDate + '\'' +
                ", firmwareUpdateReleaseNotes='" + firmwareUpdateReleaseNotes + '\'' +
                ", cnfVersion=" + cnfVersion +
                ", cnfVersionUpdate=" + cnfVersionUpdate +
                ", powerState=" + powerState +
                ", statusId=" + statusId +
                ", timeOfAssociation='" + timeOfAssociation + '\'' +
                ", isEnabled=" + isEnabled +
                ", temperature='" + temperature + '\'' +
                ", humidity='" + humidity + '\'' +
                ", configData='" + configData + '\'' +
                ", lastEOR=" + lastEOR +
                ", lastSyncTime=" + lastSyncTime +
                '}';
    }
}
