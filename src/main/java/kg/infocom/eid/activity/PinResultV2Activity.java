/*
 * Reads an ID card over NFC after the user enters a four-digit PIN, then shows the card holder's
 * fields and face photo. A submit click checks the PIN, stores its bytes in pin_value and sets
 * pinEntered. The next IsoDep tag that foreground dispatch delivers to onNewIntent then starts
 * EF11Task. The task sends the PIN, builds PIF and CIF from the card's replies, uses CIF values as
 * the BAC key to read the DG2 photo, and hands a status string to the UI thread. That thread fills
 * the list or shows an error. The task writes cif, pif, person_image and pinEntered, and fillData
 * later reads them on the UI thread.
 */
package kg.infocom.eid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;

import kg.infocom.eid.R;
import kg.infocom.eid.adapter.DataAdapter;
import kg.infocom.eid.model.ByteResponse;
import kg.infocom.eid.model.CIF;
import kg.infocom.eid.model.DataModel;
import kg.infocom.eid.model.PIF;
import kg.infocom.eid.util.Util;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKeySpec;
import org.jmrtd.PassportApduServiceImpl;
import org.jmrtd.PassportService;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class PinResultV2Activity extends Activity {

    static {
        // Registers the SpongyCastle provider once, when the class loads, so its algorithms can be
        // found through the JCA.
        Security.addProvider(new BouncyCastleProvider());
    }
    @BindDrawable(R.drawable.empty_image)
    Drawable graphic;
    @BindString(R.string.error_nfc_text)
    String nfcactivate;
    @BindString(R.string.error_nfcreader_text)
    String nfcreader;
    @BindString(R.string.error_tail1_text)
    String tail;
    @BindString(R.string.error_pincode_length)
    String error_pincode_length;
    @BindString(R.string.error_pincode_isnumeric)
    String error_pincode_isnumeric;
    @BindView(R.id.btn_pincodev2_submit)
    ImageButton btn_pincodev2_submit;
    @BindView(R.id.img_pincodev2_person)
    ImageView img_pincodev2_person;
    @BindView(R.id.edt_pincodev2)
    EditText edt_pincodev2;
    @BindView(R.id.lv_pincode_list)
    ListView lv_pincode_list;
    @BindString(R.string.txt_pincode_name_cyr_desc)
    String txt_pincode_name_cyr_desc;
    @BindString(R.string.txt_pincode_patronymic_cyr_desc)
    String txt_pincode_patronymic_cyr_desc;
    @BindString(R.string.txt_address_desc)
    String txt_address_desc;
    @BindString(R.string.txt_pincode_surname_cyr_desc)
    String txt_pincode_surname_cyr_desc;
    @BindString(R.string.txt_pincode_pin_desc)
    String txt_pincode_pin_desc;
    @BindString(R.string.txt_pincode_gender_desc)
    String txt_pincode_gender_desc;
    @BindString(R.string.txt_pincode_ethno_cyr_desc)
    String txt_pincode_ethno_cyr_desc;
    @BindString(R.string.txt_pincode_birth_date_desc)
    String txt_pincode_birth_date_desc;
    @BindString(R.string.txt_pincode_document_no_desc)
    String txt_pincode_document_no_desc;
    @BindString(R.string.txt_pincode_issue_date_desc)
    String txt_pincode_issue_date_desc;
    @BindString(R.string.txt_pincode_expire_date_desc)
    String txt_pincode_expire_date_desc;
    @BindString(R.string.txt_pincode_birth_place_desc)
    String txt_pincode_birth_place_desc;
    @BindString(R.string.txt_martial_desc)
    String txt_martial_desc;
    /**
     * Rebuilt after each successful read, because the list is cleared and the adapter dropped on
     * every submit.
     */
    DataAdapter dataAdapter;
    ProgressDialog dialog;
    private CIF cif = null;
    private PIF pif = null;
    private String pincode = "";
    /**
     * Gates onNewIntent: a card tap starts a read only while this is true.
     */
    private boolean pinEntered = false;
    /**
     * The four UTF-8 bytes of the entered digits, sent to the card as the PIN.
     */
    byte[] pin_value;
    /**
     * Only the submit click clears this, and fillData appends to it, so each success needs a fresh
     * submit to avoid duplicate rows.
     */
    ArrayList<DataModel> dataModel = new ArrayList<DataModel>();
    /**
     * Set by the background read and never cleared, so it can still hold an earlier card's photo
     * until a new read sets it.
     */
    private Bitmap person_image;

    /**
     * Runs only on a const_success result, which the background read returns only when cif and pif
     * were both built and the photo step threw nothing.
     */
    private void fillData() {
        dataModel.add(new DataModel(txt_pincode_surname_cyr_desc, cif.getKGZNAMEs()));
        dataModel.add(new DataModel(txt_pincode_name_cyr_desc, cif.getKGZNAMEg()));
        dataModel.add(new DataModel(txt_pincode_patronymic_cyr_desc, cif.getNAMEp()));
        dataModel.add(new DataModel(txt_pincode_gender_desc, cif.getSEX()));
        dataModel.add(new DataModel(txt_pincode_ethno_cyr_desc, cif.getETHNO()));
        dataModel.add(new DataModel(txt_pincode_birth_date_desc, cif.getDATEb()));
        dataModel.add(new DataModel(txt_pincode_document_no_desc, cif.getCSNenid()));
        dataModel.add(new DataModel(txt_pincode_issue_date_desc, cif.getDATEi()));
        dataModel.add(new DataModel(txt_pincode_expire_date_desc, cif.getDATEe()));
        dataModel.add(new DataModel(txt_pincode_birth_place_desc, cif.getPLACEb()));
        dataModel.add(new DataModel(txt_pincode_pin_desc, cif.getPIN()));
        dataModel.add(new DataModel(txt_address_desc, pif.getADDR()));
        dataModel.add(new DataModel(txt_martial_desc, pif.getSTAT()));

        img_pincodev2_person.setImageBitmap(person_image);
    }

    /**
     * Runs one card session: UI setup in onPreExecute, all card I/O in doInBackground, and the
     * result display in onPostExecute.
     */
    class EF11Task extends AsyncTask<IsoDep, String, String> {
        /**
         * Kept as a field so onPostExecute can read SW2 of the PIN reply after a rejected PIN.
         */
        ByteResponse byteResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears data from an earlier tap so a failed read cannot show the previous card's
            // fields. The read takes the PIN, so a tap while it runs starts no second read.
            cif = null;
            pif = null;
            pinEntered = false;
            dialog.setMessage(getResources().getString(R.string.inform_dialog));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            System.out.println("SW result:"+result.equals(getResources().getString(R.string.const_pincode_error)));
            if (result.equals(getResources().getString(R.string.const_pincode_error))) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PinResultV2Activity.this);
                // For example, an SW2 of 0xC3 gives the hex string "c3", and substring(1) shows
                // "3" in the message.
                int wrong_pincode = byteResponse.getSw2();
                String error=getResources().getString(R.string.const_pincode)+" "+Integer.toHexString(wrong_pincode).substring(1)+" "+getResources().getString(R.string.const_pincode_tail);
                dlgAlert.setTitle(getResources().getString(R.string.inform_title_dialog))
                        .setMessage(error)
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                d.cancel();
                            }
                        })
                        .show();
                // A rejected PIN clears pinEntered, so the user must submit a new PIN before the
                // next tap is read.
                pinEntered = false;
                edt_pincodev2.setText("");
            } else {
                if (result.equals(getResources().getString(R.string.const_error))) {
                    // A reader error leaves the stored PIN in place, so tapping the card again
                    // retries without retyping.
                    pinEntered = true;
                    Toast toast = Toast.makeText(getApplicationContext(),
                            nfcreader + tail,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                if (result.equals(getResources().getString(R.string.const_success))) {
                    // After a reader error pinEntered is set again, so the card can be tapped again
                    // without retyping; a successful read requires a new PIN.
                    pinEntered=false;
                    fillData();
                    dataAdapter = new DataAdapter(getApplicationContext(), dataModel);
                    lv_pincode_list.setAdapter(dataAdapter);
                    edt_pincodev2.setText("");
                }
            }
        }

        @Override
        protected String doInBackground(IsoDep... params) {
            InputStream dg2In = null;
            PassportService ps = null;
            // Starts as success, and any failing step below overwrites it with const_error, so
            // success means no step failed.
            String mesg = getResources().getString(R.string.const_success);
            try {
                IsoDep nfc = params[0];
                // Both services wrap the same CardService, so they share one connection to the tag
                // and are opened in turn before the applet is selected.
                CardService cs = CardService.getInstance(nfc);
                ps = new PassportService(cs);

                PassportApduServiceImpl service = new PassportApduServiceImpl(cs);
                ps.open();
                service.open();
                ps.sendSelectApplet(false);

                try {
                    // The PIN reply carries both the status words checked below and the data that
                    // CIF is built from.
                    byteResponse = service.sendBinary(null, 5, pin_value);
                    byte[] data = service.sendReadBinary(null, 3);
                    // pif is assigned before the status check, but after a rejected PIN
                    // onPostExecute shows nothing from it.
                    pif = new PIF(data);
                    // Only a 90 00 status counts as an accepted PIN and lets cif be built.
                    if (byteResponse.getSw1() != 0x90 || byteResponse.getSw2() != 0) {
                        return getResources().getString(R.string.const_pincode_error);
                    }
                    // Reached only with status 90 00; a failure while parsing here still leaves
                    // cif null.
                    cif = new CIF(byteResponse.getData());
                } catch (Exception e) {
                    // a failed read leaves cif unset, skips the photo and reports const_error
                    mesg = getResources().getString(R.string.const_error);
                }

                try {
                    // cif is null after a rejected PIN or a failed first block, so the photo read
                    // runs only after an accepted PIN.
                    if (cif != null) {

                        // The BAC key takes the document number and dates from the card's own CIF
                        // data. The dates are passed with the patterns "dd.mm.yyyy" and "yymmdd".
                        BACKeySpec bacKey = new BACKeySpec() {

                            @Override
                            public String getDocumentNumber() {
                                return cif.getCSNenid();
                            }

                            @Override
                            public String getDateOfBirth() {
                                return Util.formateDate(cif.getDATEb(), "dd.mm.yyyy", "yymmdd");
                            }

                            @Override
                            public String getDateOfExpiry() {
                                return Util.formateDate(cif.getDATEe(), "dd.mm.yyyy", "yymmdd");
                            }
                        };

                        ps.doBAC(bacKey);
                        dg2In = ps.getInputStream(PassportService.EF_DG2);
                        DG2File edg2File = (DG2File) LDSFileUtil.getLDSFile(PassportService.EF_DG2, dg2In);
                        // Only the first face and its first image are used; an empty list throws
                        // into the catch below and the result becomes const_error.
                        FaceInfo faceInfo = edg2File.getFaceInfos().get(0);
                        FaceImageInfo imageInfo = faceInfo.getFaceImageInfos().get(0);

                        // readFully fills exactly imageLength bytes and throws if the stream ends
                        // sooner, which is also reported as const_error.
                        int imageLength = imageInfo.getImageLength();
                        String mimeType = imageInfo.getMimeType();
                        InputStream in = imageInfo.getImageInputStream();
                        DataInputStream dataIn = new DataInputStream(in);
                        byte[] buffer = new byte[imageLength];
                        dataIn.readFully(buffer);

                        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
                        person_image = Util.read(inputStream, imageLength, mimeType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mesg = getResources().getString(R.string.const_error);
                }

                // dg2In is set only if BAC and the DG2 open got that far; a close failure also
                // turns the result into const_error.
                if (dg2In != null) {
                    try {
                        dg2In.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mesg = getResources().getString(R.string.const_error);
                    }
                }
            } catch (CardServiceException e) {
                e.printStackTrace();
                mesg = getResources().getString(R.string.const_error);
            } finally {
                // ps can still be null if the card service could not be created; the catch absorbs
                // the failed close as well.
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mesg;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_result_v2);
        ButterKnife.bind(this);
        // One dialog is made per activity and reused by every task run.
        dialog = new ProgressDialog(PinResultV2Activity.this);
        pinEntered=false;
    }

    @OnClick(R.id.btn_pincodev2_submit)
    public void btn_pincodev2_submit_click() {
        // The old rows and photo are cleared, and the placeholder is shown, before the new PIN is
        // even validated.
        dataModel.clear();
        lv_pincode_list.setAdapter(null);
        img_pincodev2_person.setImageBitmap(drawableToBitmap(graphic));
        try {
            // getCurrentFocus can return null when no view has focus; that exception is ignored
            // and the keyboard stays as it is.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
        pincode = edt_pincodev2.getText().toString().trim();
        // Input with any length other than four, or that isNumeric rejects, keeps pinEntered as it
        // was.
        if (pincode.length() == 4) {
            if (Util.isNumeric(pincode)) {
                // The encoder's backing array can be larger than the encoded bytes, so only the
                // first four are taken. For example, "1234" gives 0x31 0x32 0x33 0x34.
                pin_value = getFirstFourBytes(Charset.forName("UTF-8").encode(CharBuffer.wrap((pincode.toCharArray()))).array());
                pinEntered = true;
                Toast toast = Toast.makeText(PinResultV2Activity.this, getResources().getString(R.string.inform_nfc_reader), Toast.LENGTH_SHORT);
                toast.show();
            }else{
                Toast toast = Toast.makeText(PinResultV2Activity.this, error_pincode_isnumeric, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(PinResultV2Activity.this, error_pincode_length, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Expects at least four bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private byte[] getFirstFourBytes(byte[] pincode){
        return new byte[]{pincode[0],pincode[1],pincode[2],pincode[3]};
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly, with nothing drawn.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain colours, are drawn onto a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the full canvas so the drawable fills the bitmap instead of drawing at
        // its old bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP with foreground dispatch sends tag intents to onNewIntent of this running
        // instance instead of starting a new one.
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only tags that report the IsoDep technology are dispatched here while the activity is in
        // front.
        String[][] filter = new String[][] { new String[] { getResources().getString(R.string.const_iso_dep) } };
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, filter);
    }


    @Override
    protected void onPause(){
        super.onPause();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Dispatch must be turned off before the activity leaves the foreground, so it is paired
        // with the enable in onResume.
        nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getExtras().getParcelable(NfcAdapter.EXTRA_TAG);
            // A tag without IsoDep is ignored without any message.
            if(!Arrays.asList(tag.getTechList()).contains(getResources().getString(R.string.const_iso_dep))) {

            }else {
                IsoDep iso = IsoDep.get(tag);
                try {
                    // Without a validated PIN the tap only prompts for PIN entry; no card I/O
                    // happens.
                    if(pinEntered) {
                        new EF11Task().execute(iso);
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.inform_pin_entry), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Shows the reader error if starting the task throws.
                    Toast.makeText(getApplicationContext(), nfcreader+tail, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
