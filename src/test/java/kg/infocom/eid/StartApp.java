/*
 * Smoke test of app start-up under Robolectric. It finds the activity that answers a launcher
 * intent for this package and builds it through setup (create, start, resume). It then draws the
 * window's decor view into a bitmap, saves it as a PNG, and checks that the camera button is
 * visible.
 */
package kg.infocom.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity as the launcher icon would and writes a
 * picture of its screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity is required; a second launcher entry in the manifest fails
        // here.
        assertEquals(1, found.size());
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // The class is loaded by the name the manifest declares, so the test follows whichever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out by setup; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is resolved against the working directory, and FileOutputStream throws if the
        // target directory does not exist.
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_main_camera2).getVisibility());
    }
}
