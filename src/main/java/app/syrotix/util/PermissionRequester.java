/*
 * Takes one runtime permission through check, request, rationale and denial for an Activity or a
 * Fragment. checkPermission grants at once below API 23 or when the permission is already held.
 * Otherwise it shows the rationale dialog, requests the permission, or shows the denied dialog,
 * based on retryEnabled, the system rationale flag and a boolean stored under the permission name.
 * The host must pass its permission result to onRequestPermissionsResult, which picks the next
 * step. Texts and negative actions are set through chained setters.
 */
package app.syrotix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionRequester {

    private static final String TAG = PermissionRequester.class.getSimpleName();

    private Activity activity;
    private Fragment fragment;
    private boolean usingFragment;

    private String permission, rationaleTitle, rationaleMessage,
            rationalePositive, rationaleNegative, deniedTitle, deniedMessage,
            deniedPositive, deniedNegative;

    /**
     * Defaults from the constructor: retry requests again, both negatives finish the activity, and
     * the denied dialog's positive button opens app settings.
     */
    private Runnable retryVerify, rationaleNegativeVerify,
            openSettings, deniedNegativeVerify;
    private OnPermissionGranted onPermissionGranted;
    private OnPermissionDenied onPermissionDenied;
    private RationaleAction rationaleAction;
    private boolean retryEnabled;
    /**
     * Each dialog is built on its first show and reused, so setter calls made after that do not
     * change it.
     */
    private AlertDialog rationaleDialog;
    private AlertDialog deniedDialog;

    public PermissionRequester(Activity activity, String permission, OnPermissionGranted onPermissionGranted) {
        this.activity = activity;
        retryEnabled = true;// default
        rationaleTitle = "Permission required";
        rationaleMessage = "Please allow Permission for app to work";
        rationalePositive = "OK";
        rationaleNegative = "Quit";
        deniedTitle = "Permission Disabled";
        deniedMessage = "Please enable Permission in Settings";
        deniedPositive = "OK";
        deniedNegative = "Quit";
        this.permission = permission;
        this.onPermissionGranted = onPermissionGranted;
        this.retryVerify = this::requestPermission;
        this.rationaleNegativeVerify = activity::finish;
        this.rationaleAction = this::showRationaleDialog;
        this.openSettings = this::openAppSettings;
        // Copies the current default, so a later setRationaleNegative leaves the denied dialog's
        // negative action unchanged; setDeniedNegative changes it.
        this.deniedNegativeVerify = this.rationaleNegativeVerify;
        this.onPermissionDenied = this::showDeniedDialog;
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    private void requestPermission() {
        // Must match the code 1 checked in onRequestPermissionsResult. With a fragment, the result
        // goes to the fragment's own callback, so the forwarding call has to be made from there.
        final int PERMISSION_REQUEST = 1;
        if(usingFragment){
            fragment.requestPermissions(new String[]{permission}, PERMISSION_REQUEST);
        }else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns false there.
     */
    private boolean needsPermission(Context context, String permission) {
        return isRuntimePermissionSupported() &&
                (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
    }

    private void showDeniedDialog() {
        if (deniedDialog == null) {
            deniedDialog = AppUtils.createGenericDialog(activity,
                    deniedTitle, deniedMessage, false,
                    deniedPositive, openSettings,
                    deniedNegative, deniedNegativeVerify);
        }

        // Dismissing first means a dialog that is already visible is shown again rather than left
        // in place.
        if (deniedDialog.isShowing()) {
            deniedDialog.dismiss();
        }

        deniedDialog.show();


    }

    private void showRationaleDialog() {
        if (rationaleDialog == null) {
            rationaleDialog = AppUtils.createGenericDialog(activity,
                    rationaleTitle, rationaleMessage,
                    false, rationalePositive,
                    retryVerify, rationaleNegative,
                    rationaleNegativeVerify);
        }

        if (rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }

        rationaleDialog.show();
    }

    public PermissionRequester setDeniedNegative(String deniedNegative,
                                                 Runnable deniedNegativeVerify) {
        this.deniedNegative = deniedNegative;
        this.deniedNegativeVerify = deniedNegativeVerify;
        return this;
    }

    public PermissionRequester setDeniedMessage(String title, String message) {
        this.deniedTitle = title;
        this.deniedMessage = message;
        return this;
    }

    @TargetApi(23)
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) return false;
        // An empty grantResults, as from an interrupted request, counts as a denial; only the
        // first entry is read because one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            onPermissionGranted.onGranted();
        } else {
            // Permission denied
            AppLog.info(TAG, permission + " was NOT granted.");
            // Stores the inverse of retryEnabled. With retry on, false is stored, so a later check
            // without the rationale flag shows the denied dialog instead of requesting. With retry
            // off, true is stored and later checks request again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                if(!retryEnabled)
                savePermissionPref(permission,true);
                else
                savePermissionPref(permission,false);
                showRationaleDialog();
            } else {
                showDeniedDialog();
            }

        }
        // True tells the host this request code was handled here; any other code returns false.
        return true;
    }

    public PermissionRequester setRationaleNegative(String rationaleNegative,
                                                    Runnable rationaleNegativeVerify) {
        this.rationaleNegative = rationaleNegative;
        this.rationaleNegativeVerify = rationaleNegativeVerify;
        return this;
    }

    public PermissionRequester setRationaleMessage(String title, String message) {
        this.rationaleTitle = title;
        this.rationaleMessage = message;
        return this;
    }

    /**
     * Example with retry on: the first check finds no rationale flag and the stored flag defaults
     * to true, so it requests. After one denial the rationale flag is set and the rationale dialog
     * appears.
     */
    public void checkPermission() {
        if (needsPermission(activity, permission)) {
            if (retryEnabled && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // Permission has not been granted and the rationale should be
                // shown to the user (possibly non-blocking)

                rationaleAction.show();
            } else {
                // Prompt for permission
                if (isPermissionPrefEnabled(permission))
                    requestPermission();
                else
                    onPermissionDenied.onDenied();

            }
        } else onPermissionGranted.onGranted();
    }

    public PermissionRequester(Fragment fragment, String permission, OnPermissionGranted onPermissionGranted) {
        // requireActivity throws if the fragment is not attached, so build this only after
        // attachment.
        this(fragment.requireActivity(), permission, onPermissionGranted);
        this.fragment = fragment;
        this.usingFragment = true;
    }

   private void savePermissionPref(String permission,boolean b) {
        AppUtils.putPrefBoolean(permission, b);
    }

    /**
     * Defaults to true, so a permission with nothing stored yet is requested.
     */
    private boolean isPermissionPrefEnabled(String permission) {
        return AppUtils.getPrefBoolean(permission, true);
    }

    private boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public PermissionRequester setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        return this;
    }

    /**
     * What checkPermission runs when the rationale should be shown; by default the rationale
     * dialog.
     */
    interface RationaleAction {
        void show();
    }
}
