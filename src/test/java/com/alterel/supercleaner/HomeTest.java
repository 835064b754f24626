/*
 * Drives MainActivity under Robolectric with fixed storage and memory figures and checks what the
 * home screen shows and where each control leads. Each test starts the activity through start(),
 * which keeps the controller so destroy() can tear it down and clear MasterCleanerService.instance
 * before the next test. started() pops the next started activity, so each assertion consumes one
 * launch, and rightButton() presses the positive button of the latest dialog to follow where it
 * leads. App op and overlay states are set just before the tap they govern.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.deepclean.RarelyUsedAppActivity;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.storageanalyze.StorageAnalyzeActivity;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.DeviceInfoActivity;
import com.alterel.supercleaner.view.activity.PersonalActivity;
import com.alterel.supercleaner.view.activity.SpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.model.BatteryInfo;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values put here before start() are the ones the tests expect the activity to read.
     */
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);
    private ActivityController<MainActivity> controller;

    @Before
    public void host() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // 100 blocks with 25 free and 25 available leaves 75 of 100 in use, the 75 the storage
        // gauge is expected to show.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 4 GB total and 1 GB available, 3 of 4 GB are in use, so the RAM gauge is expected
        // to read 75%.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    @After
    public void destroy() {
        if (controller != null) controller.destroy();
        // The instance is static, so a value set by one test would otherwise leak into the next.
        MasterCleanerService.instance = null;
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs main-thread work posted during setup so the screen has settled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String started() {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Null means nothing was launched, which the tests use to show that a tap was held back by
        // a permission dialog.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String tap(int id) {
        controller.get().findViewById(id).performClick();
        return started();
    }

    private Intent rightButton() {
        // Acts on the most recently shown dialog, so it must follow the tap that opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void appOp(String op, int mode) {
        // Sets the mode for this app's own uid and package, the pair a permission check for the
        // running app looks up.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), context.getPackageName(), mode);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartStoresInstallTimeAndStartsTheService() {
        start();
        long installed = prefs.getLong("app_installed_time", -1);
        assertTrue(installed > 0);
        assertEquals(MasterCleanerService.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
        assertEquals("Phone Cleaner", text(R.id.toolbar_title));
        controller.destroy();

        // With an instance present and an install time of 5 already stored, the second start must
        // keep the 5 and start no service.
        MasterCleanerService.instance = new Object();
        prefs.putLong("app_installed_time", 5);
        start();
        assertEquals(5, prefs.getLong("app_installed_time", -1));
        assertNull(shadowOf(controller.get()).getNextStartedService());
    }

    @Test
    public void gaugesShowStorageRamAndCpu() {
        // With temperature unit 0 the CPU reading is expected in degrees Fahrenheit.
        prefs.putInt("temperature_unit", 0);
        start();
        assertEquals("75", text(R.id.storage_progress_value));
        assertEquals("75%\n RAM", text(R.id.main_info_ram_value));
        assertTrue(text(R.id.main_info_cpu_value).endsWith("\u00b0F\n CPU"));
    }

    @Test
    public void storageButtonsAskForAccessFirst() {
        // Ignoring the all-files access op makes the storage buttons open the permission dialog
        // instead of their screens.
        appOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_IGNORED);
        start();
        assertNull(tap(R.id.home_btn_clean));
        Intent settings = rightButton();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:smarttool.phonecleaner.phoneoptimizer", settings.getDataString());

        appOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed the same buttons launch their screens directly, each tap
        // consuming its own started intent.
        assertEquals(JunkCleanActivity.class.getName(), tap(R.id.home_btn_clean));
        assertEquals(JunkCleanActivity.class.getName(), tap(R.id.btn_junk_clean));
        assertEquals(StorageAnalyzeActivity.class.getName(), tap(R.id.btn_analyze_storage));
        assertEquals(DeepCleanActivity.class.getName(), tap(R.id.btn_deep_clean));
        assertEquals(FindDuplicateFileActivity.class.getName(), tap(R.id.btn_find_duplicate_files));
    }

    @Test
    public void rarelyUsedAppsNeedUsageAccessAndInfoButtonsOpenTheirScreens() {
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        start();
        // Without usage access the tap launches nothing and the dialog leads to usage access
        // settings.
        assertNull(tap(R.id.btn_show_rarely_used_app));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, rightButton().getAction());
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        assertEquals(RarelyUsedAppActivity.class.getName(), tap(R.id.btn_show_rarely_used_app));

        assertEquals(AppManagerActivity.class.getName(), tap(R.id.btn_app_manager));
        assertEquals(DeviceInfoActivity.class.getName(), tap(R.id.main_info_ram));
        assertEquals(DeviceInfoActivity.class.getName(), tap(R.id.main_info_cpu));
        shadowOf(controller.get()).clickMenuItem(R.id.action_personal);
        assertEquals(PersonalActivity.class.getName(), started());
    }

    @Test
    public void batteryInfoFromTheServiceGoesToDeviceInfo() {
        start();
        // Starting is expected to broadcast a request for fresh battery data.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE".equals(i.getAction())));
        BatteryInfo info = new BatteryInfo();
        info.level = 42;
        // A level of 42 sent in this broadcast must reach DeviceInfoActivity as the batteryInfo
        // extra once the device info button is pressed.
        context.sendBroadcast(new Intent("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND").putExtra("battery_info_key", info));
        // The receiver runs on the main looper, so the looper must be idled before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.btn_show_device_info).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(42, ((BatteryInfo) intent.getParcelableExtra("batteryInfo")).level);
    }

    private View card(ViewPager2 pager, int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2 binds its pages only after measure and layout; a 720 by 240 pixel pass gives
        // the inner RecyclerView the holder looked up below, which would otherwise be null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 240);
        // The pager's first child is its internal RecyclerView.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void carouselAdvancesAndEachCardOpensItsScreen() throws Exception {
        start();
        ViewPager2 pager = controller.get().findViewById(R.id.my_viewpager_main_feature);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // Real time passes so the carousel's timer can fire; after idling, one step from page 0 to
        // page 1 is expected.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        View duplicate = card(pager, 4);
        assertEquals("Duplicate Files", ((TextView) duplicate.findViewById(R.id.feature_title)).getText().toString());
        duplicate.performClick();
        assertEquals(FindDuplicateFileActivity.class.getName(), started());
        card(pager, 0).performClick();
        assertEquals(SpeedTestActivity.class.getName(), started());
        card(pager, 1).performClick();
        assertEquals(BatteryManagerActivity.class.getName(), started());

        card(pager, 2).performClick();
        // Without overlay permission, card 2 opens a dialog leading to overlay settings; once
        // drawing over other apps is allowed, the same card opens AppLockActivity.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, rightButton().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        card(pager, 2).performClick();
        assertEquals(AppLockActivity.class.getName(), started());

        // Card 3 is gated on usage access the same way, refused first and then allowed.
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        card(pager, 3).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, rightButton().getAction());
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        card(pager, 3).performClick();
        assertEquals(AppMonitorActivity.class.getName(), started());
    }

    @Test
    public void localBroadcastsRecreateAndHideTheAd() {
        MainActivity first = start();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_toolbar_after_upgrade_vip"));
        shadowOf(Looper.getMainLooper()).idle();
        // The upgrade broadcast is expected to hide the native ad view.
        assertEquals(View.GONE, first.findViewById(R.id.my_native_ads_template).getVisibility());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("reload_view_after_change_language"));
        shadowOf(Looper.getMainLooper()).idle();
        // The language broadcast is expected to recreate the activity, so the controller now holds
        // a new instance and the first one is destroyed.
        assertNotSame(first, controller.get());
        assertTrue(first.isDestroyed());
    }

    @Test
    public void deniedStorageRequestToasts() {
        MainActivity activity = start();
        // A granted result must not toast; only the denied result below shows the storage message.
        activity.onRequestPermissionsResult(9999, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        activity.onRequestPermissionsResult(9999, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access is needed to clean files.", ShadowToast.getTextOfLatestToast());
    }
}
