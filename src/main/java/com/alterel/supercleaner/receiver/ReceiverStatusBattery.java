/*
 * Tracks battery and charging state from system broadcasts, turns each charge session into
 * statistics in preferences, and rebroadcasts the current battery snapshot to the rest of the app.
 * register must run first: it stores the application context, gets the preferences and controller
 * singletons, and registers for power connect and disconnect, battery-changed and the app's update
 * request. onReceive then hands each action to handleBatteryAction on a new thread. That handler
 * shares the session fields and batteryInfo across calls, so a session opened on power-connected
 * is summarized on power-disconnected, and every call ends by saving the latest level.
 */
package com.alterel.supercleaner.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.view.activity.ChargeResultActivity;

import java.util.Calendar;
import java.util.Date;

import battery.BatteryEstimator;
import controller.BluetoothController;
import controller.BrightnessController;
import controller.PowerController;
import m4.SoundPlayer;
import controller.SyncController;

import app.model.BatteryInfo;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;
import app.util.SafePreferences;

import w4.BatteryDataStore;

import app.prefs.ProviderPreferences;

public class ReceiverStatusBattery extends BroadcastReceiver {

    /**
     * Static, so it is shared by all instances; together with the fast-charge preference it gates
     * opening the optimize screen on power-connected.
     */
    public static boolean enableOptimize = false;
    /**
     * Static; together with the display preference it gates the charge result screen on
     * power-disconnected.
     */
    public static boolean enableDisplayChargeResult = false;
    /**
     * Holds the last non-empty plug label seen during a charge; it stays empty until a
     * battery-changed update arrives with a known plug type.
     */
    private String lastChargeType = "";
    /**
     * -1 means there is no open session or no full charge yet. chargeStartTime is set on
     * power-connected and fullChargeTime on the first 100% update; both are reset on disconnect.
     */
    private long chargeStartTime = -1, fullChargeTime = -1;
    private int chargeStartLevel = -1;
    /**
     * The full-charge sound plays only while this is 0, so it plays once per session; disconnect
     * resets it.
     */
    private int chargeSoundPlayed = 0;
    /**
     * Set only by the connect and disconnect broadcasts, independent of batteryInfo.status.
     */
    private boolean charging = false;

    /**
     * Cached snapshot, filled by battery-changed updates and sent out with every rebroadcast.
     */
    private BatteryInfo batteryInfo = new BatteryInfo();
    private Context context = null;
    private ProviderPreferences settings;

    /**
     * Runs on each power-connected. Auto sync is turned off unless the preference is explicitly
     * false. Bluetooth needs both the preference, whose default is the permission result, and the
     * permission itself. Brightness changes only when the user has opted in.
     */
    private void applyPowerSavings() {
        if (SafePreferences.getBoolean(settings, "disable_auto_sync", true)) {
            syncController.setSyncEnabled(false);
        }

        if (SafePreferences.getBoolean(settings, "turn_off_bluetooth", DeviceUtils.hasBluetoothConnectPermission(context)) &&
                DeviceUtils.hasBluetoothConnectPermission(context)) {
            bluetoothController.setBluetoothEnabled(false, false);
        }

        if (SafePreferences.getBoolean(settings, "reduce_brightness", false)) {
            brightnessController.setBrightnessMode(0);
            brightnessController.setBrightnessLevel(0, false);
        }
    }

    /**
     * Returns "" for unplugged or unknown values such as -1, and callers treat that as "no label"
     * and keep the previous one.
     */
    private String getChargeTypeName(int plugType) {
        if (plugType == BatteryManager.BATTERY_PLUGGED_USB)
            return "USB port";
        else if (plugType == BatteryManager.BATTERY_PLUGGED_AC)
            return "AC charger";
        else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
            return "Wireless";

        return "";
    }

    /**
     * Always true when the evening preference is off; otherwise false from 23:00 through 07:59.
     * For example, hour 22 gives true, 23 gives false, 7 gives false and 8 gives true.
     */
    private boolean isDaytime() {
        if (!SafePreferences.getBoolean(settings, "key_setting_no_prompt_evening", true))
            return true;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return !(hour >= 23 || hour < 8);
    }

    private SoundPlayer soundPlayer;
    private PowerController powerController;
    private BluetoothController bluetoothController;
    private BrightnessController brightnessController;
    private SyncController syncController;

    /**
     * Synchronized because each broadcast runs on its own thread, and all of them read and write
     * the same session fields.
     */
    private synchronized void handleBatteryAction(String action, Intent intent, Context context) {
        switch (action) {
            case Intent.ACTION_POWER_DISCONNECTED: {
                charging = false;

                final long now = System.currentTimeMillis();
                final long chargeTime = now - chargeStartTime;
                // Statistics are written only if a power-connected was seen first; otherwise
                // chargeStartTime is -1 and chargeTime is meaningless.
                if (chargeStartTime != -1) {
                    Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_POWER_DISCONNECTED : " + lastChargeType);
                    // If no plug label was seen this session, the previously stored charge type is
                    // kept.
                    if (lastChargeType != null && !lastChargeType.equals(""))
                        SafePreferences.putString(settings, "last_charge_type", lastChargeType);
                    SafePreferences.putInt(settings, "last_charge_start_level", chargeStartLevel);
                    SafePreferences.putInt(settings, "last_charge_stop_level", batteryInfo.level);
                    SafePreferences.putLong(settings, "last_charge_time", chargeTime);
                    long overcharged = -1;
                    // Counts as overcharged when the device stayed plugged more than 2 minutes
                    // (120000 ms) after first reaching 100%. For example, full at t and unplugged
                    // at t+5 min stores 180000 ms. Otherwise it counts as healthy if the charge
                    // started below 20 and ended at 90 or above, and as normal in all other cases;
                    // both of those store -1.
                    if (fullChargeTime > 0 && (System.currentTimeMillis() - fullChargeTime > 2 * 60 * 1000)) {
                        SafePreferences.putInt(settings, "key_charge_overcharged", SafePreferences.getInt(settings, "key_charge_overcharged", 0) + 1);
                        overcharged = System.currentTimeMillis() - fullChargeTime - (2 * 60 * 1000);
                        SafePreferences.putLong(settings, "key_overcharged_charge_time", overcharged);
                    } else if (chargeStartLevel < 20 && batteryInfo.level >= 90) {
                        SafePreferences.putInt(settings, "key_charge_healthy", SafePreferences.getInt(settings, "key_charge_healthy", 0) + 1);
                        SafePreferences.putLong(settings, "key_overcharged_charge_time", overcharged);
                    } else {
                        SafePreferences.putInt(settings, "key_charge_normal", SafePreferences.getInt(settings, "key_charge_normal", 0) + 1);
                        SafePreferences.putLong(settings, "key_overcharged_charge_time", overcharged);
                    }

                    // The duration is recorded only for a session that started below 100 and ended
                    // at 100; every other session stores -1.
                    if (chargeStartLevel < 100 && batteryInfo.level == 100) {
                        SafePreferences.putLong(settings, "key_full_charge_duration", fullChargeTime - chargeStartTime);
                    } else
                        SafePreferences.putLong(settings, "key_full_charge_duration", -1);
                }

                chargeSoundPlayed = 0;
                // Resetting here makes the next disconnect without a fresh connect skip the
                // statistics.
                fullChargeTime = chargeStartTime = -1;

                Log.d("ReceiverStatusBattery--", "onReceive: enableDisplayChargeResult: " + enableDisplayChargeResult);

                // This can run even when no session was recorded. FLAG_ACTIVITY_NEW_TASK is
                // required because the activity is started from the application context.
                if (SafePreferences.getBoolean(settings, "key_display_charge_result", false) && enableDisplayChargeResult) {
                    Intent it = new Intent(this.context, ChargeResultActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(it);
                }
                break;
            }

            case Intent.ACTION_POWER_CONNECTED:
                charging = true;
                // Taken from the cached snapshot, i.e. the level of the most recent
                // battery-changed update before the connect.
                chargeStartLevel = batteryInfo.level;
                chargeStartTime = System.currentTimeMillis();
                Log.d("ReceiverStatusBattery--", "onReceive: enableOptimize: " + enableOptimize);

                // Skipped when the battery is already at 100. A missing activity is caught and
                // only printed.
                if (SafePreferences.getBoolean(settings, "is_auto_fast_charge_enable", false) && enableOptimize && batteryInfo.level != 100) {
                    Intent intent_get_activity = new Intent(this.context, NewOptimizeActivity.class);
                    intent_get_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_get_activity.putExtra("isCharging", true);
                    intent_get_activity.putExtra("isEnableFastChargeFromService", true);
                    try {
                        this.context.startActivity(intent_get_activity);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                applyPowerSavings();
                break;

            case Intent.ACTION_BATTERY_CHANGED:
                Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_BATTERY_CHANGED");
                // Level defaults to 0 when the extra is absent, and it is stored raw without
                // dividing by scale.
                batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                batteryInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                batteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                batteryInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);

                // Charging state as known before this update
                final boolean oldCharging =
                        batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;
                // Status is overwritten only after oldCharging was computed, so the first update
                // reporting charging is still treated as not charging; the change takes effect on
                // the next update.
                batteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                if (oldCharging) {
                    if (batteryInfo.level == 100) {
                        // fullChargeTime is set on the first full update of this session.
                        if (fullChargeTime == -1)
                            fullChargeTime = System.currentTimeMillis();

                        if (SafePreferences.getBoolean(settings, "is_sound_enable", true)) {
                            // The sound also requires the connect flag and the daytime window. Any
                            // sound in the shared player is stopped first, but playSound uses its
                            // own MediaPlayer.
                            if (isDaytime() && chargeSoundPlayed == 0 && charging) {
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                playSound(this.context, R.raw.charge_over);
                                chargeSoundPlayed++;
                            }
                        }
                    }
                }

                int remainTime = 0;
                if (oldCharging) {
                    // The plug type is refreshed only on the charging path; otherwise the previous
                    // value stays in batteryInfo.
                    batteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (!getChargeTypeName(batteryInfo.plugged).equals(""))
                        lastChargeType = getChargeTypeName(batteryInfo.plugged);
                    Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_BATTERY_CHANGED : " + lastChargeType);
                    boolean usb = batteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_USB;
                    // Every plug other than USB, including wireless and -1, is estimated as AC.
                    remainTime = BatteryEstimator.estimateChargeMinutes(batteryInfo.level, usb ? BatteryEstimator.PlugType.USB : BatteryEstimator.PlugType.AC);
                    // Hours are capped at 20 but minutes are not. For example, 1330 minutes gives
                    // 22 hours, capped to 20, plus 10 minutes.
                    batteryInfo.remainingHours = remainTime / 60;
                    if (batteryInfo.remainingHours > 20)
                        batteryInfo.remainingHours = 20;
                } else {
                    remainTime = BatteryEstimator.estimateUsageMinutes(batteryInfo.level);
                    batteryInfo.remainingHours = remainTime / 60;
                    if (batteryInfo.remainingHours > 20)
                        batteryInfo.remainingHours = 20;
                }

                batteryInfo.remainingMinutes = remainTime % 60;
                // This reuses the incoming intent, so its original extras go out along with batteryInfo.
                intent.setAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
                intent.putExtra("battery_info_key", batteryInfo);
                try {
                    this.context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // This resends the last cached batteryInfo without reading the battery again.
            case "smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE":
                // Reuses the request intent, so any extras it carried are sent along with the
                // snapshot.
                intent.setAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
                intent.putExtra("battery_info_key", batteryInfo);
                try {
                    this.context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // This action comes through the manifest's filter; register does not add it.
            case Intent.ACTION_BOOT_COMPLETED:

                // Uses the handler's context argument rather than the stored one. On Android O and
                // later a background start has to go through startForegroundService.
                Intent serviceIntent = new Intent(context, MasterCleanerService.class);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
                break;
        }
        // Runs after every action, including ones that did not change the level, and stores the
        // cached value.
        BatteryDataStore.saveLevel(settings, batteryInfo.level);
    }

    /**
     * Used as the completion listener so that each player's resources are freed once its sound
     * finishes.
     */
    private static void releasePlayer(MediaPlayer player) {
        player.release();

    }

    public final void unregister(Context context) {
        // A null context is ignored. The receiver was registered on the application context.
        if (context != null)
            context.getApplicationContext().unregisterReceiver(this);
    }

    /**
     * Must be called before broadcasts arrive, because the handler relies on the context, settings
     * and controllers set here. The actual registration is delegated to MasterCleanerService.
     */
    public final void register(Context context) {
        this.context = context.getApplicationContext();
        settings = DeviceUtils.getPrefs(this.context);
        soundPlayer = SoundPlayer.getInstance(this.context);
        powerController = PowerController.getInstance(this.context);
        bluetoothController = BluetoothController.getInstance(this.context);
        brightnessController = BrightnessController.getInstance(this.context);
        syncController = SyncController.getInstance();
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_POWER_CONNECTED);
        intent.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intent.addAction(Intent.ACTION_BATTERY_CHANGED);
        intent.addAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        MasterCleanerService.registerAppReceiver(this.context, this, intent);
    }

    /**
     * Creates a new MediaPlayer on each call. If create returns null on failure, the resulting
     * exception is caught and only printed.
     */
    public void playSound(Context context, int sound) {
        try {
            MediaPlayer alert = MediaPlayer.create(context, sound);
            alert.setOnCompletionListener(ReceiverStatusBattery::releasePlayer);
            alert.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Each broadcast is handled on a new thread, so onReceive returns at once; the handler
        // takes one update at a time. Intents without an action are dropped.
        Runnable runnable = () -> handleBatteryAction(action, intent, context);
        Thread handleBattery = new Thread(runnable);
        handleBattery.start();
    }
}
