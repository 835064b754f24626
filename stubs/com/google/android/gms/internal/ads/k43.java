// Stand-in for the ad SDK's internal string helper: d() tells a null or empty string.
package com.google.android.gms.internal.ads;

public final class k43 {
    public static boolean d(String value) {
        return value == null || value.isEmpty();
    }
}
