package app.format;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;

import junk.JunkItem;

/**
 * Formats sizes for display and deletes the junk the clean screen picked.
 */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * Deletes each path, then sends 4352 to the handler.
     */
    public static void cleanCacheFiles(ArrayList<String> paths, Handler handler) {
        for (String path : paths) {
            new File(path).delete();
        }
        handler.sendEmptyMessage(4352);
    }

    /**
     * Deletes each item's file, then sends 4354 to the handler.
     */
    public static void cleanJunkFiles(ArrayList<JunkItem> items, Handler handler) {
        for (JunkItem item : items) {
            new File(item.getPath()).delete();
        }
        handler.sendEmptyMessage(4354);
    }
}
