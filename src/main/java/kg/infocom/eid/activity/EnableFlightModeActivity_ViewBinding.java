/*
 * Connects EnableFlightModeActivity's button field and its click handler to the inflated view, and
 * undoes both in unbind. The one-argument constructor searches the activity's decor view. The
 * two-argument one looks up the button, stores it in the target and in a field of its own, and
 * attaches a debouncing listener that calls btn_enable_flight_mode_click.
 */
package kg.infocom.eid.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kg.infocom.eid.R;

public class EnableFlightModeActivity_ViewBinding implements Unbinder {
  private EnableFlightModeActivity target;

  /**
   * Keeps the bound view so that unbind can detach its listener after the target has been cleared.
   */
  private View view2131558491;

  @UiThread
  public EnableFlightModeActivity_ViewBinding(EnableFlightModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnableFlightModeActivity_ViewBinding(final EnableFlightModeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the description text if the id is missing, and castView checks
    // that the view is a Button.
    target.btn_enable_flight_mode = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_enable_flight_mode, "field 'btn_enable_flight_mode' and method 'btn_enable_flight_mode_click'"), R.id.btn_enable_flight_mode, "field 'btn_enable_flight_mode'", Button.class);
    view2131558491 = view;
    // The debouncing wrapper ignores rapid repeat clicks, so one tap opens the settings screen at
    // most once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_enable_flight_mode_click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnableFlightModeActivity target = this.target;
    // The target is nulled first, so a second unbind call fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_enable_flight_mode = null;

    view2131558491.setOnClickListener(null);
    view2131558491 = null;
  }
}
