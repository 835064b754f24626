/*
 * Keeps a static reference to the running Application, set in onCreate. Before that runs,
 * getInstance returns null and getAppContext throws.
 */
package com.alterel.supercleaner;

import android.app.Application;
import android.content.Context;

public class MasterCleanerApplication extends Application {
    private static MasterCleanerApplication instance;

    public static MasterCleanerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
