/*
 * Preference facade bound to one context and store name. Every getter, contains, remove and put
 * forwards to the matching PreferenceProviderAccess method with that pair, so all callers share
 * whatever the provider holds under that name.
 */
package app.prefs;

import android.content.Context;

public class ProviderPreferences {
    Context context;
    String prefName;

    public ProviderPreferences(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    /**
     * Getters return defValue when the provider query fails or finds nothing. contains, remove and
     * the put methods let such failures reach the caller.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceProviderAccess.readBoolean(this.context, this.prefName, key, defValue);
    }

    public int getInt(String key, int defValue) {
        return PreferenceProviderAccess.readInt(this.context, this.prefName, key, defValue);
    }

    public long getLong(String key, long defValue) {
        return PreferenceProviderAccess.readLong(this.context, this.prefName, key, defValue);
    }

    public String getString(String key, String defValue) {
        return PreferenceProviderAccess.readString(this.context, this.prefName, key, defValue);
    }

    /**
     * type must be the code the value was written with (1 boolean, 2 string, 3 int, 4 long),
     * because it is encoded in the queried URI.
     */
    public boolean contains(String key, int type) {
        return PreferenceProviderAccess.exists(this.context, this.prefName, key, type);
    }

    public void remove(String key, int type) {
        PreferenceProviderAccess.remove(this.context, this.prefName, key, type);
    }

    public void putBoolean(String key, boolean value) {
        PreferenceProviderAccess.writeBoolean(this.context, this.prefName, key, value);
    }

    public void putInt(String key, int value) {
        PreferenceProviderAccess.writeInt(this.context, this.prefName, key, value);
    }

    public void putLong(String key, long value) {
        PreferenceProviderAccess.writeLong(this.context, this.prefName, key, value);
    }

    public void putString(String key, String value) {
        PreferenceProviderAccess.writeString(this.context, this.prefName, key, value);
    }
}
