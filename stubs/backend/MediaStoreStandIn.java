// Stand-in for the device's media store (the MediaStore provider, authority "media", and its scanner):
// answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI with the .jpg/.jpeg/.png files found
// under external storage at query time; answers the scanner's call (MediaStore.scanFile, made for a
// camera's file:// output) with a content uri for that file, and opens that uri for the camera to write.
// The start and the tests register it (AppDriver), and place pictures in external storage
// (AppDriver.putPicture).
package backend;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    /** The files the store has met; a file's id is its place here + 1, so it keeps its id, as in the media database. */
    private final List<String> known = new ArrayList<String>();

    private synchronized long idOf(File f) {
        int i = known.indexOf(f.getAbsolutePath());
        if (i < 0) {
            known.add(f.getAbsolutePath());
            i = known.size() - 1;
        }
        return i + 1;
    }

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
        for (File f : files) {
            String mime = f.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            cursor.addRow(new Object[]{idOf(f), f.getAbsolutePath(), mime, f.lastModified() / 1000});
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

    /** The scanner's call: the file joins the store, and its content uri is handed back. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(new File(arg))));
        return out;
    }

    /** Opens the file behind a content uri the store handed out, e.g. for the camera to write the shot. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int i = (int) ContentUris.parseId(uri) - 1;
        if (i < 0 || i >= known.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(known.get(i)), ParcelFileDescriptor.parseMode(mode));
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
