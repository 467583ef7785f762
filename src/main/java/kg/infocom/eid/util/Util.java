/*
 * Stateless static helpers. The NFC and airplane-mode checks read system state on every call.
 * isDate and isNumeric validate MRZ fields, trimSymbols and formateDate turn raw MRZ text into
 * display text, and read decodes an image stream.
 */
package kg.infocom.eid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Device checks and the text, date and image helpers shared by the screens.
 */
public class Util {

    /**
     * True only when the device has an NFC adapter and it is switched on.
     */
    public static boolean checkNFC(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isFlightModeEnabled(Context context) {
        // The setting holds 1 while airplane mode is on; the default of 0 treats a missing setting
        // as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True when the text is a real calendar day in the MRZ form yyMMdd.
     */
    public static boolean isDate(String date) {
        // The length and digit checks run first, so null, five- or seven-character text, and text
        // with a sign such as '-' all fail before any parsing.
        if (date == null || date.length() != 6 || !isNumeric(date)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
        // Non-lenient parsing rejects month 13 or day 31 of a 30-day month instead of rolling it
        // into the next month or year.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * True when the text is one or more ASCII digits.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * MRZ filler '<' separates name parts: "AIBEK<<ASAN<" becomes "AIBEK ASAN".
     */
    public static String trimSymbols(String str) {
        // A run of '<' of any length becomes one space, and trim removes the space left by
        // trailing filler.
        return str.replaceAll("<+", " ").trim();
    }

    /**
     * Rewrites a date from one SimpleDateFormat pattern to another; text that does not parse is
     * returned as it is.
     */
    public static String formateDate(String date, String fromPattern, String toPattern) {
        try {
            // Locale.US keeps month names and digits independent of the device language. The
            // source parse here stays lenient, unlike the one in isDate.
            return new SimpleDateFormat(toPattern, Locale.US)
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Decodes a face image of the given length; null when the format cannot be decoded.
     */
    public static Bitmap read(InputStream inputStream, int imageLength, String mimeType) {
        return BitmapFactory.decodeStream(inputStream);
    }
}
