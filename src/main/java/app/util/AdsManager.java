package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;

/**
 * One per app: hands native ads to their TemplateView slot. The ad service is not part of this
 * build (the TemplateView in stubs/ is a plain slot), so no full-screen ad is ever loaded or shown.
 */
public class AdsManager {
    private static AdsManager instance;

    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Shows the slot when visible is true; a null slot (a layout without one) is skipped.
     */
    public void showNativeAd(Activity activity, TemplateView templateView, boolean visible) {
        if (templateView != null) {
            templateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** No ad service here: nothing to load. */
    public void loadAds(Context context) {
    }

    /** No ad service here: no full-screen ad to show. */
    public void showAdsFull(Activity activity) {
    }
}
