/*
 * A single shared front for the ignore list that holds no state. Each call builds a fresh
 * WhiteListManager over the application context and converts between its IgnoreItem records and
 * IgnoredAppInfo entries.
 */
package util;

import com.alterel.supercleaner.MasterCleanerApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.IgnoreItem;
import model.IgnoredAppInfo;
import whitelist.WhiteListManager;

/**
 * The ignore list over the application context, for the app monitor.
 */
public final class IgnoreManager {
    private static final IgnoreManager INSTANCE = new IgnoreManager();

    private IgnoreManager() {
    }

    public static IgnoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new store per call, so each operation reads the current preferences and nothing is cached
     * here.
     */
    private WhiteListManager store() {
        return new WhiteListManager(MasterCleanerApplication.getAppContext());
    }

    /**
     * Only the package name is filled in; the label stays null.
     */
    public List<IgnoredAppInfo> getIgnoredApps() {
        List<IgnoredAppInfo> apps = new ArrayList<>();
        for (IgnoreItem item : store().getIgnoreItems()) {
            apps.add(new IgnoredAppInfo(item.getPackageName()));
        }
        return apps;
    }

    /**
     * Matches by package name alone.
     */
    public void removeIgnoredApp(IgnoredAppInfo app) {
        store().removeIgnoreItems(Collections.singletonList(new IgnoreItem(app.packageName)));
    }

    public void addIgnoredApp(String packageName) {
        store().addIgnoreItems(Collections.singletonList(new IgnoreItem(packageName)));
    }
}
