/*
 * Guest table access, with syncGuests as an upsert-then-prune pass over one batch of guests that
 * share a sync timestamp.
 */
package app.dao;

import com.dratalor.syrotix.model.Guest;

import app.syrotix.util.AppLog;

import java.util.List;

public abstract class GuestDao {

    private static final String TAG = "c";

    public abstract long insertGuest(final Guest command);

    public abstract int updateGuest(final Guest command);

    public abstract int deleteGuest(final Guest command);

    public abstract int deleteGuestsBefore(final long syncTime);

    public abstract List<Guest> getGuestsByPlace(final String placeId);

    // Updates each guest, inserts it when no row matched, then clears guests older than this sync.
    public void syncGuests(final long syncTime, List<Guest> guestList) {
        // An update is tried first. Only when zero rows match is the guest inserted, and a
        // negative insert id is logged rather than thrown.
        for (Guest guest : guestList) {
            guest.setLastSyncTime(syncTime);
            int result = updateGuest(guest);
            if (result == 0) {
                if (insertGuest(guest) < 0) {
                    AppLog.debug(TAG, "Guest insert failed for : " + guest);
                }
            }
        }
        // Runs after every guest in the list has been stamped with syncTime, so only rows left
        // from earlier syncs are candidates for removal.
        deleteGuestsBefore(syncTime);
    }
}
