/*
 * Binds EnableNfcActivity's button and message string. It finds the button in the source view,
 * attaches a debouncing click listener that calls btn_enable_nfc_click, and reads the string from
 * the source context's resources. unbind clears the button and the listener but leaves the string
 * field set.
 */
package kg.infocom.eid.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kg.infocom.eid.R;

public class EnableNfcActivity_ViewBinding implements Unbinder {
  private EnableNfcActivity target;

  /**
   * Kept so that unbind can remove the click listener it attached.
   */
  private View view2131558493;

  @UiThread
  public EnableNfcActivity_ViewBinding(EnableNfcActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnableNfcActivity_ViewBinding(final EnableNfcActivity target, View source) {
    this.target = target;

    View view;
    target.btn_enable_nfc = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_enable_nfc, "field 'btn_enable_nfc' and method 'btn_enable_nfc_click'"), R.id.btn_enable_nfc, "field 'btn_enable_nfc'", Button.class);
    view2131558493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_enable_nfc_click();
      }
    });
    // The string comes from the resources of the view's context, which is the activity when the
    // one-argument constructor is used.
    Context context = source.getContext();
    target.const_check_nfc = context.getResources().getString(R.string.const_check_nfc);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnableNfcActivity target = this.target;
    // Guards against a second unbind, because the target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_enable_nfc = null;

    view2131558493.setOnClickListener(null);
    view2131558493 = null;
  }
}
