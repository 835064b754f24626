/*
 * Runs an interstitial ad load as a Runnable: run builds an r00 from the stored context and ad
 * unit id, then calls its f with the request converted by toInternalRequest and the stored
 * callback.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.g80;
import com.google.android.gms.internal.ads.r00;

import admob.AdRequest;

public final class InterstitialLoadTask implements Runnable {
    public final AdRequest request;
    public final Context context;
    public final String adUnitId;
    public final LoadCallback callback;

	public InterstitialLoadTask(Context context, String adUnitId, AdRequest request, LoadCallback callback) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.request  = request;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// An IllegalStateException from the load is handed to g80.c(context).a with the tag
		// "InterstitialAd.load" instead of escaping run.
		try {
            new r00(context, adUnitId).f(request.toInternalRequest(), callback);
        } catch (IllegalStateException e) {
            g80.c(context).a(e, "InterstitialAd.load");
        }
	}
}
