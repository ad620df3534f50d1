/*
 * Holds one shared account state for the UI as observable fields: the current user, a numeric
 * status, phone and country code, an OTP, a resend countdown and a notifications flag. Login
 * starts in prepareLogin. It fills a LoginApi with device and screen details, adds the last known
 * location when one is available, and sends the request through the repository. The reply's user
 * and place list then decide the status value. Between onStart and onStop, bus events can reload
 * the user or set the notifications flag. Profile edits and OTP calls go straight to
 * UserRepository.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.dratalor.syrotix.data.source.remote.requestpojo.EditUserApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.SmartHomeApp;

import api.ApiResult;
import bus.BusEvent;
import com.google.android.gms.tasks.Task;
import app.repo.UserRepository;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class UserAccountViewModel extends BaseViewModel {
    private static final String TAG = "n";
    /**
     * volatile works with the double-checked lock in getInstance so that another thread never sees
     * a partly built instance.
     */
    private static volatile UserAccountViewModel instance = null;
    public ObservableField<User> user = new ObservableField<>();
    /**
     * Set to 0 at construction and on a failed load, to 2, 3 or 4 after login, and to 4 after a
     * basic-info update that replies "success".
     */
    public ObservableInt status = new ObservableInt(0);
    // user details
    public ObservableField<String> countryCode = new ObservableField<>();
    public ObservableField<String> phone = new ObservableField<>();
    public ObservableField<String> otp = new ObservableField<>();

    // countdown
    public ObservableInt resendCountdown = new ObservableInt(90);
    public ObservableBoolean isReady = new ObservableBoolean(true);
    // notifications
    public ObservableBoolean notificationsEnabled = new ObservableBoolean(false);

    /**
     * Targets for a phone change; updateUser sends them as the new number and sends the current
     * countryCode and phone as the old one.
     */
    public String newCountryCode, newPhone;
    private Disposable disposable;
    private CountDownTimer resendTimer;
    private UserRepository userRepository;

    /**
     * loadUser dereferences userRepository, so createRepository must already have assigned it by the
     * time this runs.
     */
    private UserAccountViewModel(Application application) {
        super(application);
        status.set(0);
        loadUser();
    }

    /**
     * Creates the instance lazily; once it exists, the application passed on later calls is
     * ignored.
     */
    public static UserAccountViewModel getInstance(Application application) {
        if (instance == null) {
            synchronized (UserAccountViewModel.class) {
                if (instance == null) {
                    instance = new UserAccountViewModel(application);
                }
            }
        }
        return instance;
    }

    /**
     * Copies coordinates only when the task succeeded and returned a location, otherwise the 0,0
     * set by prepareLogin stays; login runs in both cases.
     */
    private void fillLocation(LoginApi m, Task t) {
        if (t.isSuccessful()) {
            Location l = (Location) t.getResult();
            if (l != null) {
                m.latitude = l.getLatitude();
                m.longitude = l.getLongitude();
            }
        }
        login(m);
    }

    @Override
    public void onStart() {
        // Events are subscribed on io and delivered on the main thread, so handleEvent sets
        // observable fields on the main thread.
        disposable = SmartHomeApp.getBundleCache()
                .getEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent);

    }

    @Override
    public void onStop() {
        // disposable is still null if onStop runs before any onStart, hence the check.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * When no user is loaded, nothing is sent and the callback is never called.
     */
    public void updateUser(EditUserApi body, ApiResult.ApiCallback<String> callback) {
        User u = user.get();
        if (u != null) {
            body.old_country_code = countryCode.get();
            body.old_phone = phone.get();
            body.new_country_code = newCountryCode;
            body.new_phone = newPhone;
            userRepository.updateUser(u.getId(), body, new ApiResult.ApiCallback<String>() {
                @Override
                public void onSuccess(String v) {
                    // Replies other than "success" are reported to the caller as a failure.
                    if (v.equals("success")) {
                        callback.onSuccess(v);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
    }

    void handleEvent(BusEvent<Integer, Bundle> e) {
        // Codes 65537 and 65538 reload the user from the repository; 65536 reads a boolean from
        // the event bundle, which reads as false when the key is absent.
        if (e.code == 65538 || e.code == 65537) {
            loadUser();
        } else if (e.code == 65536) {
            notificationsEnabled.set(e.data.getBoolean("notificationsAvailable"));
        }

    }

    /**
     * Sends only the user's name and email, with every other field null; when no user is loaded
     * the callback is never called.
     */
    public void updateBasicInfo(ApiResult.ApiCallback<String> callback) {
        User u = user.get();
        if (u != null) {
            EditUserApi body = new EditUserApi(u.getUserName(), u.getEmailId(), null, null, null, null, null, null);
            userRepository.updateUser(u.getId(), body, new ApiResult.ApiCallback<String>() {
                @Override
                public void onSuccess(String v) {
                    // Unlike updateUser, every reply reaches callback.onSuccess, and only
                    // "success" also sets status to 4.
                    if (v.equals("success")) {
                        status.set(4);
                    }
                    callback.onSuccess(v);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
    }

    public void setCountdownRunning(boolean running) {
        if (running) {
            // Cancelling first keeps two timers from writing resendCountdown at once when the
            // countdown is restarted.
            if (resendTimer != null) {
                resendTimer.cancel();
            }
            // Ticks once a second for 30 seconds; for example, 12,400 ms left gives 12 by integer
            // division, and onFinish sets the count to 0.
            resendTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onFinish() {
                    resendCountdown.set(0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    resendCountdown.set((int) (millisUntilFinished / 1000));
                }
            }.start();
        } else if (resendTimer != null) {
            resendCountdown.set(0);
            resendTimer.cancel();
        }

    }

    public void prepareLogin(Context ctx, LoginApi data) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        data.android_id = AppUtils.getAndroidId();
        data.fcm_token = AppUtils.getFcmId();
        data.phone_model = Build.MODEL;
        data.phone_board = Build.BOARD;
        data.phone_manufacturer = Build.MANUFACTURER;
        data.screen_width = metrics.widthPixels;
        data.screen_length = metrics.heightPixels;
        data.screen_dpi = metrics.densityDpi;
        data.api_level = Build.VERSION.SDK_INT;
        data.user_phone = phone.get();
        data.country_code = countryCode.get();
        data.app_version_code = 30;
        // Default coordinates used when no location arrives, so the request always carries values.
        data.latitude = 0d;
        data.longitude = 0d;
        Task t = AppUtils.getLastLocation();
        // When a location task exists, login runs later from its completion listener; otherwise it
        // runs at once.
        if (t != null) {
            t.addOnCompleteListener(x -> fillLocation(data, x));
        } else {
            login(data);
        }
    }

    private void login(LoginApi data) {
        userRepository.login(data, new ApiResult.ApiCallback<ResponseResult.Complete>() {
            @Override
            public void onSuccess(ResponseResult.Complete v) {
                user.set(v.user);
                AppUtils.putPrefString("key_user_id", v.user.getId());
                // A missing email or user name sets status 3; otherwise an empty places list sets
                // 4; otherwise 2.
                if (Objects.requireNonNull(user.get()).getEmailId() == null || Objects.requireNonNull(user.get()).getUserName() == null) {
                    AppLog.debug(TAG, "REGISTER");
                    status.set(3);
                } else if (v.places.isEmpty()) {
                    AppLog.debug(TAG, "INSTALLATION");
                    status.set(4);
                } else {
                    AppLog.debug(TAG, "SUCCESS");
                    status.set(2);
                }
            }

            @Override
            public void onFailure() {
                // status keeps its value, but notifyChange makes its observers read it again.
                status.notifyChange();
            }
        });
    }

    @Override
    public UserRepository createRepository() {
        userRepository = UserRepository.getInstance(database);
        return userRepository;
    }

    public void loadUser() {
        // Passes 0 to loadUsers. On failure every observable field goes back to its initial value,
        // while on success only user, countryCode and phone change.
        userRepository.loadUsers(0, new ApiResult.LoadCallback<User>() {
            @Override
            public void onFailure() {
                user.set(null);
                status.set(0);
                countryCode.set(null);
                phone.set(null);
                otp.set(null);
                resendCountdown.set(90);
                isReady.set(true);
                notificationsEnabled.set(false);
            }

            @Override
            public void onSuccess(User v) {
                user.set(v);
                countryCode.set(v.getCountryCode());
                phone.set(v.getPhone());
            }
        });
    }

    public void sendVerification(String country, String ph, ApiResult.ApiCallback<String> callback) {
        // The repository call gets the callback unchanged, and no state in this class changes.
        userRepository.requestOtp(country, ph, callback);
    }

    public void verifyCode(String code, String token, ApiResult.ApiCallback<String> callback) {
        userRepository.verifyOtp(code, token, callback);
    }

    public void sendVerificationEmail(ApiResult.ApiCallback<String> callback) {
        // user.get() is passed through as is, including null when no user is loaded.
        userRepository.sendVerificationEmail(user.get(), callback);
    }
}
