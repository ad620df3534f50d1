package com.dratalor.syrotix.data.source.remote.responsepojo;

import com.google.gson.annotations.SerializedName;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.model.User;

import java.util.List;

public class ResponseResult$Complete {
    public List<Device> devices;
    /**
     * Read from the JSON key userInfo; a response keyed user leaves this null.
     */
    @SerializedName("userInfo")
    public User user;
    public List<Guest> guests;
    public List<Place> places;
}
