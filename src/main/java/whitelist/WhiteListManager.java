/*
 * Keeps the ignore list as one comma-joined string under key_ignore_list. Every public call reads
 * and parses that string into an ordered set. Adding and removing write the whole set back, and
 * nothing is cached between calls.
 */
package whitelist;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.model.IgnoreItem;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import app.util.SafePreferences;

/**
 * The ignore list: package names that the optimizer, the CPU cooler and the monitor leave alone,
 * kept in the app's preferences.
 */
public class WhiteListManager {
    private static final String KEY = "key_ignore_list";
    private final ProviderPreferences prefs;

    public WhiteListManager(Context context) {
        prefs = DeviceUtils.getPrefs(context);
    }

    /**
     * LinkedHashSet keeps the first-added order and drops duplicates.
     */
    private LinkedHashSet<String> load() {
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        // A missing value reads as "", which splits to a single empty name that is skipped below.
        // "a,,b" gives a and b.
        for (String name : SafePreferences.getString(prefs, KEY, "").split(",")) {
            if (!name.isEmpty()) {
                packages.add(name);
            }
        }
        return packages;
    }

    /**
     * A name that holds a comma would come back as two names on the next load.
     */
    private void save(LinkedHashSet<String> packages) {
        SafePreferences.putString(prefs, KEY, TextUtils.join(",", packages));
    }

    public ArrayList<IgnoreItem> getIgnoreItems() {
        ArrayList<IgnoreItem> items = new ArrayList<>();
        for (String name : load()) {
            items.add(new IgnoreItem(name));
        }
        return items;
    }

    /**
     * Adding a name that is already present leaves the set unchanged, but the string is still
     * written.
     */
    public void addIgnoreItems(List<IgnoreItem> items) {
        LinkedHashSet<String> packages = load();
        for (IgnoreItem item : items) {
            packages.add(item.getPackageName());
        }
        save(packages);
    }

    public void removeIgnoreItems(List<IgnoreItem> items) {
        LinkedHashSet<String> packages = load();
        for (IgnoreItem item : items) {
            packages.remove(item.getPackageName());
        }
        save(packages);
    }
}
