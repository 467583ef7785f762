/*
 * Robolectric tests of the main screen. Storage permission decides whether the OCR data is copied
 * from assets into DATA_PATH/tessdata, and a denied request shows one of two dialogs. The info
 * button opens AboutActivity, and the PIN button passes the NFC and airplane-mode checks in order
 * before opening PinResultV2Activity. The click helper is shared with the other activity tests.
 */
package kg.infocom.eid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;

import kg.infocom.eid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start, resume and visible, so the activity's start-up work, including any
     * permission request, has finished before a test looks.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void storageGrantedPutsOcrDataInPlace() throws Exception {
        // Granted before start, so start-up copies the traineddata instead of asking for storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        File data = new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata");
        try (InputStream asset = app.getAssets().open("eng.traineddata")) {
            assertTrue(data.isFile());
            // The test relies on available() giving the whole asset length, so the copy must have
            // the same byte count.
            assertEquals(asset.available(), data.length());
        }
    }

    @Test
    public void storageDeniedShowsRationaleOrPermanentDialog() {
        MainActivity activity = start();
        // Nothing was granted, so start-up must have asked for storage as the first permission of
        // its last request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // The shadow reports no rationale due by default, and this first denial is expected to
        // show the fail message.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(app.getString(R.string.inform_write_external_storage_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Once a rationale is due, the same denial must show the other message instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(app.getString(R.string.inform_write_external_storage_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(new File(MainActivity.DATA_PATH + "tessdata/eng.traineddata").exists());
    }

    @Test
    public void infoButtonOpensAbout() {
        MainActivity activity = start();
        click(activity, R.id.btn_main_info2);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(AboutActivity.class).setup();
    }

    @Test
    public void pinButtonNeedsNfcThenFlightMode() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        MainActivity activity = start();

        // The checks run NFC first, then airplane mode; each step clears the previous blocker so
        // the next one becomes the one that answers.
        shadowOf(nfc).setEnabled(false);
        click(activity, R.id.btn_main_pin);
        assertEquals(EnableNfcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(nfc).setEnabled(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        click(activity, R.id.btn_main_pin);
        assertEquals(EnableFlightModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        click(activity, R.id.btn_main_pin);
        assertEquals(PinResultV2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(PinResultV2Activity.class).setup();
    }

    /** ButterKnife drops a second click until the main looper has run. */
    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling also runs any work the click posted, so its effects are visible as soon as click
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
