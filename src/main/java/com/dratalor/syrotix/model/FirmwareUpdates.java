/*
 * Holds firmware update data as Gson maps it from JSON: the current firmware version, the offered
 * update version, the PCB model number, the download URL, a checksum, and the release date and
 * notes. The parts of the update version are boxed, so an absent or null JSON value stays null,
 * and their getters turn null into 0. The parts of the current version are primitives and default
 * to 0 directly. Only the current version and the PCB model number have setters.
 */
package com.dratalor.syrotix.model;

import com.google.gson.annotations.SerializedName;

public class FirmwareUpdates {

    @SerializedName("firmware_ver_major")
    private int versionMajor;

    @SerializedName("firmware_ver_minor")
    private int versionMinor;

    @SerializedName("firmware_ver_revision")
    private int versionRevision;

    @SerializedName("firmware_ver_major_update")
    private Integer versionMajorUpdate;

    @SerializedName("firmware_ver_minor_update")
    private Integer versionMinorUpdate;

    @SerializedName("firmware_ver_revision_update")
    private Integer versionRevisionUpdate;

    @SerializedName("pcb_model_no")
    private String pcbModelNo;

    @SerializedName("firmware_update_url")
    private String updateUrl;

    private String checksum;

    @SerializedName("release_date")
    private String releaseDate;

    @SerializedName("description")
    private String releaseNotes;

    public String getChecksum() {
        return checksum;
    }

    public String getPcbModelNo() {
        return pcbModelNo;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    /**
     * With no update version in the JSON, all three update getters return 0, so an absent update
     * reads as version 0.0.0.
     */
    public int getVersionMajorUpdate() {
        return versionMajorUpdate == null ? 0 : versionMajorUpdate;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public int getVersionMinorUpdate() {
        return versionMinorUpdate == null ? 0 : versionMinorUpdate;
    }

    public int getVersionRevision() {
        return versionRevision;
    }

    public int getVersionRevisionUpdate() {
        return versionRevisionUpdate == null ? 0 : versionRevisionUpdate;
    }

    public void setPcbModelNo(String pcbModelNo) {
        this.pcbModelNo = pcbModelNo;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public void setVersionRevision(int versionRevision) {
        this.versionRevision = versionRevision;
    }
}
