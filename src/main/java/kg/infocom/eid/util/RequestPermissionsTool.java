/*
 * Declares a contract to request runtime permissions from an Activity, check them against a
 * Context and react to a denial.
 */
package kg.infocom.eid.util;

import android.app.Activity;
import android.content.Context;

public interface RequestPermissionsTool {
    void requestPermissions(Activity context, String[] requestedPermissions);
    boolean isPermissionsGranted(Context context, String[] permissions);
    void onPermissionDenied();
}
