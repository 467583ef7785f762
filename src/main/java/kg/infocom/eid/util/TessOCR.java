/*
 * Wraps one Tesseract engine, initialised once in the constructor with MainActivity's data path
 * and language. Each getOCRResult call replaces the current image and returns the text recognised
 * in it.
 */
package kg.infocom.eid.util;

import android.graphics.Bitmap;

import com.googlecode.tesseract.android.TessBaseAPI;

import kg.infocom.eid.activity.MainActivity;

/**
 * Tesseract with the OCR data that MainActivity.init() puts under DATA_PATH/tessdata.
 */
public class TessOCR {

    private final TessBaseAPI mTess;

    public TessOCR() {
        mTess = new TessBaseAPI();
        mTess.init(MainActivity.DATA_PATH, MainActivity.lang);
    }

    public String getOCRResult(Bitmap bitmap) {
        mTess.setImage(bitmap);
        return mTess.getUTF8Text();
    }
}
