/*
 * Read-only model record filled by Gson from the annotated keys and exposed only through getters.
 */
package com.dratalor.syrotix.model;

import com.google.gson.annotations.SerializedName;

public class ModelMaster implements Data {
    /**
     * The configuration stays a raw JSON string and is not parsed here.
     */
    @SerializedName("model_configuration")
    private String configurationJson;
    @SerializedName("interface_ver")
    private String interfaceVer;
    @SerializedName("prod_model_no")
    private String modelId;
    @SerializedName("model_name")
    private String modelName;
    /**
     * Has no annotation, so Gson reads it from a key named version.
     */
    private int version;

    public String getConfigurationJson() {
        return configurationJson;
    }

    public String getInterfaceVer() {
        return interfaceVer;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public int getVersion() {
        return version;
    }
}
