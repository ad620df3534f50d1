/*
 * Carries a product's model name, model number, serial number and installation charge as Gson
 * reads them from JSON. The class has no setters.
 */
package com.dratalor.syrotix.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class DeviceSerial implements Data {

    @SerializedName("model_name")
    private String modelName;

    @SerializedName("prod_model_no")
    private String modelNo;

    @SerializedName("prod_sl_no")
    private String slNo;

    @SerializedName("installation_charge")
    private String installationCost;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceSerial)) return false;
        DeviceSerial deviceSerial = (DeviceSerial) o;
        // Two serials are equal when their model numbers and serial numbers match, with null
        // matching null. Model name and installation charge are ignored, and hashCode uses the
        // same two fields.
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
