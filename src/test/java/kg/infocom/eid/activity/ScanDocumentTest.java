/*
 * Robolectric tests of the scan path. The camera button checks NFC and camera permission and fires
 * an image-capture intent. The returned photo is OCR'd and validated before NfcReaderV2Activity
 * opens with the BAC values. takePhoto plays the camera: it draws MRZ lines in a monospaced font
 * into a JPEG at the capture URI, then returns RESULT_OK with AsyncTasks run inline.
 */
package kg.infocom.eid.activity;

import static kg.infocom.eid.activity.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import kg.infocom.eid.R;
import kg.infocom.eid.model.BACInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.MediaScanner;

/**
 * The camera button, the photo, OCR by the stand-in TessBaseAPI and the BAC values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanDocumentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void nfcOnStorageGranted() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers a content provider under the MediaStore authority, so the capture output URI
        // can be opened for writing.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Built after NFC and storage are ready, so start-up copies the OCR data and no NFC screen
        // gets in the way.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plays the camera: writes the photo to EXTRA_OUTPUT and answers RESULT_OK. */
    private void takePhoto(String... lines) throws Exception {
        // Granted before the click, so the button goes straight to the capture intent instead of
        // requesting the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(activity, R.id.btn_main_camera2);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Four times the size tesseract reads well, since MainActivity decodes at a quarter.
        BufferedImage photo = new BufferedImage(2800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, photo.getWidth(), photo.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The font is read from the local file system, and createFont throws if the file is
        // absent, failing the test.
        g.setFont(Font.createFont(Font.TRUETYPE_FONT,
                new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf")).deriveFont(120f));
        for (int i = 0; i < lines.length; i++) {
            // Baselines start at 220 and are 200 pixels apart for 120-point text, so two lines fit
            // the 600-pixel height; with no lines the photo stays blank white.
            g.drawString(lines[i], 100, 220 + 200 * i);
        }
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            ImageIO.write(photo, "jpeg", out);
        }

        // Set only now, so the decode and OCR task the result starts runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The data intent is null, since with EXTRA_OUTPUT the photo exists only at the URI.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mrzPhotoOpensNfcReaderWithBacValues() throws Exception {
        // The reader must receive the six-digit MRZ dates as written, not reformatted.
        takePhoto("IDKGZID1234567<<<<<<<<<<<<<<<<", "9003151M2812319KGZ<<<<<<<<<<<6");
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(NfcReaderV2Activity.class.getName(), reader.getComponent().getClassName());
        BACInfo bac = (BACInfo) reader.getSerializableExtra("bac");
        assertEquals("ID1234567", bac.getDocNo());
        assertEquals("900315", bac.getBirthdate());
        assertEquals("281231", bac.getExpiredate());
    }

    @Test
    public void unreadablePhotosEndInTheirToasts() throws Exception {
        String tail = app.getString(R.string.error_tail1_text);
        // Only the birth date differs: its month 13 and day 45 are out of range, so the birth-date
        // error is expected.
        takePhoto("IDKGZID1234567<<<<<<<<<<<<<<<<", "9013451M2812319KGZ<<<<<<<<<<<6");
        assertEquals(app.getString(R.string.error_recognizebirthdate_text) + tail, ShadowToast.getTextOfLatestToast());

        // A blank photo holds no MRZ text, so the general recognition error is expected.
        takePhoto();
        assertEquals(app.getString(R.string.error_recognizemain_text) + tail, ShadowToast.getTextOfLatestToast());
        // Neither failed photo opened the reader; takePhoto already consumed the capture intents.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraNeedsNfcAndCameraPermission() {
        // NFC off takes precedence: the click must open EnableNfcActivity before any permission is
        // asked for.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        click(activity, R.id.btn_main_camera2);
        assertEquals(EnableNfcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        click(activity, R.id.btn_main_camera2);
        // Setup never granted the camera, so this click must request it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.inform_camera_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
