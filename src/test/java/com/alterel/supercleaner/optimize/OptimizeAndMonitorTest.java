/*
 * Robolectric tests that drive the optimize, CPU cooler, ignore-list, app monitor and speed test
 * screens and check their effects through Android shadows. The install helper adds apps to the
 * shadow package manager, and the ignore helper marks them ignored through a WhiteListManager on
 * the application context before a screen opens. After the screen acts, lastKilled reads the
 * ActivityManager shadow and the ignore list is read back. AsyncTask work runs inline because the
 * @Before hook swaps the executor for Runnable::run, though one test replaces it to hold tasks.
 * RecyclerView rows exist only after the measure and layout done by row.
 */
package com.alterel.supercleaner.optimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorSettingsActivity;
import com.alterel.supercleaner.appmonitor.IgnoreActivity;
import com.alterel.supercleaner.ignorelist.IgnoreAppActivity;
import com.alterel.supercleaner.ignorelist.IgnoredListActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;
import com.alterel.supercleaner.view.activity.SpeedTestActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.IgnoreItem;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;
import whitelist.WhiteListManager;

@RunWith(RobolectricTestRunner.class)
public class OptimizeAndMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests add entries here before opening a screen, then read it back afterward to see what the
     * screen stored or removed.
     */
    private final WhiteListManager ignoreList = new WhiteListManager(context);

    @Before
    public void runTasksInPlace() {
        // With Runnable::run as the executor, each AsyncTask runs on the calling thread at execute
        // time, so its result is there without draining a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Sets the label as nonLocalizedLabel, so it loads without a string resource; system=true sets
     * FLAG_SYSTEM, which lets a test check that system apps are filtered out.
     */
    private void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Each call adds to the entries already stored: calling it for a and then b keeps both, in
     * that order.
     */
    private void ignore(String packageName) {
        List<IgnoreItem> items = new ArrayList<>();
        items.add(new IgnoreItem(packageName));
        ignoreList.addIgnoreItems(items);
    }

    /**
     * The ActivityManager shadow keeps only the package from the latest killBackgroundProcesses
     * call, so this shows the last kill, not every kill.
     */
    private String lastKilled() {
        return shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    /**
     * Keeps list order, so the asserts also check the order of the entries.
     */
    private static List<String> packages(List<IgnoreItem> items) {
        List<String> names = new ArrayList<>();
        for (IgnoreItem item : items) names.add(item.getPackageName());
        return names;
    }

    @Test
    public void optimizeKillsTheAppsNotIgnoredAndEndsWithTheCards() {
        install("com.example.b", "B", false);
        install("com.example.a", "A", false);
        // Two user apps with b ignored, so a is the only one the optimizer may kill.
        ignore("com.example.b");
        List<Runnable> held = new ArrayList<>();
        // Tasks are queued instead of run, so the optimize work is still pending when back is
        // pressed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        NewOptimizeActivity activity = Robolectric.buildActivity(NewOptimizeActivity.class).setup().get();
        // Back during a pending optimize run must not close the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Runs the first queued task. Idling 5 seconds then advances the main looper clock, so
        // callbacks posted with delays up to that long also run.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("com.example.a", lastKilled());
        // The optimize run stores a timestamp, so a value above the 0 default proves it was
        // written.
        assertTrue(DeviceUtils.getPrefs(context).getLong("key_time_optimized_battery", 0) > 0);
        assertEquals("smarttool.phonecleaner.phoneoptimizer.action_optimized_battery",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_after_optimize).getVisibility());
        // The junk clean card's action button starts the junk cleaner by class name and closes
        // this screen.
        activity.findViewById(R.id.item_junk_clean).findViewById(R.id.btn_action).performClick();
        assertEquals("com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chargingTurnsSyncBluetoothAndBrightnessDown() throws Exception {
        // Bluetooth can only be turned off with BLUETOOTH_CONNECT granted on newer SDKs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // Sync starts on, so the assert below proves the charging extra turned it off.
        ContentResolver.setMasterSyncAutomatically(true);
        Robolectric.buildActivity(NewOptimizeActivity.class, new Intent(context, NewOptimizeActivity.class).putExtra("isCharging", true)).setup();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(bluetooth.isEnabled());
        // Mode 0 is manual brightness, and the level is expected to drop to 0.
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void cpuCoolerKillsAppsButNotIgnoredOnes() {
        install("com.example.a", "A", false);
        CPUCoolerActivity activity = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        // Runs the work the cooler posted to the main looper, including the kill and the final
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.a", lastKilled());
        assertEquals("Phone cooled", ((TextView) activity.findViewById(R.id.tv_boosting_boosted_phone)).getText().toString());

        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses("none");
        // The kill of "none" just above overwrites the recorded package, so the later assert
        // cannot pass on the first run's stale a.
        ignore("com.example.a");
        Robolectric.buildActivity(CPUCoolerActivity.class).setup();
        assertNotEquals("com.example.a", lastKilled());
    }

    @Test
    public void ignoredListRemovesTheCheckedAndAddsPicked() {
        ignore("com.example.a");
        ignore("com.example.b");
        IgnoredListActivity activity = Robolectric.buildActivity(IgnoredListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ignored_list);
        assertFalse(activity.findViewById(R.id.btn_remove_ignored).isEnabled());
        // getView builds row 0 (a) and a click checks it, which enables the remove button.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(activity.findViewById(R.id.btn_remove_ignored).isEnabled());
        activity.findViewById(R.id.btn_remove_ignored).performClick();
        // Only the checked a is removed, and b remains in both the store and the adapter.
        assertEquals(List.of("com.example.b"), packages(ignoreList.getIgnoreItems()));
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(R.id.btn_add_ignored).performClick();
        assertEquals(IgnoreAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addListsOnlyUserAppsNotIgnoredAndStoresTheChecked() {
        install("com.example.a", "A", false);
        install("com.example.b", "B", false);
        install("com.example.core", "Core", true);
        ignore("com.example.b");
        IgnoreAppActivity activity = Robolectric.buildActivity(IgnoreAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ignore_app_list);
        // The system app Core and the ignored b are left out, leaving only a.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.a", ((IgnoreItem) list.getAdapter().getItem(0)).getPackageName());
        list.getAdapter().getView(0, null, list).performClick();
        activity.findViewById(R.id.btn_add_ignore).performClick();
        // The checked a is appended after b, which was already stored, and the screen then closes.
        assertEquals(List.of("com.example.b", "com.example.a"), packages(ignoreList.getIgnoreItems()));
        assertTrue(activity.isFinishing());
    }

    /**
     * RecyclerView creates view holders only during layout, so the list is measured and laid out
     * on a 720x1280 frame before the row lookup. Calling it again after a change re-lays out, so
     * the rows reflect the updated adapter.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void monitorIgnoreListTapRemovesAnApp() {
        install("com.example.a", "A", false);
        ignore("com.example.a");
        IgnoreActivity activity = Robolectric.buildActivity(IgnoreActivity.class).setup().get();
        // Lets the list load on the main looper before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals("A", ((TextView) row(list, 0).findViewById(R.id.app_name)).getText().toString());
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One tap removes the row and also empties the stored ignore list.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(ignoreList.getIgnoreItems().isEmpty());
    }

    /**
     * Adds one usage record to the INTERVAL_BEST bucket, spanning from an hour ago to a minute
     * ago, with the given foreground time in milliseconds.
     */
    private void used(String packageName, long foreground) {
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).setTotalTimeInForeground(foreground).build());
    }

    @Test
    public void monitorListsUsedAppsLongestFirstAndATapIgnoresOne() {
        install("com.example.a", "A", false);
        install("com.example.b", "B", false);
        install("com.example.c", "C", false);
        // Foreground time: a has 1 min, b has 8,100,000 ms = 135 min = 2h 15m, and c has 2 min but
        // is ignored.
        used("com.example.a", 60_000);
        used("com.example.b", 8_100_000);
        used("com.example.c", 120_000);
        ignore("com.example.c");
        AppMonitorActivity activity = Robolectric.buildActivity(AppMonitorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.monitor_list);
        // c is hidden, so two rows remain, with b first because it has the longest foreground
        // time.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("B", ((TextView) row(list, 0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("2h 15m", ((TextView) row(list, 0).findViewById(R.id.app_time)).getText().toString());
        // Tapping b adds it to the ignore list and drops its row, leaving a.
        row(list, 0).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(packages(ignoreList.getIgnoreItems()).contains("com.example.b"));

        // The ignore link, the settings menu item and the settings screen's ignored-list item each
        // start the next screen by class.
        activity.findViewById(R.id.tv_ignore_link).performClick();
        assertEquals(IgnoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(AppMonitorSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppMonitorSettingsActivity settings = Robolectric.buildActivity(AppMonitorSettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_ignored_list).performClick();
        assertEquals(IgnoredListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores the URL under the preference key before the screen is built, then starts the test.
     * The download runs off the main thread, so the loop sleeps in real time and idles the main
     * looper to deliver posted updates. It stops once the text no longer starts with "Testing", or
     * after 500 tries of 10 ms (about 5 s).
     */
    private String speedTest(String url) throws InterruptedException {
        DeviceUtils.getPrefs(context).putString("key_speed_test_url", url);
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_speed_test).performClick();
        TextView result = activity.findViewById(R.id.tv_speed_result);
        for (int i = 0; i < 500 && result.getText().toString().startsWith("Testing"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }

    @Test
    public void speedTestMeasuresTheDownloadOrFails() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/speedtest", exchange -> {
            // Sends 500,000 zero bytes with a fixed Content-Length, so the whole body can be
            // timed.
            byte[] body = new byte[500_000];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            assertTrue(speedTest("http://localhost:" + server.getAddress().getPort() + "/speedtest").endsWith(" Mbps"));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
        int closed;
        // Takes a free port and closes it at once, so the second run's connection is refused and
        // the screen shows "Test failed".
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("Test failed", speedTest("http://localhost:" + closed + "/speedtest"));
    }
}
