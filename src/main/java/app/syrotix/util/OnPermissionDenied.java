/*
 * Callback that PermissionRequester.checkPermission runs instead of a request when the stored flag
 * disallows one.
 */
package app.syrotix.util;

public interface OnPermissionDenied {
    void onDenied();
}
