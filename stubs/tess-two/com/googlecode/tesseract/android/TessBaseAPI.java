/*
 * Stand-in for tess-two's TessBaseAPI, whose Tesseract engine is native Android code that cannot
 * load on the JVM. It keeps only the members the app calls and hands each image to Debian's
 * `tesseract` program (package tesseract-ocr) with the data path and language given to init.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TessBaseAPI {

    private String dataPath;
    private String language;
    private File image;

    /**
     * datapath is the folder that holds tessdata/, as in tess-two.
     */
    public boolean init(String datapath, String language) {
        this.dataPath = datapath;
        this.language = language;
        // Only the one file named after the whole language string is checked, so a combined
        // language such as eng+deu gives false here, though tess-two accepts such combinations.
        return new File(datapath, "tessdata/" + language + ".traineddata").exists();
    }

    public void setImage(Bitmap bitmap) {
        try {
            image = File.createTempFile("tess", ".png");
            image.deleteOnExit();
            try (OutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Recognizes the last image in page mode 6 (one block of text), the Tesseract API's default.
     */
    public String getUTF8Text() {
        try {
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout",
                    "--tessdata-dir", new File(dataPath, "tessdata").getPath(),
                    "-l", language, "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(text);
            }
            if (process.waitFor() != 0) {
                return null;
            }
            return text.toString(StandardCharsets.UTF_8.name()).trim();
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
