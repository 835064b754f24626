/*
 * Stores one value of each supported type through the preferences from DeviceUtils and reads each
 * back, then checks contains, remove and the defaults for absent keys; a second test expects
 * SafePreferences to cope with a null store.
 */
package app.prefs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtils;
import app.util.SafePreferences;

@RunWith(RobolectricTestRunner.class)
public class ProviderPreferencesTest {
    @Test
    public void eachTypeReadsBackThroughTheProvider() {
        ProviderPreferences prefs = DeviceUtils.getPrefs(RuntimeEnvironment.getApplication());
        prefs.putBoolean("b", true);
        prefs.putString("s", "text");
        prefs.putInt("i", 42);
        // One shifted left by 40 lies beyond the int range, so reading it back intact shows the
        // long is not narrowed.
        prefs.putLong("l", 1L << 40);
        assertTrue(prefs.getBoolean("b", false));
        assertEquals("text", prefs.getString("s", null));
        assertEquals(42, prefs.getInt("i", 0));
        assertEquals(1L << 40, prefs.getLong("l", 0));

        assertTrue(prefs.contains("i", 3));
        prefs.remove("i", 3);
        assertFalse(prefs.contains("i", 3));
        // After removal the supplied default of 7 is expected, not the earlier 42.
        assertEquals(7, prefs.getInt("i", 7));
        assertTrue(prefs.getBoolean("missing", true));
        assertEquals("def", prefs.getString("missing", "def"));
    }

    @Test
    public void safePreferencesGiveTheDefaultWithoutAStore() {
        // With a null store the default 5 is expected back, and the put below must return without
        // throwing.
        assertEquals(5, SafePreferences.getInt(null, "k", 5));
        SafePreferences.putString(null, "k", "v");
    }
}
