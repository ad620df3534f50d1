/*
 * Callback that PermissionRequester runs when its permission is already held or has just been
 * granted.
 */
package app.syrotix.util;

public interface OnPermissionGranted {
    void onGranted();
}
