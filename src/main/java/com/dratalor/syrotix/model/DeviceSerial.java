package com.dratalor.syrotix.model;

import java.util.Objects;

import w5.c_2;

/**
 * Two serial records are equal when both model number and serial number match. modelName and
 * installationCost are ignored by both equals and hashCode.
 */
public class DeviceSerial implements Data {

    @c_2("model_name")
    private String modelName;

    @c_2("prod_model_no")
    private String modelNo;

    @c_2("prod_sl_no")
    private String slNo;

    @c_2("installation_charge")
    private String installationCost;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceSerial)) return false;
        DeviceSerial deviceSerial = (DeviceSerial) o;
        return Objects.equals(getModelNo(), deviceSerial.getModelNo()) &&
                Objects.equals(getSlNo(), deviceSerial.getSlNo());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getModelNo(), getSlNo());
    }

    public String getInstallationCost() {
        return installationCost;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String getSlNo() {
        return slNo;
    }
}
