/*
 * Binds MainActivity's three image buttons and four error strings. For each button, the
 * constructor finds the view by id in the source view, casts it to ImageView, keeps it, and
 * attaches a debouncing listener. The camera button forwards to onClickCameraMain, info to
 * onClickAboutMain, and pin to onClickPinMain. The strings are read once from the resources of the
 * source view's context. unbind clears the target, the three button fields and the listeners, but
 * leaves the string fields set.
 */
package kg.infocom.eid.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kg.infocom.eid.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * One field per bound view, kept so that unbind can remove each listener.
   */
  private View view2131558485;

  private View view2131558487;

  private View view2131558486;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the activity's window, so ids anywhere in the content layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the description text if the id is missing, and castView throws
    // if the view isn't an ImageView.
    target.btn_main_camera = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_main_camera2, "field 'btn_main_camera' and method 'onClickCameraMain'"), R.id.btn_main_camera2, "field 'btn_main_camera'", ImageView.class);
    view2131558485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCameraMain();
      }
    });
    target.btn_main_info = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_main_info2, "field 'btn_main_info' and method 'onClickAboutMain'"), R.id.btn_main_info2, "field 'btn_main_info'", ImageView.class);
    view2131558487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAboutMain();
      }
    });
    target.btn_main_pin = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_main_pin, "field 'btn_main_pin' and method 'onClickPinMain'"), R.id.btn_main_pin, "field 'btn_main_pin'", ImageView.class);
    view2131558486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPinMain();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.recognize_main = res.getString(R.string.error_recognizemain_text);
    target.recognize_birthdate = res.getString(R.string.error_recognizebirthdate_text);
    target.recognize_expiredate = res.getString(R.string.error_recognizeexpiredate_text);
    // tail is appended to each of the three error messages when MainActivity shows a toast.
    target.tail = res.getString(R.string.error_tail1_text);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target is cleared right after this check, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_main_camera = null;
    target.btn_main_info = null;
    target.btn_main_pin = null;

    // Removing each listener drops the anonymous class that holds a reference to the activity.
    view2131558485.setOnClickListener(null);
    view2131558485 = null;
    view2131558487.setOnClickListener(null);
    view2131558487 = null;
    view2131558486.setOnClickListener(null);
    view2131558486 = null;
  }
}
