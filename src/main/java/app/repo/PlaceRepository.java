/*
 * Wraps the server API for places and guests and mirrors each successful server change into the
 * local repositories. The mutating methods (addPlace, setDefaultPlace, removePlace, removeGuest)
 * first look up the current user locally. Each then calls the server asynchronously and writes the
 * result to the local place or guest repository only once the server reports success, before
 * calling the caller's callback. A failure at any step in a chain ends in callback.onFailure with
 * no value. inviteGuest skips the user lookup and takes the owner id from its caller. getPlaces,
 * observePlaces, getGuests and savePlace go straight to the local repositories and never touch the
 * network.
 */
package app.repo;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.InviteUserApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.PlaceApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.PlaceWithUsers;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.model.User;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import app.network.ApiService;
import app.network.ApiServiceProvider;
import app.network.ResponseCallback;

import api.ApiResult;

import app.repository.GuestRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Central repository for places. Handles remote as well as local data.
 */
public class PlaceRepository implements ApiResult<Place, Long> {
    private static final String tag = "b";
    /**
     * Volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile PlaceRepository instance;
    /**
     * Kept so addPlace and setDefaultPlace can fetch the user repository through getInstance with
     * this same database.
     */
    private SyroTixDatabase database;

    /**
     * No access modifier, so this field and guestDao are visible to the rest of the package as
     * well as the anonymous callbacks below.
     */
    final app.repository.PlaceRepository placeDao;
    private final app.repository.UserRepository userDao;
    final GuestRepository guestDao;
    private Map<String, Place> placeCache;

    private PlaceRepository(SyroTixDatabase db) {
        database = db;
        placeDao = app.repository.PlaceRepository.getInstance(AppExecutors.getInstance(), db);
        userDao = app.repository.UserRepository.getInstance(AppExecutors.getInstance(), db);
        guestDao = GuestRepository.getInstance(AppExecutors.getInstance(), db);

        placeCache = new HashMap<>();
    }

    /**
     * returns an instance of the class.
     * utilizes the singleton pattern, keeps a single instance of the class.
     *
     * @return PlaceRepository
     */
    public static PlaceRepository getInstance(SyroTixDatabase database) {
        // Only the first call's database is used; later calls return the existing instance
        // whatever they pass.
        if (instance == null) {
            synchronized (PlaceRepository.class) {
                if (instance == null) {
                    instance = new PlaceRepository(database);
                }
            }
        }
        return instance;
    }

    /**
     * Runs a four-step chain: look up the current user, call createPlace, insert the returned
     * place, then insert the returned guest. Each step starts only when the previous one succeeds.
     * Local writes are not rolled back, so if the guest insert fails the place row stays stored
     * while the caller gets onFailure.
     */
    public void addPlace(PlaceApi place, final ApiCallback<Place> callback) {
        app.repository.UserRepository.getInstance(AppExecutors.getInstance(), database).getCurrentUser(0, new LoadCallback<User>() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(User user) {
                ApiService service = ApiServiceProvider.getService();

                // ResponseCallback turns the Retrofit response into one of the Listener's two
                // methods, onSuccess with the parsed result or onFailure with a possibly null
                // message.
                service.createPlace(user.getId(), place).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<PlaceWithUsers>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(PlaceWithUsers result) {
                        placeDao.insertPlace(result.place, new ApiCallback<Long>() {
                            @Override
                            public void onFailure() {
                                callback.onFailure();
                            }

                            @Override
                            public void onSuccess(Long response) {
                                // The guest row comes from the same server response as the place,
                                // and the caller's success waits for both inserts.
                                guestDao.insertGuest(result.guest, new ApiCallback<Long>() {
                                    @Override
                                    public void onFailure() {
                                        callback.onFailure();
                                    }

                                    @Override
                                    public void onSuccess(Long response) {
                                        // The caller receives the place from the server response,
                                        // not the row id returned by the local insert.
                                        callback.onSuccess(result.place);
                                    }
                                });
                            }
                        });
                    }
                }));
            }
        });
    }

    /**
     * Sends the update for placeId under the current user's id, then stores the server's returned
     * place locally with the default flag turned on.
     */
    public void setDefaultPlace(PlaceApi place, String placeId, final ApiCallback<Place> callback) {
        app.repository.UserRepository.getInstance(AppExecutors.getInstance(), database).getCurrentUser(0, new LoadCallback<User>() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(User user) {
                ApiService service = ApiServiceProvider.getService();
                service.updatePlace(user.getId(), placeId, place).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<Place>() {
                    @Override
                    public void onSuccess(Place result) {
                        // The flag is set on the client before the local update, so the stored row
                        // is marked default whatever the server returned for it.
                        result.setIsDefault(true);
                        placeDao.updatePlace(result, new ApiCallback<Long>() {
                            @Override
                            public void onFailure() {
                                callback.onFailure();
                            }

                            @Override
                            public void onSuccess(Long response) {
                                callback.onSuccess(result);
                            }
                        });

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        callback.onFailure();
                    }
                }));
            }
        });
    }

    /**
     * The guest is handed to the caller straight away, and cacheGuest stores it locally in the
     * background; the callback does not wait for that insert or learn its outcome.
     */
    public void inviteGuest(String ownerId, String placeId, InviteUserApi invitee, final ApiCallback<Guest> callback) {
        ApiService service = ApiServiceProvider.getService();
        service.inviteGuest(ownerId, placeId, invitee).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<Guest>() {
            @Override
            public void onSuccess(Guest result) {
                cacheGuest(result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure();
            }
        }));
    }

    /**
     * The local row is deleted only after the server confirms the removal; a server failure leaves
     * the place in the local table.
     */
    public void removePlace(Place place, final ApiCallback<Void> callback) {
        ApiService service = ApiServiceProvider.getService();
        userDao.getCurrentUserAsync(new ApiCallback<User>() {
            @Override
            public void onFailure() {
                AppLog.debug(tag, "Failed to remove place.");
                callback.onFailure();
            }

            @Override
            public void onSuccess(User response) {
                service.removePlace(response.getId(), place.getPlaceId()).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        // The error message may be null, so the log line changes to avoid printing
                        // it.
                        if (errorMsg != null) {
                            AppLog.debug(tag, "Failed to remove place: " + errorMsg);
                        } else {
                            AppLog.debug(tag, "Failed to remove place. ");
                        }

                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // deletePlace takes no callback, so onSuccess(null) is reported without
                        // knowing the local outcome.
                        placeDao.deletePlace(place);
                        callback.onSuccess(null);
                    }
                }));
            }
        });
    }

    /**
     * The server call names the guest by its place id and user id, under the current user's id as
     * the acting owner.
     */
    public void removeGuest(Guest guest, final ApiCallback<Guest> callback) {
        ApiService service = ApiServiceProvider.getService();
        userDao.getCurrentUserAsync(new ApiCallback<User>() {
            @Override
            public void onFailure() {
                AppUtils.showSnackbar("Remove Unscucessful \nPlease Try again!!");
                callback.onFailure();
            }

            @Override
            public void onSuccess(User response) {
                service.removeGuest(response.getId(),guest.getPlaceId(),guest.getUserId()).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        // The snackbar is shown only when the failure carries no message; in both
                        // cases the caller gets onFailure.
                        if(errorMsg==null)
                            AppUtils.showSnackbar("Remove Unscucessful \nPlease Try again!!");
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The local guest row is removed only after server success, and the caller
                        // gets back the same Guest object it passed in.
                        guestDao.removeGuest(guest);
                        callback.onSuccess(guest);
                    }
                }));
            }
        });

    }

    /**
     * Stores a guest from the server in the local guest table: a failed insert is ignored, and a
     * successful one logs the returned id.
     */
    private void cacheGuest(Guest guest) {
        guestDao.insertGuest(guest, new ApiCallback<Long>() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Long response) {
                AppLog.debug(tag, response.toString());
            }
        });
    }

    /**
     * This and the next three methods only delegate to the local repositories; nothing here
     * contacts the server.
     */
    public void getPlaces(ListCallback<Place> callback) {
        placeDao.getAllPlaces(callback);
    }

    public void observePlaces(LoadCallback<Place> callback) {
        placeDao.getActivePlace(callback);
    }

    public void getGuests(String placeId, ListCallback<Guest> callback) {
        guestDao.getGuests(placeId, callback);
    }

    public void savePlace(Place place){
        placeDao.savePlace(place);
    }
}
