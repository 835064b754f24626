/*
 * Closes a cursor when it is not null and ignores any exception from close, so cleanup code can
 * call it without its own try block.
 */
package app.prefs;

import android.database.Cursor;

class CursorUtils {
    static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
