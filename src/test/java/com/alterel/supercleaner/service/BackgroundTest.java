/*
 * Robolectric tests for MasterCleanerService and the broadcasts it handles. They cover the
 * foreground notification, battery relays, charge records, power saving on plug-in, the charge
 * result screen, boot start and app lock. Each test starts the service through a
 * ServiceController, which @After destroys. A receiver registered in @Before records each SEND
 * relay as "level hours:minutes" in sent. deliver sends a broadcast, waits while any thread's
 * stack shows ReceiverStatusBattery, then idles the main looper. The tests check what the service
 * stored through the preferences from DeviceUtils.getPrefs.
 */
package com.alterel.supercleaner.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.supercleaner.applock.LockScreenActivity;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.BatterySettingActivity;
import com.alterel.supercleaner.view.activity.ChargeResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.data.AppLockDatabase;
import app.data.AppLockEntry;
import app.model.BatteryInfo;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;
import w4.BatteryDataStore;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Relays carry a BatteryInfo under battery_info_key. While the service runs, one NEED_UPDATE
     * yields one relay.
     */
    private static final String SEND = "smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND";
    private static final String NEED_UPDATE = "smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE";
    private final Application context = RuntimeEnvironment.getApplication();
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);
    /** Level, hours and minutes of each battery relay, as it arrived. */
    private final List<String> sent = new ArrayList<>();
    private ServiceController<MasterCleanerService> controller;

    @Before
    public void freshState() {
        // Clears the cached AppLockDatabase instance, so locked apps from an earlier test do not
        // carry into this one.
        ReflectionHelpers.setStaticField(AppLockDatabase.class, "instance", null);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BatteryInfo info = intent.getParcelableExtra("battery_info_key");
                // Stores one string per relay in arrival order, which lets the tests compare sent
                // with a list.
                sent.add(info.level + " " + info.remainingHours + ":" + info.remainingMinutes);
            }
        }, new IntentFilter(SEND));
    }

    @After
    public void destroyService() {
        if (controller != null) controller.destroy();
    }

    private MasterCleanerService startService() {
        // create and then startCommand with flags 0 and startId 1, so onStartCommand runs as it
        // would when started.
        controller = Robolectric.buildService(MasterCleanerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /** Sends the broadcast, waits for the receiver's thread, then delivers what it sent. */
    private void deliver(Intent intent) throws InterruptedException {
        // The first idle hands the broadcast to the receivers. The loop then waits at least two 10
        // ms sleeps, so the receiver's thread has time to begin, and keeps going while it is busy,
        // up to 300 tries (about 3 s). The last idle delivers what that thread posted back.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 300 && (i < 2 || receiverBusy()); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean receiverBusy() {
        // Checks every live thread's stack trace for the receiver class name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains("ReceiverStatusBattery")) return true;
        }
        return false;
    }

    private void battery(int level, int status, int plugged) throws InterruptedException {
        // Plugged 0 means on battery, and the status and plug extras are read from the same
        // intent.
        deliver(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** At the level, plugged in, then two charging updates at the last level. */
    private void charge(int from, int to, int plugged) throws InterruptedException {
        // The discharging update sets the start level, the connect starts the session, and two
        // charging updates at the target level follow.
        battery(from, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
        battery(to, BatteryManager.BATTERY_STATUS_CHARGING, plugged);
        battery(to, BatteryManager.BATTERY_STATUS_CHARGING, plugged);
    }

    private String startedActivity() {
        // Takes the next queued start off the queue, so each call sees a new one, and returns null
        // when none is left.
        Intent intent = shadowOf(context).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void serviceGoesForegroundRelaysBatteryAndStopsOnDestroy() throws Exception {
        MasterCleanerService service = startService();
        // The foreground notification is posted with id 8888.
        assertEquals(8888, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(MasterCleanerService.isRunning());
        deliver(new Intent(NEED_UPDATE));
        assertEquals(1, sent.size());
        controller.destroy();
        controller = null;
        // After destroy, a NEED_UPDATE produces no new relay and isRunning turns false.
        deliver(new Intent(NEED_UPDATE));
        assertEquals(1, sent.size());
        assertFalse(MasterCleanerService.isRunning());
    }

    @Test
    public void batteryUpdateIsRelayedWithTheTimeLeftAndStored() throws Exception {
        startService();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Expected time left at 50% is 10 h 50 min. The stored level goes under the key for the
        // current date and hour.
        assertEquals(Arrays.asList("50 10:50"), sent);
        Calendar now = Calendar.getInstance();
        assertEquals(50, prefs.getInt("battery_level_" + BatteryDataStore.buildKey(now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY)), -1));
        battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // At 100% the relay carries 20 h 40 min.
        assertEquals("100 20:40", sent.get(1));
    }

    @Test
    public void unplugRecordsTheChargeByItsKind() throws Exception {
        startService();
        charge(10, 95, BatteryManager.BATTERY_PLUGGED_USB);
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // 10% to 95% over USB counts as healthy. The session never hit 100%, so the full charge
        // duration is -1.
        assertEquals(1, prefs.getInt("key_charge_healthy", 0));
        assertEquals(10, prefs.getInt("last_charge_start_level", -1));
        assertEquals(95, prefs.getInt("last_charge_stop_level", -1));
        assertEquals("USB port", prefs.getString("last_charge_type", null));
        assertEquals(-1, prefs.getLong("key_full_charge_duration", 0));

        charge(50, 80, BatteryManager.BATTERY_PLUGGED_AC);
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // 50% to 80% on AC counts as normal.
        assertEquals(1, prefs.getInt("key_charge_normal", 0));
        assertEquals("AC charger", prefs.getString("last_charge_type", null));

        // Full five minutes before the unplug: three minutes past the grace.
        charge(50, 100, BatteryManager.BATTERY_PLUGGED_AC);
        // The battery receiver's times are set through reflection: the charge started an hour ago
        // and the battery was full 5 minutes ago.
        Object receiver = controller.get().batteryReceiver;
        long now = System.currentTimeMillis();
        ReflectionHelpers.setField(receiver, "chargeStartTime", now - 3_600_000);
        ReflectionHelpers.setField(receiver, "fullChargeTime", now - 300_000);
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(1, prefs.getInt("key_charge_overcharged", 0));
        // Overcharge time is 300,000 ms full minus the 120,000 ms grace, which gives 180,000 ms.
        // The 5 s tolerance covers the time between now and the unplug.
        assertEquals(180_000, prefs.getLong("key_overcharged_charge_time", 0), 5_000);
        // Both times come from the same now, so the full charge duration is exactly 3,600,000 −
        // 300,000 = 3,300,000 ms.
        assertEquals(3_300_000, prefs.getLong("key_full_charge_duration", 0));
    }

    @Test
    public void withTheSoundOffALaterFullUpdateKeepsTheFullTime() throws Exception {
        prefs.putBoolean("is_sound_enable", false);
        startService();
        charge(50, 100, BatteryManager.BATTERY_PLUGGED_AC);
        // Full five minutes ago, then one more full update before the unplug.
        Object receiver = controller.get().batteryReceiver;
        // Moves the recorded full time 5 minutes earlier. The next full update must leave it as it
        // is, or no overcharge would be counted at unplug.
        ReflectionHelpers.setField(receiver, "fullChargeTime", (long) ReflectionHelpers.getField(receiver, "fullChargeTime") - 300_000);
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(1, prefs.getInt("key_charge_overcharged", 0));
    }

    @Test
    public void fullChargePlaysTheSoundOncePerSessionWhenEnabled() throws Exception {
        // An array, so the lambda can change it. It counts each MediaPlayer created.
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        prefs.putBoolean("key_setting_no_prompt_evening", false);
        startService();
        charge(90, 100, BatteryManager.BATTERY_PLUGGED_AC);
        // A second full update in the same session creates no other player.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, players[0]);

        prefs.putBoolean("is_sound_enable", false);
        // With sound disabled, the next session's full charge creates no player, and the count
        // stays at 1.
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        charge(90, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, players[0]);
    }

    @Test
    public void plugInSavesPowerAndOpensFastChargeBelowFull() throws Exception {
        ContentResolver.setMasterSyncAutomatically(true);
        startService();
        charge(50, 50, BatteryManager.BATTERY_PLUGGED_AC);
        // With default preferences, plugging in turns sync off, leaves brightness unset (-1 is the
        // fallback) and starts no screen.
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(-1, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertNull(startedActivity());

        prefs.putBoolean("reduce_brightness", true);
        prefs.putBoolean("is_auto_fast_charge_enable", true);
        deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
        // With reduce_brightness on, the next plug-in sets manual mode and brightness 0. With auto
        // fast charge on, it opens the optimize screen flagged as charging and as started from the
        // service.
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        Intent optimize = shadowOf(context).getNextStartedActivity();
        assertEquals(NewOptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        assertTrue(optimize.getBooleanExtra("isCharging", false));
        assertTrue(optimize.getBooleanExtra("isEnableFastChargeFromService", false));
        // Plugging in at 100% starts no optimize screen.
        charge(100, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(startedActivity());
    }

    @Test
    public void unplugOpensTheChargeResult() throws Exception {
        prefs.putBoolean("key_display_charge_result", true);
        startService();
        charge(30, 60, BatteryManager.BATTERY_PLUGGED_AC);
        deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // With key_display_charge_result on, unplugging opens the charge result screen.
        assertEquals(ChargeResultActivity.class.getName(), startedActivity());
        controller.destroy();
        controller = null;

        ChargeResultActivity activity = Robolectric.buildActivity(ChargeResultActivity.class).setup().get();
        // The screen shows the type, levels and duration stored at the last unplug.
        assertEquals("AC charger", ((TextView) activity.findViewById(R.id.tvChargeType)).getText().toString());
        assertEquals("30% to 60%", ((TextView) activity.findViewById(R.id.tvQuati)).getText().toString());
        assertEquals(DeviceUtils.formatDuration(prefs.getLong("last_charge_time", 0)),
                ((TextView) activity.findViewById(R.id.tvChargeTime)).getText().toString());
        // A relay built by hand at 60% on AC; the screen is expected to show 1 h 20 min to full,
        // with the hour zero-padded.
        BatteryInfo info = new BatteryInfo();
        info.level = 60;
        info.status = BatteryManager.BATTERY_STATUS_CHARGING;
        context.sendBroadcast(new Intent(SEND).putExtra("battery_info_key", info)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Time to full charge", ((TextView) activity.findViewById(R.id.tvTimeLeftTitle)).getText().toString());
        assertEquals("01", ((TextView) activity.findViewById(R.id.tvHour)).getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.tvMin)).getText().toString());
        activity.findViewById(R.id.btn_charge_result_settings).performClick();
        assertEquals(BatterySettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Close finishes the screen without starting another.
        activity.findViewById(R.id.fmClose).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootStartsTheService() throws Exception {
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast starts the service by class.
        assertEquals(MasterCleanerService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    /** The package comes to the foreground; the poller, held off meanwhile, then has time to see it. */
    private void used(String packageName, long at) throws InterruptedException {
        synchronized (AppLockDatabase.getInstance(context)) {
            // The record spans an hour either side of at, with the last use at at, so the latest
            // call's package is the most recent one.
            shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                            .setFirstTimeStamp(at - 3_600_000).setLastTimeStamp(at + 3_600_000).setLastTimeUsed(at).build());
        }
        // This is a real sleep, not a looper idle, because the poller runs on its own thread.
        Thread.sleep(300);
    }

    @Test
    public void lockedAppInTheForegroundOpensTheLockScreenUnlessPassed() throws Exception {
        // Overlay permission is granted, so the lock screen can be started.
        ShadowSettings.setCanDrawOverlays(true);
        AppLockDatabase.getInstance(context).addLockedApp(new AppLockEntry("Chat", "com.example.chat", true, true));
        long now = System.currentTimeMillis();
        startService();
        used("com.example.chat", now);
        // No password is set yet, so a locked app in the foreground opens nothing.
        assertNull(startedActivity());

        prefs.putString("key_app_lock_password", "1235");
        // With a password set, moving to another app and back to chat, at later timestamps, makes
        // chat the newest foreground app and opens its lock screen.
        used("com.example.other", now + 1);
        used("com.example.chat", now + 2);
        Intent lock = shadowOf(context).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.chat", lock.getStringExtra("package_app_to_lock"));
        assertTrue(lock.getBooleanExtra("is_fake_message_enable", false));

        // With the relock policy on and chat marked as passed by the broadcast, returning to chat
        // opens no lock screen.
        prefs.putBoolean("key_app_lock_relock_policy", true);
        context.sendBroadcast(new Intent("smarttool.phonecleaner.phoneoptimizer.applock.applicationpassedtest")
                .putExtra("package_app_to_lock", "com.example.chat"));
        shadowOf(Looper.getMainLooper()).idle();
        used("com.example.other", now + 3);
        used("com.example.chat", now + 4);
        assertNull(startedActivity());
    }

    @Test
    public void batteryShortcutOpensTheBatteryManagerFromTheNotification() {
        // Inflates the foreground notification's RemoteViews into a parent view, so its battery
        // button can be clicked.
        Notification notification = shadowOf(startService()).getLastForegroundNotification();
        FrameLayout parent = new FrameLayout(context);
        parent.addView(notification.contentView.apply(context, parent));
        parent.findViewById(R.id.notification_battery).performClick();
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(BatteryManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the extra that marks the request as coming from the notification.
        assertTrue(intent.getBooleanExtra("request_feature_from_notification", false));
    }
}
