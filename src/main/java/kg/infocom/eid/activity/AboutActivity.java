/*
 * Shows the static about screen: creating the activity only inflates the activity_about layout,
 * and it keeps no state of its own.
 */
package kg.infocom.eid.activity;

import android.app.Activity;
import android.os.Bundle;

import kg.infocom.eid.R;

/**
 * Says what the app does.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
