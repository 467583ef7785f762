/*
 * Asks the user to turn on NFC. A tap on the button first checks whether the device has NFC
 * hardware. With hardware but NFC off, it opens the system NFC settings. With no hardware, it
 * shows a dialog that can't be dismissed by back or an outside touch, and whose OK button only
 * closes it. ButterKnife injects the button and the dialog message in onCreate.
 */
package kg.infocom.eid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kg.infocom.eid.R;
import kg.infocom.eid.util.Util;

public class EnableNfcActivity extends Activity {
    
    @BindView(R.id.btn_enable_nfc)              Button btn_enable_nfc;
    /**
     * Message for the no-hardware dialog, read from string resources when the activity is bound.
     */
    @BindString(R.string.const_check_nfc)       String const_check_nfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_nfc);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_enable_nfc)
    public void btn_enable_nfc_click(){
        Context appContext = getApplicationContext();
        // The hardware check comes before Util.checkNFC, so the settings screen opens only on
        // devices with NFC. If NFC is already on, the tap does nothing.
        if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
            if (!Util.checkNFC(appContext)){
                Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
            }
        }else { // device has no NFC hardware
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.inform_title_dialog))
                    .setMessage(const_check_nfc)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        }
    }
}
