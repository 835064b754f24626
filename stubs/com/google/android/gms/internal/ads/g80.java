// Stand-in for the ad SDK's internal error reporter: a() writes the error to the log under "Ads".
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class g80 {
    private static final g80 INSTANCE = new g80();

    public static g80 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable error, String where) {
        Log.w("Ads", "Error in " + where, error);
    }
}
