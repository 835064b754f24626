/*
 * Downloads the configured test URL once on a background thread and shows the average speed. The
 * click handler reads the URL, measure times the whole download, and the result text is posted
 * back to the UI thread.
 */
package com.alterel.supercleaner.view.activity;

import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import app.base.BaseToolbarActivity;
import app.util.SafePreferences;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * Times a download from the test server and shows the speed in Mbps.
 */
public class SpeedTestActivity extends BaseToolbarActivity {
    private TextView resultText;

    @Override
    public int getContentLayout() {
        return R.layout.activity_speed_test;
    }

    @Override
    public int getTitleRes() {
        return R.string.speed_test;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        resultText = findViewById(R.id.tv_speed_result);
        findViewById(R.id.btn_start_speed_test).setOnClickListener(v -> {
            resultText.setText(R.string.speed_test_running);
            // The URL comes from the "key_speed_test_url" preference, falling back to the string
            // resource.
            String url = SafePreferences.getString(prefs, "key_speed_test_url", getString(R.string.speed_test_url));
            // Network reads cannot run on the UI thread, so the transfer runs on a new thread.
            new Thread(() -> {
                String result = measure(url);
                runOnUiThread(() -> resultText.setText(result));
            }).start();
        });
    }

    private String measure(String url) {
        try {
            // Timing starts before the connection opens, so setup time counts against the speed.
            long start = System.nanoTime();
            long bytes = 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes += read;
                }
            } finally {
                connection.disconnect();
            }
            // At least one nanosecond, so the division never divides by zero.
            double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
            // Example: 5,000,000 bytes in 2 s is 40,000,000 bits / 2 / 1e6 = 20.00 Mbps.
            return String.format(Locale.US, "%.2f Mbps", bytes * 8 / seconds / 1e6);
        } catch (Exception e) {
            // Any exception, from a malformed URL to a timeout, shows the failure text instead.
            return getString(R.string.speed_test_failed);
        }
    }
}
