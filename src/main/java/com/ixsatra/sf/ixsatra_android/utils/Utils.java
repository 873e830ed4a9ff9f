/*
 * Wraps two device checks: whether a package is installed, and whether a runtime permission is
 * already granted. When the permission is not granted, canUseDeviceFeature starts the request
 * itself. A false result from it means the grant is pending, and the outcome reaches the
 * activity's permission-result callback under requestId.
 */
package com.ixsatra.sf.ixsatra_android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixsatra.sf.ixsatra_android.R;

public class Utils {

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean installed = false;
        try {
            // Flag 0 asks for no extra package details; the call is used only for the
            // NameNotFoundException it throws when the package is absent.
            packageManager.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean canUseDeviceFeature(final Activity activity,
                                              final String permission,
                                              final int rationaleMessage,
                                              final int requestId) {
        // Before API 23 permissions are granted at install time, so the method returns true there
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial. In that case the rationaleMessage string resource is
            // shown in a dialog, and the request is sent only when the user taps OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                DialogFactory.createDialogWithActions(
                        activity,
                        R.string.app_name,
                        rationaleMessage,
                        new DialogButton(
                                DialogButton.Button.POSITIVE,
                                R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.M)
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        activity.requestPermissions(new String[]{permission}, requestId);
                                    }
                                }
                        )).show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission}, requestId);
            }
            return false;
        }
        return true;
    }
}
