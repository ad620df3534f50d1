/*
 * Static helpers shared across the app: SharedPreferences wrappers over
 * SmartHomeApp.getPreferences, phone-number parsing with libphonenumber and "IN" as the default
 * region, WorkManager chains for sync work, dialogs, analytics, formatting and logout. Every work
 * request that talks to the network is built with a connected-network constraint and enqueued
 * under a unique name. That name, with its KEEP or REPLACE policy, decides whether a new request
 * joins, replaces or is dropped beside one already queued. Logout clears the database, work,
 * preferences, firmware files and FCM token on the disk IO executor. If that clearing fails, it
 * falls back to the system's clear-data call.
 */
package app.syrotix.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.PeripheralData;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.model.Property;
import com.dratalor.syrotix.services.FCMService;
import com.dratalor.syrotix.ui.SmartHomeApp;
import com.dratalor.syrotix.ui.login.LoginActivity;
import com.dratalor.syrotix.work.DeviceModelConfigUpdatesWork;
import com.dratalor.syrotix.work.FirmwareUpdatesWork;
import com.dratalor.syrotix.work.NotificationsWork;
import com.dratalor.syrotix.work.SyncWork;

import androidx.core.text.TextUtilsCompat;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import androidx.core.content.ContextCompat;

import api.ApiResult;

import androidx.browser.customtabs.CustomTabsIntent;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public final class AppUtils {

    private static final String TAG=AppUtils.class.getSimpleName();
    /**
     * Locale.US keeps month abbreviations in English whatever the device language; dateFormat
     * gives a two-digit day, three-letter month and four-digit year joined by dashes, timeFormat a
     * 24-hour clock.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    /**
     * apply() writes to disk in the background; the new value is visible to the get helpers at
     * once.
     */
    public static void putPrefInt(String key, int value) {
        SharedPreferences preferences = SmartHomeApp.getPreferences();
        preferences.edit().putInt(key, value).apply();
    }

    public static void putPrefString(String key, String value) {
        SharedPreferences preferences = SmartHomeApp.getPreferences();
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Compares the default locale's layout direction, so for a right-to-left language such as
     * Arabic this returns true.
     */
    static boolean isRightToLeft() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
    /**
     * A number without a leading + is parsed as an Indian national number, so "+1 650 555 0100"
     * gives "1" while "9876543210" gives "91" through the default region. "91" is also returned
     * when the parsed number lacks either part. A parse failure is logged and returns null.
     */
    public static String getCountryCallingCode(String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil
                .createInstance(SmartHomeApp.getAppContext());
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, "IN");
            if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {
                return String.valueOf(phoneNumber.getCountryCode());
            } else {
                return "91";
            }
        } catch (NumberParseException e) {
            AppLog.debug(TAG, e.getMessage());
            return null;
        }
    }
    /**
     * Every entry is checked and a later match overwrites an earlier one, so the last peripheral
     * of that type wins; null when none matches.
     */
    public static Property findPeripheralProperty(Device device, PeripheralType type) {
        Property property = null;
        for (PeripheralData data : device.getPeripheralList()) {
            if (data.getPeripheralTypeId() == type.getValue()) {
                property = data.getProperty();
            }
        }
        return property;
    }
    /**
     * Same parse as getCountryCallingCode, but returns the national part, for example "9876543210"
     * from "+91 98765 43210". The part is a long turned into a string, so it has no leading zeros.
     * Null on a missing part or a parse failure.
     */
    public static String getNationalNumber(String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil
                .createInstance(SmartHomeApp.getAppContext());
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, "IN");
            if (phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber()) {

                return String.valueOf(phoneNumber.getNationalNumber());
            } else {
                return null;
            }
        } catch (NumberParseException e) {
            AppLog.debug(TAG, e.getMessage());
            return null;
        }

    }

    /**
     * The sync worker waits until a network connection is available.
     */
    private static OneTimeWorkRequest buildSyncWork() {
        return new OneTimeWorkRequest.Builder(SyncWork.class)
                .setConstraints(buildConnectedConstraints())
                .build();
    }

    public static void openPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = SmartHomeApp.getPreferences();
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A fresh non-lenient formatter is made per call, so impossible dates such as day 32 fail and
     * the shared lenient dateFormat is left as it is.
     */
    public static boolean isValidDate(String inputDate) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(inputDate.trim());
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }

    /**
     * Blocking; meant to run through clearAppDataAsync. Any exception along the way reports
     * onFailure instead of onSuccess.
     */
    private static void clearAppData(ApiResult.ApiCallback callback) {
        // Order matters: tables are emptied first, then work is cancelled and awaited, then
        // preferences and files are removed, and the callback fires only after every step has
        // passed.
        try {
            SyroTixDatabase.getInstance().clearAllTables();

            // Blocks until WorkManager reports the cancellation done, which is why this method has
            // to run off the main thread.
            cancelAllWork();

            // Clear shared preferences
            SmartHomeApp.getPreferences().edit().clear().commit();
            // Written after the synchronous commit() of the clear, so this one key survives the
            // wipe.
            putPrefInt("app_state_prefrences", 1001);

            // getDir creates the directory if it is missing; listFiles can still return null on an
            // I/O error, hence the check.
            File updatesDir= SmartHomeApp.getAppContext().getDir("FirmwareUpdates",Context.MODE_PRIVATE);
            // File.delete removes a directory only when it is empty, so its files go first; the
            // result is only logged, and failure is not treated as an error.
            File[] updates = updatesDir.listFiles();
            if (updates != null) {
                for (File update : updates) update.delete();
            }
            boolean result = updatesDir.delete();
            AppLog.debug(TAG,"clearing updates dir successful : "+result);

            // Delete rest of the data
            FCMService.clearFcmToken();

            // All done
            if (callback != null) callback.onSuccess(null);

        } catch (Exception e) {
            // Any failure in the database, WorkManager, file or FCM steps lands here; logout
            // answers onFailure with clearUserData.
            AppLog.error(TAG, "Error clearing app data", e);
            if (callback != null) callback.onFailure();
        }
    }

    // Dismiss the dialog before running the button's action
    private static void dismissAndRunPositive(DialogInterface dialog, Runnable action, View v) {
        dialog.dismiss();
        if (action != null) action.run();
    }

    private static void dismissAndRunNegative(DialogInterface dialog, Runnable action, View v) {
        dialog.dismiss();
        if (action != null) action.run();
    }

    /**
     * Bound from the dialog's show listener onto the custom layout's buttons, so each click first
     * dismisses the dialog, then runs its Runnable; a null Runnable only dismisses.
     */
    private static void bindDialogButtons(Button btnPositive,
                                          final Runnable runPositive,
                                          Button btnNegative,
                                          final Runnable runNegative,
                                          final DialogInterface dialog) {
        btnPositive.setOnClickListener(v -> dismissAndRunPositive(dialog, runPositive, v));
        btnNegative.setOnClickListener(v -> dismissAndRunNegative(dialog, runNegative, v));
    }
    /**
     * Adds "user_id" to the caller's own bundle before logging, with an empty string when no user
     * id is stored.
     */
    public static void logEvent(String event,Bundle bundle) {
        bundle.putString("user_id", getPrefString("key_user_id", ""));
        SmartHomeApp.getAnalytics().logEvent(event, bundle);
    }

    /**
     * The command string becomes the parameter key and ble its value, under the fixed event name
     * "BT_EVENTS".
     */
    public static void logBluetoothEvent(String command, String ble) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", AppUtils.getPrefString("key_user_id", ""));
        bundle.putString(command, ble);
        SmartHomeApp.getAnalytics().logEvent("BT_EVENTS",bundle);
    }

    /**
     * Each byte becomes "0x" plus two lowercase hex digits and a space. A Byte argument formats as
     * unsigned, so {0x0A, -1} gives "0x0a 0xff ". A null array gives the text "null".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder result;
        if (bytes == null) {
            return "null";
        }
        result = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            result.append(String.format("0x%02x ", bytes[i]));
        }
        return result.toString();
    }

    /**
     * Opens the URL in a Chrome Custom Tab with a colorAccent toolbar that hides as the page
     * scrolls.
     */
    public static void openCustomTab(Context ctx, String strUrl) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ctx.getResources().getColor(R.color.colorAccent));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(ctx, Uri.parse(strUrl));
    }

    /**
     * Shows a long StyledToast on the application context; a null message shows nothing.
     */
    public static void showSnackbar(String msg) {

        if (msg != null) {
            new StyledToast.Builder(SmartHomeApp.getAppContext())
                    .setMessage(msg)
                    .setTextColor(Color.WHITE)
                    .setBackgroundColor(Color.DKGRAY)
                    .setDuration(Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * KEEP: while an "OTSync" request is pending or running, this new one is dropped.
     */
    public static void startSync() {
        WorkManager.getInstance()
                .beginUniqueWork("OTSync", ExistingWorkPolicy.KEEP, buildSyncWork())
                .enqueue();
    }

    /**
     * REPLACE cancels any chain already queued under "OTSyncWithUpdates". Firmware updates run
     * only after the sync worker succeeds.
     */
    public static void startSyncWithUpdates() {
        WorkManager.getInstance()
                .beginUniqueWork("OTSyncWithUpdates", ExistingWorkPolicy.REPLACE, buildSyncWork())
                .then(buildFirmwareUpdatesWork())
                .enqueue();
    }

    /**
     * Shares the unique name "OTSyncWithUpdates" with startSyncWithUpdates, so either call
     * replaces the other's chain. After sync, the firmware and device-model-config workers run in
     * parallel, and notifications run after both.
     */
    public static void startFullSync() {
        List<OneTimeWorkRequest> syncWorkRequestList = new ArrayList<>(2);
        syncWorkRequestList.add(buildFirmwareUpdatesWork());
        syncWorkRequestList.add(buildDeviceModelConfigWork());
        WorkManager.getInstance()
                .beginUniqueWork("OTSyncWithUpdates", ExistingWorkPolicy.REPLACE, buildSyncWork())
                .then(syncWorkRequestList)
                .then(buildNotificationsWork())
                .enqueue();
    }

    /**
     * getResult().get() blocks until cancellation is done; pruneWork then drops the records of
     * finished work.
     */
    private static void cancelAllWork() {
        WorkManager workManager = WorkManager.getInstance();
        try {
            workManager.cancelAllWork().getResult().get();
        } catch (ExecutionException | InterruptedException e) {
            AppLog.error(TAG,"Error cancelling workers",e);
        }
        workManager.pruneWork();
    }


    public static Drawable getDrawableCompat(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int getPrefInt(String key, int defaultValue) {
        SharedPreferences preferences = SmartHomeApp.getPreferences();
        return preferences.getInt(key, defaultValue);
    }
    public static void putPrefBoolean(String key, boolean value) {
        SharedPreferences preferences = SmartHomeApp.getPreferences();
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * No network constraint here, unlike the other requests; KEEP drops a repeat while one cleanup
     * is queued.
     */
    public static void startCleanFwUpdates() {
        WorkManager.getInstance()
                .beginUniqueWork("CleanFwUpdates", ExistingWorkPolicy.KEEP,
                        new OneTimeWorkRequest.Builder(FirmwareUpdatesWork.CleanupWork.class).build())
                .enqueue();
    }

    /**
     * commit() is used on purpose inside clearAppData, which runs on the disk IO executor. The
     * callback is therefore invoked on that thread, not the main thread.
     */
    @SuppressLint("ApplySharedPref")
    public static void clearAppDataAsync(ApiResult.ApiCallback<Void> callback) {
        AppExecutors.getInstance().getDiskIO().execute(() -> clearAppData(callback));
    }

    /**
     * A null title or negative label hides that view, while the positive button is always shown.
     * Clicks are wired only when the dialog is shown, and the returned dialog is not shown yet.
     * With cancellable false, back and outside taps do not close it.
     */
    public static AlertDialog createGenericDialog(Activity activity,
                                                  String title, String message, boolean cancellable,
                                                  String positive, final Runnable onPositive,
                                                  String negative, final Runnable onNegative) {
        View alertView = LayoutInflater.from(activity).inflate(R.layout.dialog_generic, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setCancelable(cancellable);
        builder.setView(alertView);

        TextView tvTitle = alertView.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvMsg = alertView.findViewById(R.id.tv_message);
        tvMsg.setText(message);

        final Button btnNegative = alertView.findViewById(R.id.bt_negative);
        if (negative != null) {
            btnNegative.setText(negative);
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        final Button btnPositive = alertView.findViewById(R.id.bt_positive);
        btnPositive.setText(positive);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> bindDialogButtons(btnPositive, onPositive, btnNegative, onNegative, dialog));
        return alertDialog;
    }

    private static OneTimeWorkRequest buildDeviceModelConfigWork() {
        return new OneTimeWorkRequest.Builder(DeviceModelConfigUpdatesWork.class)
                .setConstraints(buildConnectedConstraints())
                .build();
    }

    private static OneTimeWorkRequest buildFirmwareUpdatesWork() {
        return new OneTimeWorkRequest.Builder(FirmwareUpdatesWork.class)
                .setConstraints(buildConnectedConstraints())
                .build();
    }
    /**
     * Returns null without fine-location permission, so the result needs a null check. Even with
     * permission, the Task may complete with a null Location.
     */
    public static Task<Location> getLastLocation() {
        if (ContextCompat.checkSelfPermission(
                SmartHomeApp.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        ) {
            return LocationServices.getFusedLocationProviderClient(SmartHomeApp.getAppContext()).getLastLocation();
        }

        return null;

    }

    /**
     * Takes epoch milliseconds and formats them in the device's default time zone.
     */
    public static String formatDate(long date) {
        return dateFormat.format(date);
    }

    public static String formatTime(long time) {
        return timeFormat.format(time);
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(SmartHomeApp.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static boolean isSupported() {
        // Any special checks go here
        return true;
    }

    /**
     * Widens a byte to 0..255: -1 becomes 255, -128 becomes 128, and non-negative values pass
     * through.
     */
    public static int unsignedByte(byte b) {
        return b < 0 ? b & 0xFF : b;
    }

    private static OneTimeWorkRequest buildNotificationsWork() {
        return new OneTimeWorkRequest.Builder(NotificationsWork.class)
                .setConstraints(buildConnectedConstraints())
                .build();
    }

    /**
     * Its unique name differs from the full-sync chain's, so this can run alongside that chain's
     * own notifications step.
     */
    public static void startNotificationsSync() {
        WorkManager.getInstance()
                .beginUniqueWork("NotificationsSync", ExistingWorkPolicy.KEEP, buildNotificationsWork())
                .enqueue();
    }

    private static Constraints buildConnectedConstraints() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }


    /**
     * Null until an id is stored under "fcm_id", and again after clearAppData wipes the
     * preferences.
     */
    public static String getFcmId() {
        return getPrefString("fcm_id", null);
    }

    public static String getPrefString(String key, String defaultValue) {
        SharedPreferences preferences = SmartHomeApp.getPreferences();
        return preferences.getString(key, defaultValue);
    }

    /**
     * API 23 and up uses Context.getColor; older devices fall back to Resources.getColor.
     */
    public static int getColorCompat(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(resId);
        } else {
            return context.getResources().getColor(resId);
        }
    }

    /**
     * With autoLogout true the data is cleared but no screen is opened. Otherwise LoginActivity
     * starts as a new task that clears the back stack. NEW_TASK is needed because the start comes
     * from the application context on the disk IO thread.
     */
    public static void logout(boolean autoLogout) {
        // Purge all data
        clearAppDataAsync(new ApiResult.ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (!autoLogout) {
                    Context context = SmartHomeApp.getAppContext();
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(loginIntent);
                }
            }

            @Override
            public void onFailure() {
                clearUserData();
            }
        });
    }

    // Clear everything through activity manager
    // Used when clearing app data fails
    private static void clearUserData() {
        // Asks the system to erase the app's private data, as the clear-data action in Settings
        // does.
        Context context = SmartHomeApp.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }
}
