/*
 * Stand-in for Android's media provider, which Robolectric lacks. For an app that targets an SDK
 * below 30 the system asks it to scan a file:// camera output (EXTRA_OUTPUT) before the camera
 * starts, and hands the camera the content URI it answers; writing to that URI writes the file.
 * Register it with Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaScanner extends ContentProvider {

    /** The scan call: answers a content URI whose path is the scanned file's. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Gives null for every query, where Android's media provider returns a Cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and gives null, where Android's media provider adds a row and returns
        // its content URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
