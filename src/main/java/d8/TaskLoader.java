/*
 * Reads the device's model code and builds a manufacturer-plus-model name on a new thread, then
 * hands them to the callback on the main thread. getInstance keeps one shared loader. Each load
 * call starts its own thread and posts exactly one result back through a main-looper Handler,
 * always with a null exception.
 */
package d8;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Works out the device's model names off the main thread and answers on it.
 */
public final class TaskLoader {
    private static TaskLoader instance;

    public interface Callback {
        void onResult(TaskResult result, Exception exception);
    }

    public static class TaskResult {
        public String modelCode;
        public String modelName;

        public String describe() {
            return modelName + " (" + modelCode + ")";
        }
    }

    private TaskLoader() {
    }

    /**
     * The context is not used; the first call creates the loader and every later call returns that
     * same one.
     */
    public static synchronized TaskLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TaskLoader();
        }
        return instance;
    }

    public void load(Callback callback) {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread called load.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            TaskResult result = new TaskResult();
            result.modelCode = Build.MODEL;
            result.modelName = Build.MANUFACTURER + " " + Build.MODEL;
            main.post(() -> callback.onResult(result, null));
        }).start();
    }
}
