/*
 * Carries an interface version and a product model number, set only through setters and mapped by
 * Gson to the interface_ver and prod_model_no keys.
 */
package com.dratalor.syrotix.model;

import com.google.gson.annotations.SerializedName;

public class ModelConfiguration {

    @SerializedName("interface_ver")
    private String interfaceVer;
    @SerializedName("prod_model_no")
    private String modelNo;

    public void setInterfaceVer(String interfaceVer) {
        this.interfaceVer = interfaceVer;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }
}
