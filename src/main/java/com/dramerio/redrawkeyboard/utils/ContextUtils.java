/*
 * Queries the device for network connectivity and installed packages, reads this app's install
 * time and opens the promoted app's store page. Each method turns a failure into false, 0 or no
 * action rather than throwing.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dramerio.redrawkeyboard.R;

public class ContextUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does having no active network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            // Any failure, typically NameNotFoundException for an absent package, reads as not
            // installed.
            return false;
        }
    }

    public static boolean isPackageInstalledAndEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // An installed but disabled package gives false; this is what separates it from
            // isPackageInstalled.
            return info.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /** Install time of this app in ms, or 0 when unknown. */
    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens the store page of the promoted app (string promoted_app_url). */
    public static void openPromotedApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.promoted_app_url)));
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app can handle the link, the exception is swallowed and nothing opens.
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
