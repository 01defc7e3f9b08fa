/*
 * Sets up simulated device conditions for the Robolectric tests: the active network, the external
 * storage state and runtime permissions. Network state goes through the shadow
 * ConnectivityManager, and permission grants are recorded on the application's shadow. answer
 * completes a permission request an activity has already made. It removes the system permission
 * dialog from the started-activity queue, updates the grants, and hands the result back to the
 * activity the way the framework does.
 */
package com.dalmerel.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.robolectric.shadows.ShadowActivity;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device state a user gives: the network switch and runtime permissions.
 */
public final class Device {

    private Device() {
    }

    /**
     * Clearing the active network info makes getActiveNetworkInfo return null, which app code
     * reads as having no connection.
     */
    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Installs a connected Wi-Fi NetworkInfo as the active network, which undoes networkOff.
     */
    public static void networkOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    public static void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Grants are recorded on the application's shadow, so they hold for permission checks made
     * after this call.
     */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void grantStorage() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the activity's last permission request as the user would, through the system's
     * result path; returns the request (null when none was made).
     */
    public static ShadowActivity.PermissionsRequest answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return null;
        }
        // Only the permission dialog intent is taken off the queue, so the test's next
        // getNextStartedActivity sees what the activity itself starts afterwards, such as a login
        // screen.
        Intent dialog = shadowOf(activity).peekNextStartedActivity();
        if (dialog != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        // There is one result per requested permission, all with the same value; for example, two
        // storage permissions answered with allow false give {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Grants are made before the result is dispatched, so a permission check inside the
        // callback agrees with the results array.
        if (allow) {
            grant(request.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" tag routes this result into the activity's
        // onRequestPermissionsResult with the original request code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        return request;
    }
}
