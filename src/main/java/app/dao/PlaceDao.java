package app.dao;

import com.dratalor.syrotix.model.Place;

import app.syrotix.util.AppLog;

import java.util.List;

/**
 * Place access where the subclass supplies the queries and this class combines them into the sync
 * flow.
 */
public abstract class PlaceDao {

    private static final String TAG = "d";

    public abstract long insertPlace(final Place place);

    public abstract List<Place> getAllPlaces();

    public abstract Place getDefaultPlace(final boolean isDefault);

    /**
     * Writes the server-owned columns of the place with this id. isDefault is left as it is, so
     * the selected place survives a sync.
     */
    public abstract int updatePlaceDetails(final String networkKey, final String placeName, final String userType,
                                           final String addressLineOne, final String addressLineTwo, final String landmark,
                                           final String city, final String state, final String pinCode,
                                           final long lastSyncTime, final String placeId);

    public abstract int deleteByPlaceId(final String placeId);

    public abstract int deletePlacesBefore(final long syncTime);

    /**
     * Marks this place as the default one and every other place as not default.
     */
    public abstract int setDefaultPlace(final Place place);

    // Updates each place, inserts it when no row matched, then clears places older than this sync.
    // An existing place is never replaced: a REPLACE deletes the row, and the cascade would take
    // its devices and guests with it.
    public void syncPlaces(final long syncTime, List<Place> placeList) {
        for (Place place : placeList) {
            place.setLastSyncTime(syncTime);
            int result = updatePlaceDetails(place.getNetworkKey(), place.getName(), place.getUserType(),
                    place.getAddressLineOne(), place.getAddressLineTwo(), place.getLandmark(), place.getCity(),
                    place.getState(), place.getPinCode(), syncTime, place.getPlaceId());
            if (result == 0) {
                if (insertPlace(place) < 0) {
                    AppLog.debug(TAG, "Place insert failed for : " + place);
                }
            }
        }
        deletePlacesBefore(syncTime);
    }
}
