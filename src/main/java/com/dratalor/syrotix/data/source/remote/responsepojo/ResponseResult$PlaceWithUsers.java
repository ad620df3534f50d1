package com.dratalor.syrotix.data.source.remote.responsepojo;

import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.Place;

public class ResponseResult$PlaceWithUsers {
    public Place place;
    /**
     * Both fields stay null when their keys are absent from the response.
     */
    public Guest guest;
}
