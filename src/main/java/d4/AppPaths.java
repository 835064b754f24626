package d4;

import android.os.Environment;

/**
 * Where the app keeps its own files on shared storage.
 */
public final class AppPaths {
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/PhoneCleaner";

    private AppPaths() {
    }
}
