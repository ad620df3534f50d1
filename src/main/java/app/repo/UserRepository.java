/*
 * Server calls for the user account: profile update, OTP request and check, verification email and
 * login, each made asynchronously and reported through ApiCallback. updateUser and login also
 * write the server's user to the local store before reporting success. After saving, login
 * replaces places, guests and devices on the disk I/O executor, dispatches a bundle flagged
 * login_sync, and returns its callback on the main thread. loadUsers reads the current user
 * locally only.
 */
package app.repo;

import android.os.Bundle;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.EditUserApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.OtpApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.Complete;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import app.network.ApiService;
import app.network.ApiServiceProvider;
import app.network.ResponseCallback;

import api.ApiResult;

import app.repository.DeviceRepository;
import app.repository.GuestRepository;

public class UserRepository implements ApiResult<User, Long> {
    private static final String tag = "f";
    /**
     * Volatile makes the double-checked locking in getInstance safe to publish across threads.
     */
    private static volatile UserRepository instance;
    private app.repository.UserRepository userDao;
    private app.repository.PlaceRepository placeDao;
    private GuestRepository guestDao;
    private DeviceRepository deviceDao;

    private UserRepository(SyroTixDatabase db) {
        userDao = app.repository.UserRepository.getInstance(AppExecutors.getInstance(), db);
        placeDao = app.repository.PlaceRepository.getInstance(AppExecutors.getInstance(), db);
        guestDao = GuestRepository.getInstance(AppExecutors.getInstance(), db);
        deviceDao = DeviceRepository.getInstance(AppExecutors.getInstance(), db);
    }

    /**
     * returns an instance of the class.
     * utilizes the singleton pattern, keeps a single instance of the class.
     *
     * @return UserRepository
     */
    public static UserRepository getInstance(SyroTixDatabase database) {
        // The database argument matters only when the instance is first built; later calls ignore
        // it.
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository(database);
                }
            }
        }
        return instance;
    }

    /**
     * The caller gets the literal "success", not the returned user, and only after the local
     * update of that user also succeeds.
     */
    public void updateUser(String userId, EditUserApi user, final ApiCallback<String> callback) {
        ApiService service = ApiServiceProvider.getService();
        service.updateUser(userId, user).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<User>() {
            @Override
            public void onFailure(String errorMsg) {
                // The snackbar is shown only when no error message came back; the caller always
                // gets onFailure.
                if (errorMsg == null)
                    AppUtils.showSnackbar("Something went wrong \nPlease Try again");
                callback.onFailure();
            }

            @Override
            public void onSuccess(User result) {
                userDao.updateUser(result, new ApiCallback<Long>() {
                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(Long response) {
                        callback.onSuccess("success");
                    }
                });
            }
        }));
    }
    /**
     * Calls the service's resendOtp with the otp and phone wrapped in an OtpApi and passes the
     * server's string through unchanged.
     */
    public void requestOtp(String otp , String phone, final ApiCallback<String> callback){
        ApiService service = ApiServiceProvider.getService();
        service.resendOtp(new OtpApi(otp,phone)).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
            @Override
            public void onFailure(String errorMsg) {
                if (errorMsg==null)
                    AppUtils.showSnackbar("Something went wrong \nPlease Try again");
                callback.onFailure();
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        }));
    }

    /**
     * Calls the service's sendOtp with the same OtpApi shape as requestOtp and hands the server's
     * string to the caller.
     */
    public void verifyOtp(String otp , String phone, final ApiCallback<String> callback){
        ApiService service = ApiServiceProvider.getService();
        service.sendOtp(new OtpApi(otp,phone)).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                @Override
            public void onFailure(String errorMsg) {
                if (errorMsg==null)
                    AppUtils.showSnackbar("Something went wrong \nPlease Try again");
                callback.onFailure();
            }

            @Override
            public void onSuccess(String result) {
                AppLog.debug(tag,"Callback in repository");
                callback.onSuccess(result);
            }
        }));
    }

    /**
     * Only the user's id is sent; the server's reply is dropped and the caller receives the
     * literal "success".
     */
    public void sendVerificationEmail(User user, final ApiCallback<String> callback)
    {
        ApiService service = ApiServiceProvider.getService();
        service.sendVerificationEmail(user.getId()).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess("success");
            }
        }));
    }

    /**
     * Login succeeds for the caller only after three steps: the server returns the complete
     * payload, the user is saved locally, and the place, guest and device tables are replaced.
     */
    public void login(LoginApi user, final ApiCallback<Complete> callback) {
        ApiService service = ApiServiceProvider.getService();
        service.login(user).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<Complete>() {
            @Override
            public void onFailure(String errorMsg) {
                AppLog.error(tag, "error logging in: " + errorMsg);
                if(errorMsg==null)
                    AppUtils.showSnackbar("Something went wrong \nPlease Try again!!");
                callback.onFailure();
            }

            @Override
            public void onSuccess(final Complete result) {
                final User user = result.user;
                // Saving the user comes first; if it fails the tables are left as they were and a
                // snackbar is shown.
                userDao.saveUser(user, new ApiCallback<Long>() {
                    @Override
                    public void onFailure() {
                        AppUtils.showSnackbar("Something went wrong \nPlease Try again");
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(Long response) {
                        // The table replacements run on the disk I/O executor rather than on the
                        // thread that delivered the save callback.
                        AppExecutors.getInstance().getDiskIO().execute(() -> {
                            syncLoginData(user,result, callback);
                        });
                    }
                });
            }

            // Uses the same order as DataSyncer.syncData: places, guests, then devices, each given
            // the user's last sync time.
            private void syncLoginData(User user, Complete result, final ApiCallback<Complete> callback) {
                long syncTime = user.getLastSyncTime();
                placeDao.replacePlaces(syncTime, result.places);
                guestDao.replaceGuests(syncTime, result.guests);
                deviceDao.replaceDevices(syncTime, result.devices);

                // The login_sync flag lets listeners tell this dispatch apart from DataSyncer's,
                // which sends a null bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("login_sync", true);
                SmartHomeApp.getBundleCache().dispatch(65537, bundle);

                // The callback is posted to the main thread after the dispatch, so the caller sees
                // login success only once the tables are replaced.
                AppExecutors.getInstance().getMainThread().execute(() -> callback.onSuccess(result));
            }
        }));
    }

    /**
     * Answers from the local store only; the tag parameter is not passed on.
     */
    public void loadUsers(Object tag, LoadCallback<User> callback) {
        userDao.getCurrentUser(0, callback);
    }
}
