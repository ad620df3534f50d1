/*
 * Provides one shared repository over the place DAO. Reads and writes run on the disk-IO executor,
 * and their results are posted to callbacks on the main thread, while replacePlaces runs on the
 * caller's thread. Successful inserts and updates, and every delete, dispatch event code 65539 to
 * the app's bundle cache, so listeners hear of a change after the database step.
 */
package app.repository;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.SmartHomeApp;

import java.util.List;

import app.dao.PlaceDao;
import api.ApiResult;
import app.syrotix.util.AppExecutors;

public class PlaceRepository implements ApiResult<Place, Long> {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed repository.
     */
    private static volatile PlaceRepository instance;
    private PlaceDao placeDao;
    private AppExecutors appExecutor;

    private PlaceRepository(AppExecutors appExecutor, SyroTixDatabase db) {
        this.appExecutor = appExecutor;
        placeDao = db.placeDao();
    }

    /**
     * Double-checked locking builds the repository once. Later calls return it and ignore their
     * arguments.
     */
    public static PlaceRepository getInstance(AppExecutors appExecutor, SyroTixDatabase db) {
        if (instance == null) {
            synchronized (PlaceRepository.class) {
                if (instance == null) {
                    instance = new PlaceRepository(appExecutor, db);
                }
            }
        }
        return instance;
    }

    public void getAllPlaces(ApiResult.ListCallback<Place> callback) {
        appExecutor.getDiskIO().execute(() -> {
            List<Place> result = placeDao.getAllPlaces();
            appExecutor.getMainThread().execute(() -> {
                // Null and empty results both go to onFailure, so onSuccess always receives at least
                // one place.
                if (result == null || result.isEmpty()) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(result);
                }
            });
        });
    }

    /**
     * Passes true to ask the DAO for the default place. If no such place exists, onFailure runs.
     */
    public void getActivePlace(ApiResult.ItemCallback<Place> callback) {
        appExecutor.getDiskIO().execute(() -> {
            Place result = placeDao.getDefaultPlace(true);
            appExecutor.getMainThread().execute(() -> {
                if (result == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(result);
                }
            });
        });
    }

    /**
     * Synchronous on the caller's thread and keyed by user id.
     */
    public void replacePlaces(long userId, List<Place> places) {
        placeDao.syncPlaces(userId, places);
    }

    /**
     * Sends eleven place fields to the DAO, with the place id last as the key. Any exception is
     * caught on the disk thread and posted as onFailure.
     */
    public void updatePlace(Place place, ApiResult.ApiCallback<Long> callback) {
        appExecutor.getDiskIO().execute(() -> {
            long inserted;
            try {
                inserted = placeDao.updatePlaceDetails(place.getNetworkKey(), place.getName(), place.getUserType(), place.getAddressLineOne(),
                        place.getAddressLineTwo(), place.getLandmark(), place.getCity(), place.getState(),
                        place.getPinCode(), place.getLastSyncTime(), place.getPlaceId());
            } catch (Exception ex) {
                appExecutor.getMainThread().execute(() -> {
                    callback.onFailure();
                });
                // The return keeps the success block from also being posted, and it leaves
                // inserted definitely assigned for the lambda below.
                return;
            }
            appExecutor.getMainThread().execute(() -> {
                // A result of zero or less is reported as onFailure, not as success.
                if (inserted > 0) {
                    callback.onSuccess(inserted);
                    // Dispatched only after onSuccess has returned, and never on failure.
                    SmartHomeApp.getBundleCache().dispatch(65539, null);
                } else {
                    callback.onFailure();
                }
            });
        });
    }

    /**
     * Deletes by place id and dispatches 65539 without checking how many rows were removed. There
     * is no callback.
     */
    public void deletePlace(Place place) {
        appExecutor.getDiskIO().execute(() -> {
            placeDao.deleteByPlaceId(place.getPlaceId());
            SmartHomeApp.getBundleCache().dispatch(65539, null);
        });
    }

    /**
     * Runs on the disk executor of AppExecutors.getInstance() rather than the one given at
     * construction. It returns no result and dispatches no event.
     */
    public void savePlace(Place place) {
        AppExecutors.getInstance().getDiskIO().execute(() -> {
            placeDao.setDefaultPlace(place);
        });
    }

    /**
     * Same flow as updatePlace: a thrown exception or an id of zero or less gives onFailure, and a
     * positive id reaches onSuccess before 65539 is dispatched.
     */
    public void insertPlace(Place place, ApiResult.ApiCallback<Long> callback) {
        appExecutor.getDiskIO().execute(() -> {
            long inserted;
            try {
                inserted = placeDao.insertPlace(place);
            } catch (Exception ex) {
                appExecutor.getMainThread().execute(() -> {
                    callback.onFailure();
                });
                return;
            }
            appExecutor.getMainThread().execute(() -> {
                if (inserted > 0) {
                    callback.onSuccess(inserted);
                    SmartHomeApp.getBundleCache().dispatch(65539, null);
                } else {
                    callback.onFailure();
                }
            });
        });
    }
}
