// Stand-in for the ad SDK's internal interstitial loader. It must be called on the main thread
// (else IllegalStateException); there is no ad service here, so every load ends in "no fill" (3).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Looper;

import app.ads.LoadCallback;

public final class r00 {
    private final String adUnitId;

    public r00(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void f(InternalAdRequest request, LoadCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The ad for " + adUnitId + " must be loaded on the main thread.");
        }
        callback.onAdFailedToLoad(3, "No fill.");
    }
}
