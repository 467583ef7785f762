/*
 * Shows one button that opens the system airplane-mode settings screen when tapped, unless flight
 * mode is already on. ButterKnife binds the button in onCreate and routes its clicks to
 * btn_enable_flight_mode_click.
 */
package kg.infocom.eid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kg.infocom.eid.R;
import kg.infocom.eid.util.Util;

public class EnableFlightModeActivity extends Activity {

    @BindView(R.id.btn_enable_flight_mode)  Button btn_enable_flight_mode;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_enable_flight_mode);
          // Binding must follow setContentView, because the button is looked up in the layout that
          // call inflates.
          ButterKnife.bind(this);

    }

    @OnClick(R.id.btn_enable_flight_mode)
    public void btn_enable_flight_mode_click(){
        System.out.println(Util.isFlightModeEnabled(this.getApplicationContext()));
        // If flight mode is already enabled, the tap does nothing and the user stays on this
        // screen.
        if (!Util.isFlightModeEnabled(this.getApplicationContext())){
            Intent myIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            startActivity(myIntent);
        }
    }

}
