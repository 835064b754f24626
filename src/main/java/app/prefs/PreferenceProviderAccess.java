/*
 * Reads and writes single preference values through the PreferenceProvider content provider, one
 * URI per call. buildUri encodes the store name, the key and a type code in that URI: 1 for
 * boolean, 2 for string, 3 for int and 4 for long. Readers query the URI and take the "value"
 * column of the first row, falling back to the default when there is no row or the query throws.
 * exists, remove and the writers have no catch, so resolver errors reach their callers.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alterel.supercleaner.dpreference.PreferenceProvider;

class PreferenceProviderAccess {
    /**
     * The provider returns booleans as an int column. The default is first turned into 1 or 0 so
     * that both paths share one comparison, and any stored value other than 1, such as 0 or 2,
     * reads as false.
     */
    public static boolean readBoolean(Context context, String name, String key, boolean defValue) {
        boolean result = true;
        int i = defValue ? 1 : 0;
        Uri uri = PreferenceProvider.buildUri(name, key, 1);
        // Any exception from the query or the cursor is swallowed, so the caller gets the default.
        try {
            Cursor query = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or an empty result leaves the default in place.
            if (query != null && query.moveToFirst()) {
                i = query.getInt(query.getColumnIndex("value"));
            }
            CursorUtils.closeQuietly(query);
        } catch (Exception unused) {
        }
        if (i != 1) {
            result = false;
        }
        return result;
    }

    /**
     * Follows the same pattern as readBoolean with type code 3. The stored int is returned
     * unchanged, and the parameter itself carries the fallback.
     */
    public static int readInt(Context context, String name, String key, int defValue) {
        Uri uri = PreferenceProvider.buildUri(name, key, 3);
        try {
            Cursor query = context.getContentResolver().query(uri, null, null, null, null);
            if (query != null && query.moveToFirst()) {
                defValue = query.getInt(query.getColumnIndex("value"));
            }
            CursorUtils.closeQuietly(query);
        } catch (Exception unused) {
        }
        return defValue;
    }

    public static long readLong(Context context, String name, String key, long defValue) {
        Uri uri = PreferenceProvider.buildUri(name, key, 4);
        try {
            Cursor query = context.getContentResolver().query(uri, null, null, null, null);
            if (query != null && query.moveToFirst()) {
                defValue = query.getLong(query.getColumnIndex("value"));
            }
            CursorUtils.closeQuietly(query);
        } catch (Exception unused) {
        }
        return defValue;
    }

    public static String readString(Context context, String name, String key, String defValue) {
        Uri uri = PreferenceProvider.buildUri(name, key, 2);
        try {
            Cursor query = context.getContentResolver().query(uri, null, null, null, null);
            if (query != null && query.moveToFirst()) {
                defValue = query.getString(query.getColumnIndex("value"));
            }
            CursorUtils.closeQuietly(query);
        } catch (Exception unused) {
        }
        return defValue;
    }

    /**
     * Returns true when the query yields at least one row; a null cursor or no rows means false.
     * Unlike the readers, this method lets query failures propagate.
     */
    public static boolean exists(Context context, String name, String key, int type) {
        Uri uri = PreferenceProvider.buildUri(name, key, type);
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        if (query == null || !query.moveToFirst()) {
            CursorUtils.closeQuietly(query);
            return false;
        }
        query.close();
        return true;
    }

    public static void remove(Context context, String name, String key, int type) {
        context.getContentResolver().delete(PreferenceProvider.buildUri(name, key, type), null, null);
    }

    /**
     * The update call carries both key and value as ContentValues. Its returned row count is
     * ignored, so a write that affects no row goes unnoticed.
     */
    public static void writeBoolean(Context context, String name, String key, boolean value) {
        Uri uri = PreferenceProvider.buildUri(name, key, 1);
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    public static void writeInt(Context context, String name, String key, int value) {
        Uri uri = PreferenceProvider.buildUri(name, key, 3);
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    public static void writeLong(Context context, String name, String key, long value) {
        Uri uri = PreferenceProvider.buildUri(name, key, 4);
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    public static void writeString(Context context, String name, String key, String value) {
        Uri uri = PreferenceProvider.buildUri(name, key, 2);
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        context.getContentResolver().update(uri, contentValues, null, null);
    }
}
