/*
 * Main screen with camera, info and PIN buttons. The camera path checks NFC and asks for storage
 * and camera permissions. It then copies the OCR trained data from assets to external storage and
 * launches a camera capture into a cache file. The returned photo is decoded at reduced size and
 * handed to AnalyzeTask, which runs OCR off the UI thread and builds a BACInfo from two text
 * lines. If the dates and lengths check out, it opens NfcReaderV2Activity with that BACInfo. The
 * fields mTessOCR, bitmap and bacInfo are shared between init, onActivityResult and the task.
 */
package kg.infocom.eid.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.system.ErrnoException;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kg.infocom.eid.R;
import kg.infocom.eid.model.BACInfo;
import kg.infocom.eid.util.RequestPermissionsTool;
import kg.infocom.eid.util.RequestPermissionsToolImpl;
import kg.infocom.eid.util.TessOCR;
import kg.infocom.eid.util.Util;

public class MainActivity extends Activity{

    @BindView(R.id.btn_main_camera2)                      ImageView btn_main_camera;
    @BindView(R.id.btn_main_info2)                        ImageView btn_main_info;
    @BindView(R.id.btn_main_pin)                          ImageView btn_main_pin;
    @BindString(R.string.error_recognizemain_text)        String recognize_main;
    @BindString(R.string.error_recognizebirthdate_text)   String recognize_birthdate;
    @BindString(R.string.error_recognizeexpiredate_text)  String recognize_expiredate;
    @BindString(R.string.error_tail1_text)                String tail;

    /**
     * Request codes that tell the two permission results apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private static final int REQUEST_CAMERA = 102;

    /**
     * Root folder for OCR data; init places the trained data at DATA_PATH + "tessdata/" + lang +
     * ".traineddata".
     */
    public static final String DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/DemoOCR/";
    /**
     * Picks the trained-data file name: "eng" gives tessdata/eng.traineddata.
     */
    public static final String lang = "eng";

    /**
     * Created by init, which onClickCameraMain calls before every capture, so analysis always has
     * an instance.
     */
    private TessOCR mTessOCR;
    private ProgressDialog dialog;
    /**
     * Set in onActivityResult and read by AnalyzeTask directly from this field.
     */
    private Bitmap bitmap;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute.
     */
    private BACInfo bacInfo;
    /**
     * Replaced with a new RequestPermissionsToolImpl on each call to the private
     * requestPermissions.
     */
    private RequestPermissionsTool requestTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        dialog = new ProgressDialog(this);
        // init writes to external storage, so it runs only once write permission is held;
        // otherwise it is deferred to onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        } else init();
    }

    @Override
    public void onBackPressed() {
        System.out.println("Back+++++++++++++++++++++++");
        finish();
        // Ends the whole process after finishing, not only this activity.
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    init();

                } else {
                    // A true rationale flag means the user denied the request without blocking
                    // future prompts, which picks the first message over the second.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.inform_title_permission))
                                .setMessage(getResources().getString(R.string.inform_write_external_storage_success))
                                .show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.inform_title_permission))
                                .setMessage(getResources().getString(R.string.inform_write_external_storage_fail))
                                .show();
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After camera permission is granted, camera and read-storage permissions go
                    // through RequestPermissionsTool, and then the capture starts with request
                    // code 200.
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE});
                    startActivityForResult(getPickImageChooserIntent(), 200);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.inform_title_permission))
                                .setMessage(getResources().getString(R.string.inform_camera_success))
                                .show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.inform_title_permission))
                                .setMessage(getResources().getString(R.string.inform_camera_fail))
                                .show();

                    }
                }
                break;
        }
    }

    private void init(){
        // The loop stops at the first mkdirs failure, so tessdata/ isn't attempted if DATA_PATH
        // can't be created.
        String[] paths = new String[] { DATA_PATH, DATA_PATH + "tessdata/" };
        for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    break;
                }
            }
        }

        // The asset is copied only when the file is missing, so later init calls reuse the
        // existing copy.
        File trainedData = new File(DATA_PATH + "tessdata/" + lang + ".traineddata");
        if (!trainedData.exists()) {
            AssetManager assetManager = getAssets();
            try (InputStream in = assetManager.open("eng.traineddata");
                 OutputStream out = new FileOutputStream(trainedData)) {

                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A partial copy is removed, so the next init() copies the asset again.
                trainedData.delete();
            }
        }
        // A new TessOCR is created on every init, replacing the previous one.
        mTessOCR = new TessOCR();
    }


    @OnClick(R.id.btn_main_camera2)
    public void onClickCameraMain(){
        // NFC must be on before scanning, because the result leads to NfcReaderV2Activity.
        if(!Util.checkNFC(getApplicationContext()))
        {
            Intent intent = new Intent(getApplicationContext(), EnableNfcActivity.class);
            startActivity(intent);
        }else{
            // When write permission is granted through this request, the callback only runs init
            // and doesn't start the camera, so the user has to tap again.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {

                // Running init here recreates the trained data if it was removed since the last
                // run.
                init();

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // When the user grants this, the REQUEST_CAMERA branch of
                    // onRequestPermissionsResult starts the capture.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA);

                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE});
                    startActivityForResult(getPickImageChooserIntent(), 200);
                    }
                }
            }
        }

    @OnClick(R.id.btn_main_info2)
    public void onClickAboutMain(){
        Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_main_pin)
    public void onClickPinMain(){
        // Checks run in this order: NFC, then flight mode, then the PIN screen. For example, with
        // NFC on and flight mode off, EnableFlightModeActivity opens.
        if(!Util.checkNFC(getApplicationContext()))
        {
            Intent intent = new Intent(getApplicationContext(), EnableNfcActivity.class);
            startActivity(intent);
        }else if (!Util.isFlightModeEnabled(this.getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), EnableFlightModeActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getApplicationContext(), PinResultV2Activity.class);
            startActivity(intent);
        }

        }

    /**
     * Any RESULT_OK is handled regardless of requestCode. OCR runs only on API 23 or above, with
     * read permission granted and the URI present and readable. Otherwise nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A result without a data URI resolves to the fixed cache file that the capture intent
            // wrote to.
            Uri imageUri = getPickImageResultUri(data);
            // For API >= 23 we need to check specifically that we have permissions to read external storage,
            // but we don't know if we need to for the URI so the simplest is to try open the stream and see if we get error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED &&
                    imageUri != null && !isUriRequiresPermissions(imageUri)) {
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height: a 4000x3000 photo becomes
                // 1000x750, or 1/16 of the pixels.
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);

                try{
                    AnalyzeTask analyzeTask = new AnalyzeTask();
                    // The catch covers only exceptions raised while starting the task. OCR
                    // failures come back through doInBackground's result string.
                    analyzeTask.execute(bitmap);
                }catch (Exception e){
                    Toast.makeText(this, recognize_main + tail, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Builds a camera-capture intent that asks for landscape orientation and for the photo to be
     * written to the cache file URI.
     */
    public Intent getPickImageChooserIntent() {

        Uri outputFileUri = getCaptureImageOutputUri();

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // outputFileUri is null when there is no external cache directory.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        return captureIntent;
    }

    /**
     * A fixed file name means each capture overwrites the previous one, and getPickImageResultUri
     * can find it again.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Probes by opening and closing a stream. It returns true only when opening throws
     * FileNotFoundException caused by ErrnoException; every other outcome gives false.
     */
    public boolean isUriRequiresPermissions(Uri uri) {
        try {
            ContentResolver resolver = getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * This private overload takes only the array and delegates to RequestPermissionsToolImpl,
     * unlike the Activity version that also takes a request code.
     */
    private void requestPermissions(String[] permissions) {
        requestTool = new RequestPermissionsToolImpl();
        requestTool.requestPermissions(this, permissions);
    }

    // Runs OCR on the captured image and extracts the BAC data
    private class AnalyzeTask extends AsyncTask<Bitmap, String, String> {

        @Override
        protected String doInBackground(Bitmap... params) {

            // Result codes matched in onPostExecute: "error", "birthdateerror", "expiredateerror"
            // and "ok".
            String result = "error";

            try{
                // Reads the outer bitmap field, which is the same object passed to execute.
                String recognizedText = mTessOCR.getOCRResult(bitmap);

                if (recognizedText != null && !recognizedText.equals("")) {
                    // Needs at least two lines; with fewer, indexing throws, the catch swallows
                    // it, and the result stays "error".
                    final String[] recText = recognizedText.trim().split("\n");
                    bacInfo = new BACInfo(recText[0], recText[1]);
                    if (bacInfo != null) {
                        // Birth date is checked before expiry, so text with both dates wrong
                        // reports "birthdateerror".
                        if (!Util.isDate(bacInfo.getBirthdate())) {
                            return "birthdateerror";
                        }

                        System.err.println("TEst2");

                        if (!Util.isDate(bacInfo.getExpiredate())) {
                            return "expiredateerror";
                        }
                    }

                    // Reached only with non-empty text whose two dates both pass Util.isDate.
                    result = "ok";
                }

            }catch (Exception e){
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("AsyncPassportCreate", "Start");

            dialog.setMessage("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f. \u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435...");
            dialog.setIndeterminate(true);
            // The indeterminate dialog can't be dismissed by touching outside; onPostExecute
            // closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final String result) {

            // Dismissed before branching, so every result closes the dialog.
            dialog.dismiss();

            if(result.equals("error")){
                    Toast.makeText(getApplicationContext(), recognize_main + tail, Toast.LENGTH_LONG).show();

                }else if(result.equals("birthdateerror")) {
                    Toast.makeText(getApplicationContext(), recognize_birthdate + tail, Toast.LENGTH_LONG).show();

                }else if(result.equals("expiredateerror")) {
                    Toast.makeText(getApplicationContext(), recognize_expiredate + tail, Toast.LENGTH_LONG).show();

                }else if(result.equals("ok")){

                    // Length checks after "ok": both dates must exceed 5 characters and the
                    // document number must exceed 8. For example, a 6-character date passes and a
                    // 5-character one fails. Any failure shows the generic message.
                    if (bacInfo.getExpiredate().length() <= 5) {
                        Toast.makeText(getApplicationContext(), recognize_main + tail, Toast.LENGTH_LONG).show();
                    }else if (bacInfo.getBirthdate().length() <= 5) {
                        Toast.makeText(getApplicationContext(), recognize_main + tail, Toast.LENGTH_LONG).show();
                    } else if (bacInfo.getDocNo().length() <= 8) {
                        Toast.makeText(getApplicationContext(), recognize_main + tail, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NfcReaderV2Activity.class);
                        // putExtra with an object means BACInfo must be Parcelable or
                        // Serializable.
                        intent.putExtra("bac", bacInfo);
                        startActivity(intent);
                    }

            }

            
        }
    }
}
