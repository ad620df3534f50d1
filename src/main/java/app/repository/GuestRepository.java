/*
 * Gives one shared repository over the guest DAO. Queries, inserts and removals run on the disk-IO
 * executor, and query and insert results are posted to callbacks on the main thread. Removal
 * reports nothing, and replaceGuests runs on the caller's thread.
 */
package app.repository;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Guest;

import java.util.List;

import app.dao.GuestDao;
import api.ApiResult;
import app.syrotix.util.AppExecutors;

public class GuestRepository implements ApiResult<Guest, Long> {

    /**
     * Volatile so that the unlocked null check sees a fully built instance.
     */
    private static volatile GuestRepository instance;
    private GuestDao guestDao;
    private AppExecutors appExecutor;

    private GuestRepository(AppExecutors appExecutor, SyroTixDatabase db) {
        this.appExecutor = appExecutor;
        guestDao = db.guestDao();
    }

    /**
     * Builds the repository once under the class lock. Later calls return it and ignore their
     * arguments.
     */
    public static GuestRepository getInstance(AppExecutors appExecutor, SyroTixDatabase db) {
        if (instance == null) {
            synchronized (GuestRepository.class) {
                if (instance == null) {
                    instance = new GuestRepository(appExecutor, db);
                }
            }
        }
        return instance;
    }

    /**
     * param is handed to the DAO as the place key.
     */
    public void getGuests(String param, ApiResult.ListCallback<Guest> callback) {
        appExecutor.getDiskIO().execute(() -> {
            List<Guest> result = guestDao.getGuestsByPlace(param);
            appExecutor.getMainThread().execute(() -> {
                // Null and empty results both lead to onFailure.
                if (result != null && !result.isEmpty()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            });
        });
    }

    /**
     * There is no callback, so the caller cannot learn whether the delete took effect.
     */
    public void removeGuest(Guest guest) {
        appExecutor.getDiskIO().execute(() -> {
            guestDao.deleteGuest(guest);
        });
    }

    public void insertGuest(Guest guest, ApiResult.ApiCallback<Long> callback) {
        appExecutor.getDiskIO().execute(() -> {
            // Whatever id the DAO returns goes to onSuccess. If the insert throws, onFailure
            // runs.
            long id;
            // Only RuntimeException is caught, so checked failures cannot come from this DAO call.
            try {
                id = guestDao.insertGuest(guest);
            } catch (RuntimeException e) {
                appExecutor.getMainThread().execute(() -> callback.onFailure());
                return;
            }
            // id can be captured here because the catch branch returns, which leaves it definitely
            // assigned.
            appExecutor.getMainThread().execute(() -> {
                        callback.onSuccess(id);
                    }
            );
        });
    }

    /**
     * Synchronous: the place id and the full guest list go to the DAO's sync in one call.
     */
    public void replaceGuests(long placeId, List<Guest> guests) {
        guestDao.syncGuests(placeId, guests);
    }

}
