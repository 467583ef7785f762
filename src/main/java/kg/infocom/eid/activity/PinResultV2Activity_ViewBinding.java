/*
 * Attaches a PinResultV2Activity to its layout: it looks up a list, a text field, an image button
 * and an image under a root view, and stores them in the activity's fields. It also fills the
 * activity's drawable and string fields from resources. A tap on the submit button is routed to
 * btn_pincodev2_submit_click. unbind() later clears the view fields and the click listener, so the
 * activity stops holding on to the view tree.
 */
package kg.infocom.eid.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kg.infocom.eid.R;

public class PinResultV2Activity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind(); null after unbind() is how a second unbind()
   * call is detected.
   */
  private PinResultV2Activity target;

  /**
   * Holds the submit button view so that unbind() can remove the click listener it was given.
   */
  private View view2131558503;

  /**
   * Uses the window's decor view as the lookup root, so every bound id is searched across the
   * activity's whole window.
   */
  @UiThread
  public PinResultV2Activity_ViewBinding(PinResultV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The views are searched under source, and strings and the drawable come from source's context.
   * A required id that is absent, or a view of the wrong class, makes the Utils helpers throw, so
   * the layout must contain all four ids.
   */
  @UiThread
  public PinResultV2Activity_ViewBinding(final PinResultV2Activity target, View source) {
    this.target = target;

    View view;
    target.lv_pincode_list = Utils.findRequiredViewAsType(source, R.id.lv_pincode_list, "field 'lv_pincode_list'", ListView.class);
    target.edt_pincodev2 = Utils.findRequiredViewAsType(source, R.id.edt_pincodev2, "field 'edt_pincodev2'", EditText.class);
    // The button is looked up once as a plain View so the same object can be both cast into the
    // field and given the click listener.
    view = Utils.findRequiredView(source, R.id.btn_pincodev2_submit, "field 'btn_pincodev2_submit' and method 'btn_pincodev2_submit_click'");
    target.btn_pincodev2_submit = Utils.castView(view, R.id.btn_pincodev2_submit, "field 'btn_pincodev2_submit'", ImageButton.class);
    view2131558503 = view;
    // DebouncingOnClickListener filters out repeated taps that arrive close together, so a quick
    // double tap calls the submit handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_pincodev2_submit_click();
      }
    });
    target.img_pincodev2_person = Utils.findRequiredViewAsType(source, R.id.img_pincodev2_person, "field 'img_pincodev2_person'", ImageView.class);

    // Resource values are read once at bind time, so they match the configuration in effect when
    // the activity was bound.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.graphic = ContextCompat.getDrawable(context, R.drawable.empty_image);
    target.txt_pincode_surname_cyr_desc = res.getString(R.string.txt_pincode_surname_cyr_desc);
    target.txt_pincode_name_cyr_desc = res.getString(R.string.txt_pincode_name_cyr_desc);
    target.txt_pincode_patronymic_cyr_desc = res.getString(R.string.txt_pincode_patronymic_cyr_desc);
    target.txt_pincode_ethno_cyr_desc = res.getString(R.string.txt_pincode_ethno_cyr_desc);
    target.txt_pincode_pin_desc = res.getString(R.string.txt_pincode_pin_desc);
    target.txt_pincode_issue_date_desc = res.getString(R.string.txt_pincode_issue_date_desc);
    target.txt_pincode_expire_date_desc = res.getString(R.string.txt_pincode_expire_date_desc);
    target.txt_pincode_birth_date_desc = res.getString(R.string.txt_pincode_birth_date_desc);
    target.txt_pincode_document_no_desc = res.getString(R.string.txt_pincode_document_no_desc);
    target.txt_pincode_gender_desc = res.getString(R.string.txt_pincode_gender_desc);
    target.txt_address_desc = res.getString(R.string.txt_address_desc);
    target.txt_martial_desc = res.getString(R.string.txt_martial_desc);
    target.txt_pincode_birth_place_desc = res.getString(R.string.txt_pincode_birth_place_desc);
    target.error_pincode_length = res.getString(R.string.error_pincode_length);
    target.error_pincode_isnumeric = res.getString(R.string.error_pincode_isnumeric);
    target.nfcreader = res.getString(R.string.error_nfcreader_text);
    target.tail = res.getString(R.string.error_tail1_text);
    target.nfcactivate = res.getString(R.string.error_nfc_text);
  }

  /**
   * Throws on a second call. Only the four view fields are nulled; the drawable and string fields
   * keep their values.
   */
  @Override
  @CallSuper
  public void unbind() {
    PinResultV2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_pincode_list = null;
    target.edt_pincodev2 = null;
    target.btn_pincodev2_submit = null;
    target.img_pincodev2_person = null;

    // Removing the listener drops the anonymous listener's reference to the activity before the
    // stored view is released.
    view2131558503.setOnClickListener(null);
    view2131558503 = null;
  }
}
