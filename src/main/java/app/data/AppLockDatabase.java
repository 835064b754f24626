/*
 * Keeps the lock list in one SQLite table and mirrors it in a map from package to fake-message
 * flag, so lookups never touch the database. Each write method changes the table first and then
 * the map, while refresh rebuilds the map from the table. One instance is shared through
 * getInstance, and every public method is synchronized on it.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The locked apps, a row per package with its fake-message flag, kept in SQLite and read into
 * memory.
 */
public class AppLockDatabase extends SQLiteOpenHelper {
    private static AppLockDatabase instance;
    private final HashMap<String, Boolean> lockedApps = new HashMap<>();

    private AppLockDatabase(Context context) {
        super(context, "app_lock.db", null, 1);
        // Reading opens the database, which runs onCreate the first time. The map is therefore
        // filled before getInstance hands the instance out.
        refresh();
    }

    public static synchronized AppLockDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's context, so the shared
            // instance does not hold on to an activity.
            instance = new AppLockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locked_app (package TEXT PRIMARY KEY, fake_message INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the stored rows again.
     */
    public synchronized void refresh() {
        lockedApps.clear();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT package, fake_message FROM locked_app", null)) {
            while (cursor.moveToNext()) {
                // Column 0 is the package; any nonzero value in column 1 maps to true.
                lockedApps.put(cursor.getString(0), cursor.getInt(1) != 0);
            }
        }
    }

    public synchronized boolean isLocked(String packageName) {
        // A package is locked when it has a row, whatever its flag.
        return lockedApps.containsKey(packageName);
    }

    public synchronized boolean isFakeMessageEnabled(String packageName) {
        // A package with no entry gives null here, which counts as false.
        return Boolean.TRUE.equals(lockedApps.get(packageName));
    }

    public synchronized void addLockedApp(AppLockEntry entry) {
        ContentValues values = new ContentValues();
        values.put("package", entry.getPackageName());
        values.put("fake_message", entry.isFakeMessageEnabled() ? 1 : 0);
        // CONFLICT_REPLACE overwrites an existing row for the package, so adding an app a second
        // time just updates its flag.
        getWritableDatabase().insertWithOnConflict("locked_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        lockedApps.put(entry.getPackageName(), entry.isFakeMessageEnabled());
    }

    public synchronized void removeLockedApp(AppLockEntry entry) {
        getWritableDatabase().delete("locked_app", "package = ?", new String[]{entry.getPackageName()});
        lockedApps.remove(entry.getPackageName());
    }

    public synchronized void setFakeMessageEnabled(String packageName, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("fake_message", enabled ? 1 : 0);
        getWritableDatabase().update("locked_app", values, "package = ?", new String[]{packageName});
        // Only packages already in the map get the new flag. An unlisted package gains no entry,
        // so isLocked stays false for it.
        if (lockedApps.containsKey(packageName)) {
            lockedApps.put(packageName, enabled);
        }
    }
}
