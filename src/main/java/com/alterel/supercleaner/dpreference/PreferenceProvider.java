/*
 * Lets the app's named preference stores be read and written through content URIs. Each call opens
 * the store named by the first path segment and takes the key from the second and the type code
 * from the third. query answers through a one-column cursor, update writes, delete removes, and
 * insert is refused.
 */
package com.alterel.supercleaner.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Serves each preference file through content://AUTHORITY/name/key/type, type being 1 boolean,
 * 2 string, 3 int, 4 long. A query answers one row with column "value" (a boolean as 1 or 0), and
 * no row for a missing key.
 */
public class PreferenceProvider extends ContentProvider {
    public static final String AUTHORITY = "smarttool.phonecleaner.phoneoptimizer.preference";

    public static Uri buildUri(String name, String key, int type) {
        return Uri.parse("content://" + AUTHORITY + "/" + name + "/" + key + "/" + type);
    }

    private PreferenceStore store(Uri uri) {
        // A new SharedPrefsStore is built on each call, so no store is cached between requests.
        return new SharedPrefsStore(getContext(), uri.getPathSegments().get(0));
    }

    private static String key(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static int type(Uri uri) {
        // A non-numeric third segment makes parseInt throw NumberFormatException.
        return Integer.parseInt(uri.getPathSegments().get(2));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        PreferenceStore store = store(uri);
        String key = key(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        // A missing key gives the empty cursor, so callers can tell it apart from a stored
        // default.
        if (!store.contains(key)) {
            return cursor;
        }
        // An unknown type code also leaves the cursor empty, even when the key exists.
        switch (type(uri)) {
            case 1:
                cursor.addRow(new Object[]{store.getBoolean(key, false) ? 1 : 0});
                break;
            case 2:
                cursor.addRow(new Object[]{store.getString(key, null)});
                break;
            case 3:
                cursor.addRow(new Object[]{store.getInt(key, 0)});
                break;
            case 4:
                cursor.addRow(new Object[]{store.getLong(key, 0L)});
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        PreferenceStore store = store(uri);
        // The key to write comes from the ContentValues "key" entry, not from the URI, whose key
        // segment update does not read.
        String key = values.getAsString("key");
        switch (type(uri)) {
            case 1:
                store.putBoolean(key, values.getAsBoolean("value"));
                break;
            case 2:
                store.putString(key, values.getAsString("value"));
                break;
            case 3:
                store.putInt(key, values.getAsInteger("value"));
                break;
            case 4:
                store.putLong(key, values.getAsLong("value"));
                break;
            // An unknown type code writes nothing and reports zero rows changed.
            default:
                return 0;
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        store(uri).remove(key(uri));
        // Reports one row whether or not the key existed.
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("preferences are written with update");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
