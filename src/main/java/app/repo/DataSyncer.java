/*
 * Pulls a full snapshot from the server in one blocking call and rewrites the local place, guest
 * and device tables with it. syncData reads the current user and waits for the last known location
 * and the Firebase instance ID token. It sends these with the local device list, saves the
 * returned user, and uses that user's last sync time to replace places, guests and devices. It
 * then dispatches an event on the app's bundle cache. Both Tasks.await and Retrofit's execute
 * block, so syncData has to be called off the main thread.
 */
package app.repo;

import android.location.Location;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.SyncDataApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ApiResponse;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.Complete;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import app.network.ApiService;
import app.network.ApiServiceProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import app.repository.DeviceRepository;
import app.repository.GuestRepository;

import retrofit2.Response;

/**
 * A class to sync all data with the server including the places and devices in context.
 */
public class DataSyncer {
    private static final String tag = "c";
    /**
     * Volatile is what makes the double-checked locking in getInstance work: another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile DataSyncer instance;
    private app.repository.UserRepository userDao;
    private app.repository.PlaceRepository placeDao;
    private GuestRepository guestDao;
    private DeviceRepository deviceDao;

    /**
     * Each repository is fetched from its own getInstance with the shared AppExecutors and the
     * given database.
     */
    private DataSyncer(SyroTixDatabase db) {
        userDao = app.repository.UserRepository.getInstance(AppExecutors.getInstance(), db);
        placeDao = app.repository.PlaceRepository.getInstance(AppExecutors.getInstance(), db);
        guestDao = GuestRepository.getInstance(AppExecutors.getInstance(), db);
        deviceDao = DeviceRepository.getInstance(AppExecutors.getInstance(), db);
    }

    /**
     * returns an instance of the class.
     * utilizes the singleton pattern, keeps a single instance of the class.
     *
     * @param db SyroTixDatabase
     * @return DataSyncer
     */
    public static DataSyncer getInstance(SyroTixDatabase db) {
        // The database argument is only used by the first call that builds the instance; later
        // calls return that same object and ignore db.
        if (instance == null) {
            synchronized (DataSyncer.class) {
                if (instance == null) {
                    instance = new DataSyncer(db);
                }
            }
        }
        return instance;
    }

    /**
     * A method to sync all data with the server and update local db
     *
     * @return boolean representing the result of the operation.
     */
    public boolean syncData() {
        User user = userDao.loadCurrentUser();
        // With no stored user nothing is sent, since the request needs the user's id and phone id.
        if (user == null) {
            return syncFailed();
        }

        // Zero is the fallback, so the server gets 0, 0 when there is no location task, the task
        // yields null, or awaiting it throws.
        double lat = 0, lng = 0;
        Task<Location> result = AppUtils.getLastLocation();
        if (result != null) {
            // wait until the location task has completed; a failed task leaves 0, 0
            try {
                Location location = Tasks.await(result);

                lat = (location == null) ? 0 : location.getLatitude();
                lng = (location == null) ? 0 : location.getLongitude();
            } catch (ExecutionException | InterruptedException e) {
                // A location failure is only logged; the sync continues with the zero coordinates.
                AppLog.error(tag, "Location unavailable", e);
            }
        }

        try {
            // wait until the token task has completed
            InstanceIdResult data = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
            // The stored token is replaced only when one is already stored and it differs from the
            // fresh token; if none is stored, the fresh token is not saved here.
            if (data != null && AppUtils.getFcmId() != null && !AppUtils.getFcmId().equals(data.getToken())) {
                AppLog.debug(tag, "existing FCM token expired... Refreshing");
                AppUtils.putPrefString("fcm_id", data.getToken());
            }
        } catch (ExecutionException | InterruptedException | RuntimeException e) {
            // No token service (or no Firebase project): the stored token is sent as it is.
            AppLog.error(tag, "FCM token refresh failed", e);
        }

        // getFcmId is read again here, so the payload carries the token just refreshed above, if
        // any.
        SyncDataApi syncData = new SyncDataApi(AppUtils.getFcmId(), Build.VERSION.SDK_INT,
                30,
                lat, lng,
                deviceDao.getAllDevices());
        ApiService service = ApiServiceProvider.getService();
        try {
            // execute runs the call synchronously; a network failure surfaces as the IOException
            // caught below.
            Response<ApiResponse<Complete>> response = service.syncData(user.getId(), user.getPhoneId(), syncData).execute();

            if (!response.isSuccessful()) {
                return syncFailed();
            }

            ApiResponse<Complete> result1 = response.body();

            // Two checks have to pass: the HTTP response must be successful, and the body's own
            // status field must be exactly 200.
            if (result1 == null || result1.status != 200) {
                return syncFailed();
            }

            User responseUser = result1.result.user;
            // The user is saved before any table is replaced, so a failed save returns false and
            // leaves places, guests and devices untouched.
            boolean userUpdated = userDao.saveUserBlocking(responseUser);
            if (!userUpdated) {
                return syncFailed();
            }

            Complete data1 = result1.result;
            // The same sync time from the returned user is handed to all three replace calls.
            long syncTime = responseUser.getLastSyncTime();
            placeDao.replacePlaces(syncTime, data1.places);
            guestDao.replaceGuests(syncTime, data1.guests);
            deviceDao.replaceDevices(syncTime, data1.devices);

            // The dispatch comes only after all three replacements, so listeners see the new data;
            // the bundle is null here, while login in UserRepository sends one with login_sync
            // set.
            SmartHomeApp.getBundleCache().dispatch(65537, null);
        } catch (IOException e) {
            AppLog.error(tag, "Error syncing data...", e);
            return syncFailed();
        }
        return true;
    }

    /**
     * Every failure path returns through here, so syncData's false result always comes from this
     * method.
     */
    private boolean syncFailed() {
        return false;
    }

}
