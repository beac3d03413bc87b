package app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * Android's media store, as far as a targetSdk-22 app's camera intent needs it: starting the
 * camera turns the app's file Uri at EXTRA_OUTPUT into a content Uri by asking this provider
 * (Intent.maybeConvertFileToContentUri). Robolectric has none.
 */
public class Media extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The file a content Uri from this provider names: where the camera app writes. */
    public static File file(Uri uri) {
        return new File(uri.getPath().substring("/file".length()));
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/file" + path));
        return out;
    }

    // Nothing else is asked of it.
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
