/*
 * Holds the result shapes that Gson fills from the backend envelope. Each nested class is one
 * result layout, and @SerializedName maps a JSON key onto a field with a different name.
 */
package com.dratalor.syrotix.data.source.remote.responsepojo;

import com.google.gson.annotations.SerializedName;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.model.User;

import java.util.List;

/**
 * The result shapes of the backend's ApiResponse envelope.
 */
public class ResponseResult {

    public static class Complete {
        public List<Device> devices;
        /**
         * Gson reads the JSON key userInfo into this field.
         */
        @SerializedName("userInfo")
        public User user;
        public List<Guest> guests;
        public List<Place> places;
    }

    public static class DeviceAndModelDetails {
        public Device device;
        /**
         * Filled from the JSON key models.
         */
        @SerializedName("models")
        public List<ModelMaster> modelDetails;
    }

    public static class PlaceWithUsers {
        public Place place;
        public Guest guest;
    }
}
