/*
 * Tests for the battery screens: manager, charge history, settings, saver modes, the mode editor
 * and device info. Battery readings arrive through send(), which broadcasts a BatteryInfo on the
 * app's custom action and idles the main looper so receivers have updated the views. History
 * levels, charge counts and switch states live in the shared ProviderPreferences, and saved modes
 * in ModeStore. Tests seed these before building the activity that reads them. Some private lists,
 * such as chart points and pie entries, are read by reflection.
 */
package com.alterel.supercleaner.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alterel.supercleaner.mode.NewModeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import app.model.BatteryInfo;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;
import w4.BatteryDataStore;
import w4.ModeStore;

@RunWith(RobolectricTestRunner.class)
public class BatteryScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same preference store the screens read, so values put here before setup() are
     * what the activity loads.
     */
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void send(BatteryInfo info) {
        context.sendBroadcast(new Intent("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND").putExtra("battery_info_key", info));
        // Idling is needed because broadcast delivery is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BatteryInfo battery(int level, int status) {
        BatteryInfo info = new BatteryInfo();
        info.level = level;
        // Scale 100 makes level a percentage. The assertions show a temperature of 312 displayed
        // as 31.2 ℃ and a voltage of 3850 as 3.85 V.
        info.scale = 100;
        info.status = status;
        info.temperature = 312;
        info.voltage = 3850;
        info.health = BatteryManager.BATTERY_HEALTH_GOOD;
        info.technology = "Li-ion";
        return info;
    }

    @Test
    public void managerShowsLevelAndTimeLeftAndOpensItsScreens() {
        BatteryManagerActivity activity = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
        send(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The expected text ends in two spaces, which must match exactly.
        assertEquals("40%  ", text(activity, R.id.tvPercent));
        // For 40% discharging, with no remaining-time fields set, the screen is expected to show 8
        // hours 40 minutes.
        assertEquals("8", text(activity, R.id.time_view_hour));
        assertEquals("40", text(activity, R.id.time_view_minute));
        assertEquals("31.2\u2103", text(activity, R.id.battery_detail_temperature));

        BatteryInfo charging = battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        // While charging, the remaining hours and minutes come straight from these fields, and the
        // title switches to time to full charge.
        charging.remainingHours = 1;
        charging.remainingMinutes = 30;
        send(charging);
        assertEquals("Time to full charge", text(activity, R.id.tv_time_left_title));
        assertEquals("1", text(activity, R.id.time_view_hour));
        assertEquals("30", text(activity, R.id.time_view_minute));

        send(battery(100, BatteryManager.BATTERY_STATUS_CHARGING));
        // At 100% and charging, the estimate value is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.home_tv_estimate_time_value).getVisibility());

        activity.findViewById(R.id.btn_charge_history).performClick();
        assertEquals(ChargeHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_battery_saver).performClick();
        assertEquals(BatterySaverModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsThreeDaysAndDropsOlderLevels() {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.add(Calendar.DATE, -1);
        int yesterday = calendar.get(Calendar.DATE);
        // Moving back two more days puts old three days before today, while yesterday is one day
        // back.
        calendar.add(Calendar.DATE, -2);
        int old = calendar.get(Calendar.DATE);
        // Keys are built from day of month and hour. The three seeded levels are 80 (today at hour
        // 0), 60 (yesterday at hour 5) and 30 (three days back at hour 5).
        prefs.putInt("battery_level_" + BatteryDataStore.buildKey(today, 0), 80);
        prefs.putInt("battery_level_" + BatteryDataStore.buildKey(yesterday, 5), 60);
        prefs.putInt("battery_level_" + BatteryDataStore.buildKey(old, 5), 30);

        BatteryManagerActivity activity = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.batteryInfoLayouttest);
        // The pager opens on page 2, today.
        assertEquals(2, pager.getCurrentItem());
        List<?> charts = ReflectionHelpers.getField(activity.findViewById(R.id.my_history_chart), "charts");
        // Today's chart has one point for each hour from 0 through the current hour. Yesterday's
        // chart is expected to hold 25 points.
        assertEquals(hour + 1, ((List<?>) ReflectionHelpers.getField(charts.get(2), "points")).size());
        assertEquals(25, ((List<?>) ReflectionHelpers.getField(charts.get(1), "points")).size());
        // The entry from three days back is expected to be removed when the screen loads, reading
        // as -1, while yesterday's 60 is kept.
        assertEquals(-1, BatteryDataStore.getValue(prefs, BatteryDataStore.buildKey(old, 5)));
        assertEquals(60, BatteryDataStore.getValue(prefs, BatteryDataStore.buildKey(yesterday, 5)));
        Calendar now = Calendar.getInstance();
        // The label format is day-month-year with a 1-based month and no zero padding.
        String label = now.get(Calendar.DATE) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
        pager.setCurrentItem(1);
        // Paging away and back triggers the page-change handling that sets the date label.
        pager.setCurrentItem(2);
        assertEquals(label, text(activity, R.id.chargerecord_week_total));
    }

    @Test
    public void chargeHistoryShowsCountsAndLastCharge() {
        ChargeHistoryActivity empty = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
        assertEquals("0", text(empty, R.id.tv_charge_count));
        List<?> entries = ReflectionHelpers.getField(empty, "chargeEntries");
        // With nothing stored, the test expects 94 as the second pie entry.
        assertEquals(94f, ((com.github.mikephil.charting.data.PieEntry) entries.get(1)).getY(), 0);

        prefs.putInt("key_charge_normal", 4);
        prefs.putInt("key_charge_healthy", 10);
        prefs.putInt("key_charge_overcharged", 1);
        prefs.putInt("last_charge_start_level", 20);
        prefs.putInt("last_charge_stop_level", 90);
        prefs.putString("last_charge_type", "USB port");
        prefs.putLong("last_charge_time", 8_100_000L);
        ChargeHistoryActivity activity = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
        // Normal 4 + healthy 10 + overcharged 1 gives 15 charges.
        assertEquals("15", text(activity, R.id.tv_charge_count));
        assertEquals("USB port", text(activity, R.id.charge_type_value));
        assertEquals("20% to 90%", text(activity, R.id.charge_quantity_value));
        // 8,100,000 ms is 8100 s, which is 2 h and 15 min.
        assertEquals("2h 15m", text(activity, R.id.charge_duration_value));
    }

    @Test
    public void settingsSwitchesStoreTheirKeysAfterTheirPermissionSteps() {
        BatterySettingActivity activity = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        tap(activity.findViewById(R.id.sw_sound_setting));
        // The getBoolean default is true, so reading false proves the tap wrote the key.
        assertFalse(prefs.getBoolean("is_sound_enable", true));

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        tap(activity.findViewById(R.id.sw_reduce_brightness));
        // With write-settings access ignored, tapping brightness opens a dialog. Its left button
        // declines, so no reduce_brightness value is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertFalse(prefs.contains("reduce_brightness", 1));

        // Bluetooth connect is denied, and the stored switch state starts false, before the
        // settings screen is built again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        prefs.putBoolean("turn_off_bluetooth", false);
        activity = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        tap(activity.findViewById(R.id.sw_turn_off_bluetooth));
        // The right button goes ahead to the permission request, whose result is delivered by hand
        // under request code 3907.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        String[] bluetooth = {Manifest.permission.BLUETOOTH_CONNECT};
        activity.onRequestPermissionsResult(3907, bluetooth, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("turn_off_bluetooth", false));
        // The permission is granted on the shadow before the granted result arrives, so any
        // permission check made while handling it agrees with that result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity.onRequestPermissionsResult(3907, bluetooth, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("turn_off_bluetooth", false));
    }

    @Test
    public void saverTabsAndPagerMoveTogether() {
        BatterySaverModeActivity activity = Robolectric.buildActivity(BatterySaverModeActivity.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.my_tab_layout);
        ViewPager pager = activity.findViewById(R.id.my_viewpager_saver_mode);
        assertEquals("Modes", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // As on the app manager, moving the pager back to page 0 is expected to turn the first tab
        // white.
        pager.setCurrentItem(0);
        assertEquals(android.graphics.Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void modeListOpensTheEditorForAModeAndForAdding() {
        ModeStore.saveModeValue("Work", "[]");
        BatterySaverModeActivity activity = Robolectric.buildActivity(BatterySaverModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = activity.findViewById(R.id.mode_list);
        assertEquals("Work", text(list.getChildAt(0), R.id.mode_name));
        // The seeded mode is listed first and the add entry comes after it.
        assertEquals("Add new mode", text(list.getChildAt(1), R.id.mode_name));
        list.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewModeActivity.class.getName(), edit.getComponent().getClassName());
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra would fail the assertion.
        assertFalse(edit.getBooleanExtra("is_mode_add", true));
        assertEquals("Work", edit.getStringExtra("key"));
        list.getChildAt(1).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("is_mode_add", false));
    }

    private NewModeActivity editor(Intent intent) {
        return Robolectric.buildActivity(NewModeActivity.class, intent).setup().get();
    }

    @Test
    public void editorSavesANewModeWithThePickedBrightness() throws Exception {
        NewModeActivity activity = editor(new Intent(context, NewModeActivity.class).putExtra("is_mode_add", true));
        activity.findViewById(R.id.brightness_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup body = picker.findViewById(R.id.dialog_body);
        // The last child of the dialog body holds the brightness options; the one at index 1 is
        // picked.
        ViewGroup options = (ViewGroup) body.getChildAt(body.getChildCount() - 1);
        options.getChildAt(1).performClick();
        picker.findViewById(R.id.left_btn).performClick();
        // The picked option is expected to show as 51% and to be stored as 130 in the second field
        // of the first saved entry.
        assertEquals("51%", text(activity.findViewById(R.id.brightness_layout), R.id.settingvalue));
        activity.findViewById(R.id.save).performClick();
        JSONArray saved = new JSONArray(ModeStore.getModeValue("My mode"));
        // A new mode is saved under the name "My mode" with eight setting entries, and the editor
        // then finishes.
        assertEquals(8, saved.length());
        assertEquals(130, saved.getJSONArray(0).getInt(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorRefusesTakenAndReservedNamesAndRenames() {
        // Work is stored with one screen-setting entry so that it has non-empty content.
        ModeStore.saveModeValue("Work", "[[" + R.string.mode_newmode_screen_setting + ",0]]");
        NewModeActivity add = editor(new Intent(context, NewModeActivity.class).putExtra("is_mode_add", true));
        ((TextView) add.findViewById(R.id.nameedit)).setText("Work");
        add.findViewById(R.id.save).performClick();
        ((TextView) add.findViewById(R.id.nameedit)).setText("General");
        add.findViewById(R.id.save).performClick();
        // Both "Work", which is already taken, and "General" are expected to be refused. Only the
        // seeded mode remains and the editor stays open.
        assertEquals(1, ModeStore.getAllModes().size());
        assertFalse(add.isFinishing());

        NewModeActivity rename = editor(new Intent(context, NewModeActivity.class).putExtra("is_mode_add", false).putExtra("key", "Work"));
        ((TextView) rename.findViewById(R.id.nameedit)).setText("Office");
        // Renaming moves the stored value: the old key disappears and the new one exists.
        rename.findViewById(R.id.save).performClick();
        assertNull(ModeStore.getModeValue("Work"));
        assertNotNull(ModeStore.getModeValue("Office"));

        ModeStore.saveModeValue("Home", "[]");
        NewModeActivity clash = editor(new Intent(context, NewModeActivity.class).putExtra("is_mode_add", false).putExtra("key", "Office"));
        ((TextView) clash.findViewById(R.id.nameedit)).setText("Home");
        clash.findViewById(R.id.save).performClick();
        // Renaming onto an existing mode is refused. Home keeps its own "[]" and Office is kept.
        assertEquals("[]", ModeStore.getModeValue("Home"));
        assertNotNull(ModeStore.getModeValue("Office"));
    }

    @Test
    public void badStoredModeShowsTheErrorDialog() {
        // Stored text that is not JSON should make the editor show its error dialog when it opens.
        ModeStore.saveModeValue("Broken", "not json");
        editor(new Intent(context, NewModeActivity.class).putExtra("is_mode_add", false).putExtra("key", "Broken"));
        assertEquals("Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deviceInfoShowsBatteryFields() {
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        send(battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("45%", text(activity, R.id.device_battery_info_field_detail_current_level));
        assertEquals("Good", text(activity, R.id.device_battery_info_field_detail_status));
        assertEquals("31.2\u2103", text(activity, R.id.device_battery_info_field_detail_temperature));
        assertEquals("3.85 V", text(activity, R.id.device_battery_info_field_detail_voltage));
        int capacity = activity.getBatteryCapacity();
        // The current power is level times capacity divided by 100, in integer math. For example,
        // a capacity of 4000 gives 1800 mAH.
        assertEquals(45 * capacity / 100 + " mAH", text(activity, R.id.device_battery_info_field_detail_current_power));

        // The unit value 0 is expected to switch to Fahrenheit. The same reading is sent again so
        // the field redraws: 31.2 × 1.8 + 32 = 88.16, shown as 88.2 ℉.
        prefs.putInt("temperature_unit", 0);
        send(battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("88.2\u2109", text(activity, R.id.device_battery_info_field_detail_temperature));
    }
}
