package com.dratalor.syrotix.model;

import w5.c_2;

public class FirmwareUpdates {

    @c_2("firmware_ver_major")
    private int versionMajor;

    @c_2("firmware_ver_minor")
    private int versionMinor;

    @c_2("firmware_ver_revision")
    private int versionRevision;

    /**
     * The update versions are boxed so that a missing value stays null. The matching getters
     * report null as 0, so callers cannot tell a missing update version from an actual 0. The
     * current-version fields are primitive and also default to 0.
     */
    @c_2("firmware_ver_major_update")
    private Integer versionMajorUpdate;

    @c_2("firmware_ver_minor_update")
    private Integer versionMinorUpdate;

    @c_2("firmware_ver_revision_update")
    private Integer versionRevisionUpdate;

    @c_2("pcb_model_no")
    private String pcbModelNo;

    @c_2("firmware_update_url")
    private String updateUrl;

    private String checksum;

    @c_2("release_date")
    private String releaseDate;

    @c_2("description")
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
