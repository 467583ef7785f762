/*
 * Reads an identity document chip over NFC using the document number, birth date and expiry date
 * passed in the launching intent's "bac" extra, then lists the decoded personal fields and shows
 * the face photo. onResume and onPause turn foreground dispatch on and off, so while the screen is
 * visible IsoDep tags arrive in onNewIntent, which starts a ReadTask. The task opens the card and
 * runs BAC with the intent data on a background thread. It reads DG1, DG2 and one more binary
 * block into the shared fields personal and pif, and returns a success or error resource string.
 * onPostExecute compares that string and, on success, fillData builds the rows backing the list
 * adapter.
 */
package kg.infocom.eid.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kg.infocom.eid.R;
import kg.infocom.eid.adapter.DataAdapter;
import kg.infocom.eid.model.BACInfo;
import kg.infocom.eid.model.DataModel;
import kg.infocom.eid.model.PIF;
import kg.infocom.eid.model.PersonalData;
import kg.infocom.eid.util.Util;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKeySpec;
import org.jmrtd.PassportApduServiceImpl;
import org.jmrtd.PassportService;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class NfcReaderV2Activity extends Activity {

    @BindView(R.id.lv_nfc_list)
    ListView lv_main;
    @BindView(R.id.img_nfcv2_person)
    ImageView img_nfcv2_person;
    @BindView(R.id.txt_v2_doc)
    TextView txt_doc;
    @BindView(R.id.txt_v2_dob)
    TextView txt_dob;
    @BindView(R.id.txt_v2_doe)
    TextView txt_doe;


    @BindString(R.string.txt_nfc_surname_cyr_desc)
    String txt_nfc_surname_cyr_desc;
    @BindString(R.string.txt_nfc_name_cyr_desc)
    String txt_nfc_name_cyr_desc;
    @BindString(R.string.txt_nfc_ethno_cyr_desc)
    String txt_nfc_ethno_cyr_desc;
    @BindString(R.string.txt_nfc_expire_date_desc)
    String txt_nfc_expire_date_desc;
    @BindString(R.string.txt_nfc_birth_date_desc)
    String txt_nfc_birth_date_desc;
    @BindString(R.string.txt_nfc_document_no_desc)
    String txt_nfc_document_no_desc;
    @BindString(R.string.txt_nfc_gender_desc)
    String txt_nfc_gender_desc;
    @BindString(R.string.txt_nfc_pin_desc)
    String txt_nfc_pin_desc;
    @BindString(R.string.txt_address_desc)
    String txt_address_desc;
    @BindString(R.string.txt_martial_desc)
    String txt_martial_desc;
    @BindString(R.string.txt_nfc_doc_desc)
    String doc;
    @BindString(R.string.txt_nfc_dob_desc)
    String dob;
    @BindString(R.string.txt_nfc_doe_desc)
    String doe;
    @BindString(R.string.error_nfcreader_text)
    String nfcreader;
    @BindString(R.string.error_tail1_text)
    String tail;
    @BindString(R.string.error_nfc_text)
    String nfcactivate;

    /**
     * Rows shown in lv_main; fillData rebuilds them after each successful read and a new
     * DataAdapter is made over them.
     */
    ArrayList<DataModel> dataModel = new ArrayList<>();
    DataAdapter dataAdapter;
    ProgressDialog dialog;
    /**
     * personal and pif are written by ReadTask on its background thread and read by fillData on
     * the UI thread only from onPostExecute, after the task has finished.
     */
    private PersonalData personal = new PersonalData();
    private BACInfo info;
    private PIF pif;

    static {
        // Registers the SpongyCastle JCE provider once, when the class loads, so it is installed
        // before any ReadTask runs.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_reader_v2);
        dialog = new ProgressDialog(this);
        // Must run before the lines below, since the TextViews and the doc/dob/doe prefixes are
        // null until ButterKnife assigns them.
        ButterKnife.bind(this);
        // The same three values shown here are later returned by the BAC key in ReadTask, so a
        // wrong entry shows up here before a read fails.
        info = (BACInfo) getIntent().getSerializableExtra("bac");
        txt_doc.setText(doc + info.getDocNo());
        txt_dob.setText(dob + info.getBirthdate());
        txt_doe.setText(doe + info.getExpiredate());
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        // Dispatch relaunches this same activity class; SINGLE_TOP makes the running instance
        // receive the tag in onNewIntent instead of a new copy being created.
        Intent intent = new Intent(getApplicationContext(), getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // One filter entry holding the IsoDep technology name from resources, so only tags
        // supporting it are dispatched here.
        String[][] techList = new String[][]{new String[]{getResources().getString(R.string.const_iso_dep)}};
        nfc.enableForegroundDispatch(this, pendingIntent, null, techList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        // Foreground dispatch may only be active while resumed, so it is turned off in the
        // matching callback.
        nfc.disableForegroundDispatch(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getExtras().getParcelable(NfcAdapter.EXTRA_TAG);
            List<String> techList = Arrays.asList(tag.getTechList());
            // Checked again because a tag may be delivered without IsoDep support; such tags are
            // ignored.
            if (techList.contains(getResources().getString(R.string.const_iso_dep))) {
                IsoDep isoDep = IsoDep.get(tag);
                try {
                    // Card errors happen inside doInBackground and come back as its result string,
                    // so this catch sees only exceptions raised while starting the task.
                    new ReadTask().execute(isoDep);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), nfcreader + tail, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void fillData() {
        // Cleared first so a second successful read replaces the rows instead of appending
        // duplicates.
        dataModel.clear();
        dataModel.add(new DataModel(txt_nfc_surname_cyr_desc, personal.getPrimaryIdentifier()));
        dataModel.add(new DataModel(txt_nfc_name_cyr_desc, Util.trimSymbols(personal.getSecondaryIdentifier())));
        dataModel.add(new DataModel(txt_nfc_gender_desc, personal.getGender()));
        // Shown as nationality name followed by its alpha-3 code in parentheses.
        dataModel.add(new DataModel(txt_nfc_ethno_cyr_desc, personal.getNationality() + "(" + personal.getNationalityAlpha3code() + ")"));
        // The patterns ask Util.formateDate to turn the six-digit yyMMdd value from the MRZ into
        // dd.MM.yyyy, so a value like 850321 is shown as day, month, then four-digit year.
        dataModel.add(new DataModel(txt_nfc_birth_date_desc, Util.formateDate(personal.getDateOfBirth(), "yyMMdd", "dd.MM.yyyy")));
        dataModel.add(new DataModel(txt_nfc_expire_date_desc, Util.formateDate(personal.getDateOfExpire(), "yyMMdd", "dd.MM.yyyy")));
        dataModel.add(new DataModel(txt_nfc_document_no_desc, personal.getDocumentNumber()));
        dataModel.add(new DataModel(txt_nfc_pin_desc, personal.getPersonalNumber()));
        // Address and status come from pif, filled by the extra binary read in doInBackground.
        dataModel.add(new DataModel(txt_address_desc, pif.getADDR()));
        dataModel.add(new DataModel(txt_martial_desc, pif.getSTAT()));
        img_nfcv2_person.setImageBitmap(personal.getEncodedFace());
    }

    /**
     * Takes the IsoDep to read and returns the success or error resource string; onPostExecute
     * decides what to show by comparing against those same strings.
     */
    private class ReadTask extends AsyncTask<IsoDep, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getResources().getString(R.string.inform_dialog));
            dialog.setIndeterminate(true);
            // Modal spinner; touches outside cannot cancel it, so it stays until onPostExecute
            // dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(IsoDep... params) {
            PassportService service = null;
            PassportApduServiceImpl extendedService;
            BACKeySpec bacKey;

            try {
                IsoDep isoDep = params[0];
                // One CardService wraps the IsoDep and both services are built on it, so their
                // commands share the same connection.
                CardService cardService = CardService.getInstance(isoDep);
                service = new PassportService(cardService);
                extendedService = new PassportApduServiceImpl(cardService);
                service.open();
                extendedService.open();
                boolean paceSucceeded = false;
                // Selects the applet with the PACE flag false, so access then relies on the BAC
                // step below.
                service.sendSelectApplet(paceSucceeded);

                // Access keys come from the BAC data passed in the launching intent
                bacKey = new BACKeySpec() {
                    @Override
                    public String getDocumentNumber() {
                        return info.getDocNo();
                    }

                    @Override
                    public String getDateOfBirth() {
                        return info.getBirthdate();
                    }

                    @Override
                    public String getDateOfExpiry() {
                        return info.getExpiredate();
                    }
                };
                InputStream is1 = null;
                InputStream is2 = null;
                try {
                    // BAC must succeed before the data group reads, since those reads depend on
                    // the session it sets up.
                    service.doBAC(bacKey);
                    is1 = service.getInputStream(PassportService.EF_DG1);
                    is2 = service.getInputStream(PassportService.EF_DG2);

                    // Extra block read through the extended service and parsed by PIF; if this
                    // throws, the read is reported as an error.
                    byte[] pif_data = extendedService.sendReadBinary(null, 3);
                    pif = new PIF(pif_data);

                    DG1File dg1 = (DG1File) LDSFileUtil.getLDSFile(PassportService.EF_DG1, is1);
                    DG2File dg2 = (DG2File) LDSFileUtil.getLDSFile(PassportService.EF_DG2, is2);
                    // Only the first face record and its first image are used; an empty list
                    // throws and ends in the error result below.
                    FaceInfo faceInfo = dg2.getFaceInfos().get(0);
                    FaceImageInfo faceImageInfo = faceInfo.getFaceImageInfos().get(0);
                    int imageLength = faceImageInfo.getImageLength();
                    DataInputStream dataInputStream = new DataInputStream(faceImageInfo.getImageInputStream());

                    String mimeType = faceImageInfo.getMimeType();

                    // Buffer sized from the declared image length; readFully either fills it
                    // exactly or throws EOFException, which is caught below.
                    byte[] buffer = new byte[imageLength];
                    dataInputStream.readFully(buffer);
                    InputStream inputStream = new ByteArrayInputStream(buffer);
                    Bitmap bitmapImage = Util.read(inputStream, imageLength, mimeType);

                    // personal is updated only after every read and decode has succeeded, so a
                    // failed read leaves its earlier values in place.
                    personal.setMRZInfo(dg1.getMRZInfo());
                    personal.setEncodedFace(bitmapImage);

                } catch (CardServiceException cse) {
                    cse.printStackTrace();
                    return getResources().getString(R.string.const_error);
                } catch (Exception e) {
                    e.printStackTrace();
                    return getResources().getString(R.string.const_error);
                } finally {
                    try {
                        if (is1 != null) is1.close();
                        if (is2 != null) is2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A return inside finally replaces the try's outcome, so a failed close
                        // reports an error even when all reads succeeded.
                        return getResources().getString(R.string.const_error);
                    }
                }
            } catch (CardServiceException cse) {
                cse.printStackTrace();
                return getResources().getString(R.string.const_error);
            } finally {
                try {
                    // Closed on every path, including the early error returns above.
                    service.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no earlier return fired.
            return getResources().getString(R.string.const_success);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // A result matching neither resource string shows nothing.
            if (result.equals(getResources().getString(R.string.const_error))) {
                Toast.makeText(getApplicationContext(), nfcreader + tail, Toast.LENGTH_LONG).show();
            }
            if (result.equals(getResources().getString(R.string.const_success))) {
                fillData();
                dataAdapter = new DataAdapter(getApplicationContext(), dataModel);
                // A fresh adapter over the rebuilt list is set on the UI thread, where list
                // updates must happen.
                lv_main.setAdapter(dataAdapter);
            }
        }
    }
}
