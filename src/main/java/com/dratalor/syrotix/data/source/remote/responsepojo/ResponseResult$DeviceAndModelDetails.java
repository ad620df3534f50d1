package com.dratalor.syrotix.data.source.remote.responsepojo;

import com.google.gson.annotations.SerializedName;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.ModelMaster;

import java.util.List;

public class ResponseResult$DeviceAndModelDetails {
    public Device device;
    /**
     * Filled from the JSON key models, not modelDetails.
     */
    @SerializedName("models")
    public List<ModelMaster> modelDetails;
}
