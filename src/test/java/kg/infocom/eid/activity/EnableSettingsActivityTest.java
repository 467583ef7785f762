/*
 * Robolectric tests of the two screens that send the user to system settings. EnableNfcActivity's
 * button opens NFC settings when NFC hardware is declared and shows the check-NFC dialog when it
 * is not. EnableFlightModeActivity's button opens airplane settings only while airplane mode is
 * off.
 */
package kg.infocom.eid.activity;

import static kg.infocom.eid.activity.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import kg.infocom.eid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EnableSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nfcButtonOpensNfcSettingsWhileNfcIsOff() {
        // Declaring the feature lets an NFC adapter exist; it is left disabled here, which matches
        // the test's name.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(EnableNfcActivity.class).setup().get();
        click(activity, R.id.btn_enable_nfc);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void nfcButtonWithoutNfcHardwareShowsDialog() {
        // No feature is declared here, so the click must start nothing and show the dialog
        // instead.
        Activity activity = Robolectric.buildActivity(EnableNfcActivity.class).setup().get();
        click(activity, R.id.btn_enable_nfc);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.const_check_nfc),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void flightModeButtonOpensAirplaneSettingsOnlyWhileOff() {
        Activity activity = Robolectric.buildActivity(EnableFlightModeActivity.class).setup().get();
        // The setting is written after setup, so the button is expected to read it on each click,
        // not at creation.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        click(activity, R.id.btn_enable_flight_mode);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        click(activity, R.id.btn_enable_flight_mode);
        // getNextStartedActivity consumed the earlier intent, so this null concerns the second
        // click only.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
