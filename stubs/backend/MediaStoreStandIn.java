// Stand-in for the device's media store (the MediaStore provider, authority "media", and its scanner):
// answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI with the .jpg/.jpeg/.png files found
// under external storage at query time. The start and the tests register it (AppDriver), and place
// pictures in external storage (AppDriver.putPicture).
package backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Selection and sort are those the picker gives: jpeg or png, by date modified (ascending). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
        List<File> files = new ArrayList<File>();
        scan(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long id = 0;
        for (File f : files) {
            String mime = f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            cursor.addRow(new Object[]{++id, f.getAbsolutePath(), mime, f.lastModified() / 1000});
        }
        return cursor;
    }

    private static void scan(File dir, List<File> into) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                scan(f, into);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                into.add(f);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
