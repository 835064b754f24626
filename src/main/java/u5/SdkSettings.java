package u5;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

/**
 * Settings shared by the ad code; one instance per process.
 */
public final class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();
    private String defaultUserAgent;

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The given user agent, or the device's default web user agent (looked up once) when none is
     * given.
     */
    public synchronized String getUserAgent(Context context, String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        if (defaultUserAgent == null) {
            defaultUserAgent = WebSettings.getDefaultUserAgent(context);
        }
        return defaultUserAgent;
    }
}
