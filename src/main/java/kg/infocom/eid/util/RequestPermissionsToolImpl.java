/*
 * Checks runtime permissions and asks for the ones still missing in a single system request.
 * requestPermissions runs each permission through isPermissionsGranted on its own, then sends only
 * the missing ones under request code 100. The activity's onRequestPermissionsResult receives the
 * answer.
 */
package kg.infocom.eid.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system only for the permissions that are not granted yet.
 */
public class RequestPermissionsToolImpl implements RequestPermissionsTool {

    private static final int REQUEST_PERMISSIONS = 100;

    @Override
    public void requestPermissions(Activity context, String[] requestedPermissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : requestedPermissions) {
            // Each permission is wrapped in a one-element array, so the all-or-nothing check
            // answers for just that one.
            if (!isPermissionsGranted(context, new String[]{permission})) {
                missing.add(permission);
            }
        }
        // When everything is already granted, no request is made, so no permission-result callback
        // arrives.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public boolean isPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPermissionDenied() {
    }
}
