// Stand-in for the ad SDK's internal URL loader (no ad service here): o() requests the URL with
// the user agent it was made with and reads the answer.
package com.google.android.gms.internal.ads;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class mf0 {
    private final String userAgent;

    public mf0(String userAgent) {
        this.userAgent = userAgent;
    }

    public void o(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    while (in.read() != -1) {
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w("Ads", "Could not load " + url, e);
        }
    }
}
