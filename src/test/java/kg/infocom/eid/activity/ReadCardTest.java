/*
 * Robolectric tests of reading the ID card over NFC, with IsoDep shadowed by ShadowIdCardIsoDep,
 * which answers from an IdCard. NfcReaderV2Activity reads with BAC keys built from two MRZ lines,
 * and PinResultV2Activity reads the card's own files after a PIN. The last test drives
 * PassportApduServiceImpl directly. Setup builds one card from an MRZ, a JPEG face and two files
 * with fields at fixed offsets, and every tap delivers that card as a new intent.
 */
package kg.infocom.eid.activity;

import static kg.infocom.eid.activity.MainActivityTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import kg.infocom.eid.R;
import kg.infocom.eid.model.BACInfo;
import kg.infocom.eid.model.DataModel;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.PassportApduServiceImpl;
import org.jmrtd.lds.MRZInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.IdCard;
import standin.ShadowIdCardIsoDep;

/**
 * The card read with BAC from the scanned values, and with the PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIdCardIsoDep.class)
public class ReadCardTest {

    /**
     * Expected verbatim in both result lists; its UTF-8 bytes must never appear in stdout.
     */
    private static final String ADDRESS = "г. Бишкек, ул. Киевская, 96";

    private final Application app = RuntimeEnvironment.getApplication();
    private MRZInfo mrz;
    private byte[] face;
    private byte[] cif;
    private byte[] pif;
    private IdCard card;

    @Before
    public void cardAndNfc() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // AsyncTask work runs on the calling thread, so a tap's whole read finishes inside tap
        // unless a test swaps the executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The card's BAC keys come from this document number, birth date and expiry, so the lines
        // passed to reader must carry the same three values for a read to succeed.
        mrz = new MRZInfo("ID", "KGZ", "ID1234567", "21503199000123", "900315", Gender.MALE,
                "281231", "KGZ", "", "ASANOV", "AIBEK<UULU");
        // A 60 by 80 JPEG; the tests compare the shown photo's size with these numbers to know it
        // was decoded from the card.
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(10, 10, 40, 60);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", jpeg);
        face = jpeg.toByteArray();
        // Each field sits at the offset before it in a 1026-byte file. The list expected in
        // rightPinListsTheCardFilesAndPhoto shows which fields are displayed and in what order.
        cif = record(1026, 2, "ID1234567", 11, "ASANOV", 61, "Асанов", 161, "AIBEK", 211, "Айбек",
                311, "Талантович", 411, "M", 412, "15.03.1990", 422, "г. Бишкек", 922, "кыргыз",
                972, "21503199000123", 986, "01.01.2018", 996, "MKK 211011", 1008, "31.12.2028");
        // With this card, PIN 1234 opens the files and a wrong PIN is expected to leave 2 tries.
        // The fourth argument is the file that pinReadOfACardWithoutFile0112ShowsReaderError
        // leaves out.
        pif = record(564, 0, ADDRESS, 561, "0", 562, "0", 563, "6");
        card = new IdCard(mrz, face, cif, pif, "1234", 3);
    }

    /** A file of the given size with each text at its offset, zero bytes between. */
    private static byte[] record(int size, Object... offsetsAndTexts) {
        // Bytes no text covers stay zero. A text running past size makes arraycopy throw, and the
        // varargs must alternate an Integer offset with a String.
        byte[] file = new byte[size];
        for (int i = 0; i < offsetsAndTexts.length; i += 2) {
            // Cyrillic letters take two UTF-8 bytes each, so a field can take more bytes than it
            // has characters.
            byte[] text = ((String) offsetsAndTexts[i + 1]).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, file, (Integer) offsetsAndTexts[i], text.length);
        }
        return file;
    }

    private void tap(ActivityController<?> controller) {
        // newIntent delivers the card's tag intent as a fresh tap; idling then runs the UI updates
        // the read posted.
        controller.newIntent(card.tap());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> values(Activity activity, int list) {
        ListAdapter adapter = ((ListView) activity.findViewById(list)).getAdapter();
        List<String> values = new ArrayList<>();
        // A list that never got an adapter yields an empty list rather than a failure.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            values.add(((DataModel) adapter.getItem(i)).getValue());
        }
        return values;
    }

    private static Bitmap photo(Activity activity, int view) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable()).getBitmap();
    }

    private ActivityController<NfcReaderV2Activity> reader(String line1, String line2) {
        Intent intent = new Intent(app, NfcReaderV2Activity.class).putExtra("bac", new BACInfo(line1, line2));
        return Robolectric.buildActivity(NfcReaderV2Activity.class, intent).setup();
    }

    @Test
    public void bacReadListsTheHolderAndPhotoOnceAndLogsNoCardData() {
        ActivityController<NfcReaderV2Activity> controller =
                reader("IDKGZID1234567<<<<<<<<<<<<<<<<", "9003152M2812313KGZ<<<<<<<<<<<8");
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stdout is captured across both reads, so the test can later check that no card bytes
        // were printed; autoflush makes every print reach log.
        System.setOut(new PrintStream(log, true));
        try {
            tap(controller);
            tap(controller); // a second read of the card
        } finally {
            System.setOut(console);
        }
        NfcReaderV2Activity activity = controller.get();
        // Ten rows after two reads, so a second read must replace the list, not append to it.
        // Filler in the given names becomes a space, and the nationality shows as a name with its
        // code.
        assertEquals(Arrays.asList("ASANOV", "AIBEK UULU", "MALE", "Kyrgyzstan(KGZ)", "15.03.1990", "31.12.2028",
                "ID1234567", "21503199000123", ADDRESS, "Состоит в браке"), values(activity, R.id.lv_nfc_list));
        assertEquals(60, photo(activity, R.id.img_nfcv2_person).getWidth());
        assertEquals(80, photo(activity, R.id.img_nfcv2_person).getHeight());
        // Joins the address as signed decimal bytes with trailing spaces, the form a byte-by-byte
        // print would take.
        StringBuilder addressBytes = new StringBuilder();
        for (byte b : ADDRESS.getBytes(StandardCharsets.UTF_8)) {
            addressBytes.append(b).append(' ');
        }
        assertFalse(log.toString().contains(addressBytes));
    }

    @Test
    public void bacWithValuesOfAnotherCardShowsReaderError() {
        // A different document number gives different BAC keys, so authentication fails.
        ActivityController<NfcReaderV2Activity> controller =
                reader("IDKGZID7654321<<<<<<<<<<<<<<<<", "9003152M2812313KGZ<<<<<<<<<<<8");
        tap(controller);
        assertEquals(app.getString(R.string.error_nfcreader_text) + app.getString(R.string.error_tail1_text),
                ShadowToast.getTextOfLatestToast());
        // A null adapter proves nothing at all was listed from the failed read.
        assertNull(((ListView) controller.get().findViewById(R.id.lv_nfc_list)).getAdapter());
    }

    /**
     * Types the PIN, then presses submit; the activity checks the PIN at submit time and uses it
     * at the next tap.
     */
    private static void enterPin(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.edt_pincodev2)).setText(pin);
        click(activity, R.id.btn_pincodev2_submit);
    }

    @Test
    public void pinMustBeFourDigitsBeforeATap() {
        ActivityController<PinResultV2Activity> controller = Robolectric.buildActivity(PinResultV2Activity.class).setup();
        PinResultV2Activity activity = controller.get();
        // Three digits fail the length check; "12a4" has four characters, so it passes length and
        // reaches the numeric check.
        enterPin(activity, "123");
        assertEquals(app.getString(R.string.error_pincode_length), ShadowToast.getTextOfLatestToast());
        enterPin(activity, "12a4");
        assertEquals(app.getString(R.string.error_pincode_isnumeric), ShadowToast.getTextOfLatestToast());
        // Neither invalid PIN was kept, so a tap asks for a PIN instead of reading.
        tap(controller);
        assertEquals(app.getString(R.string.inform_pin_entry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPinListsTheCardFilesAndPhoto() {
        ActivityController<PinResultV2Activity> controller = Robolectric.buildActivity(PinResultV2Activity.class).setup();
        PinResultV2Activity activity = controller.get();
        enterPin(activity, "1234");
        tap(controller);
        // Thirteen rows: the first file's fields, the gender as a word rather than the file's
        // one-letter code, then the second file's rows.
        assertEquals(Arrays.asList("Асанов", "Айбек", "Талантович", "Мужской", "кыргыз", "15.03.1990", "ID1234567",
                "01.01.2018", "31.12.2028", "г. Бишкек", "21503199000123", ADDRESS, "Состоит в браке"),
                values(activity, R.id.lv_pincode_list));
        assertEquals(60, photo(activity, R.id.img_pincodev2_person).getWidth());
    }

    @Test
    public void wrongPinShowsTriesLeftAndClearsThePin() {
        ActivityController<PinResultV2Activity> controller = Robolectric.buildActivity(PinResultV2Activity.class).setup();
        PinResultV2Activity activity = controller.get();
        enterPin(activity, "4321");
        tap(controller);
        // One wrong PIN leaves 2 tries, shown between the two message parts with single spaces.
        assertEquals(app.getString(R.string.const_pincode) + " 2 " + app.getString(R.string.const_pincode_tail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_pincodev2)).getText().toString());
        assertEquals(Arrays.asList(), values(activity, R.id.lv_pincode_list));
    }

    @Test
    public void tapWhileAPinReadRunsStartsNoSecondRead() {
        // Background work is queued instead of run, so the test decides when the first read's
        // background part runs relative to the second tap.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<PinResultV2Activity> controller = Robolectric.buildActivity(PinResultV2Activity.class).setup();
        enterPin(controller.get(), "1234");
        controller.newIntent(card.tap());
        // Runs the first read's background part; its result is still waiting on the main looper
        // when the second tap arrives.
        background.remove(0).run();
        tap(controller); // the card again, before the first read has shown its result
        // Thirteen rows rather than twenty-six, and an empty queue, show that the second tap
        // started no task while the first read was unfinished.
        assertEquals(13, values(controller.get(), R.id.lv_pincode_list).size());
        assertEquals(0, background.size());
    }

    @Test
    public void pinReadOfACardWithoutFile0112ShowsReaderError() throws Exception {
        card = new IdCard(mrz, face, cif, null, "1234", 3);
        ActivityController<PinResultV2Activity> controller = Robolectric.buildActivity(PinResultV2Activity.class).setup();
        enterPin(controller.get(), "1234");
        tap(controller);
        assertEquals(app.getString(R.string.error_nfcreader_text) + app.getString(R.string.error_tail1_text),
                ShadowToast.getTextOfLatestToast());
        // The read fails partway, yet it lists nothing, not even the first file's rows.
        assertEquals(Arrays.asList(), values(controller.get(), R.id.lv_pincode_list));
    }

    private static PassportApduServiceImpl service(IdCard card) throws Exception {
        // The tap intent carries the Tag, and IsoDep.get on it gives the shadowed connection to
        // this card.
        Tag tag = card.tap().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        PassportApduServiceImpl service = new PassportApduServiceImpl(CardService.getInstance(IsoDep.get(tag)));
        service.open();
        return service;
    }

    @Test
    public void fileReadsTakeTheAskedPartAndFailWithTheCard() throws Exception {
        PassportApduServiceImpl service = service(card);
        // The two-argument read must return at least the whole file, compared over pif's length;
        // the four-argument read must return exactly the 5 bytes from offset 256.
        assertArrayEquals(pif, Arrays.copyOf(service.sendReadBinary(null, 3), pif.length));
        assertArrayEquals(Arrays.copyOfRange(pif, 256, 261), service.sendReadBinary(null, 256, 5, false));

        byte[] pin = "1234".getBytes(StandardCharsets.US_ASCII);
        // no file 0112: the read must not go on in 0111, which the PIN read selected
        PassportApduServiceImpl without0112 = service(new IdCard(mrz, face, cif, null, "1234", 3));
        without0112.sendBinary(null, 5, pin);
        assertThrows(CardServiceException.class, () -> without0112.sendReadBinary(null, 3));
        // files that end before their last chunk: that chunk's read fails
        PassportApduServiceImpl shortFiles =
                service(new IdCard(mrz, face, Arrays.copyOf(cif, 1000), Arrays.copyOf(pif, 300), "1234", 3));
        // Both reads must throw rather than return the shortened data.
        assertThrows(CardServiceException.class, () -> shortFiles.sendBinary(null, 5, pin));
        assertThrows(CardServiceException.class, () -> shortFiles.sendReadBinary(null, 3));
    }
}
