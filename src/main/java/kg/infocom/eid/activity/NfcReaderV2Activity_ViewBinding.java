/*
 * Assigns the activity's annotated fields. Each view is found by id in a source view and checked
 * against its expected type, and each string is read from that view's context resources. The
 * one-argument constructor uses the window's decor view as the source. unbind clears the view
 * fields and the target reference, so a second call throws.
 */
package kg.infocom.eid.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kg.infocom.eid.R;

public class NfcReaderV2Activity_ViewBinding implements Unbinder {
  private NfcReaderV2Activity target;

  @UiThread
  public NfcReaderV2Activity_ViewBinding(NfcReaderV2Activity target) {
    // The decor view is the window's root, so every view in the content layout can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NfcReaderV2Activity_ViewBinding(NfcReaderV2Activity target, View source) {
    this.target = target;

    // Required lookup: the quoted field description names the field in the error raised when the
    // id is absent or the type differs.
    target.lv_main = Utils.findRequiredViewAsType(source, R.id.lv_nfc_list, "field 'lv_main'", ListView.class);
    target.img_nfcv2_person = Utils.findRequiredViewAsType(source, R.id.img_nfcv2_person, "field 'img_nfcv2_person'", ImageView.class);
    target.txt_doc = Utils.findRequiredViewAsType(source, R.id.txt_v2_doc, "field 'txt_doc'", TextView.class);
    target.txt_dob = Utils.findRequiredViewAsType(source, R.id.txt_v2_dob, "field 'txt_dob'", TextView.class);
    target.txt_doe = Utils.findRequiredViewAsType(source, R.id.txt_v2_doe, "field 'txt_doe'", TextView.class);
    // Strings are read once at bind time; later resource changes are not picked up by these
    // fields.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.txt_nfc_surname_cyr_desc = res.getString(R.string.txt_nfc_surname_cyr_desc);
    target.txt_nfc_name_cyr_desc = res.getString(R.string.txt_nfc_name_cyr_desc);
    target.txt_nfc_ethno_cyr_desc = res.getString(R.string.txt_nfc_ethno_cyr_desc);
    target.txt_nfc_expire_date_desc = res.getString(R.string.txt_nfc_expire_date_desc);
    target.txt_nfc_birth_date_desc = res.getString(R.string.txt_nfc_birth_date_desc);
    target.txt_nfc_document_no_desc = res.getString(R.string.txt_nfc_document_no_desc);
    target.txt_nfc_gender_desc = res.getString(R.string.txt_nfc_gender_desc);
    target.txt_nfc_pin_desc = res.getString(R.string.txt_nfc_pin_desc);
    target.txt_address_desc = res.getString(R.string.txt_address_desc);
    target.txt_martial_desc = res.getString(R.string.txt_martial_desc);
    target.doc = res.getString(R.string.txt_nfc_doc_desc);
    target.dob = res.getString(R.string.txt_nfc_dob_desc);
    target.doe = res.getString(R.string.txt_nfc_doe_desc);
    target.nfcreader = res.getString(R.string.error_nfcreader_text);
    target.tail = res.getString(R.string.error_tail1_text);
    target.nfcactivate = res.getString(R.string.error_nfc_text);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcReaderV2Activity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any later call.
    this.target = null;

    // Only view fields are nulled; the string fields keep their values on the activity.
    target.lv_main = null;
    target.img_nfcv2_person = null;
    target.txt_doc = null;
    target.txt_dob = null;
    target.txt_doe = null;
  }
}
