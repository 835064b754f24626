/*
 * Tests for the app manager and rarely-used-app screens. Setup makes AsyncTasks run inline and
 * adds a mounted storage volume. install() registers a fake package with the shadow package
 * manager and attaches fake StorageStats for it. page() idles the main looper, takes the user or
 * system list fragment, and lays its RecyclerView out at a fixed size so rows can be read as
 * views. The tests cover sort order, labels and sizes, reloads on broadcasts and recreation, the
 * usage-access dialog, and the app-info dialog's intents.
 */
package com.alterel.supercleaner.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alterel.supercleaner.deepclean.RarelyUsedAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.format.SizeFormatter;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * A fixed update time, so the expected date string is built from the same millis the package
     * reports.
     */
    private static final long UPDATED = 1_700_000_000_000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        // Tasks run on the calling thread, so loads finish within the setup or click that starts
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "v", Environment.getExternalStorageDirectory(), "Volume", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    /**
     * Code and cache bytes are both set to the given amount and data bytes to 10. The 1000-byte
     * app is expected to show 1010, which is code plus data; it would show 2010 if cache were
     * counted.
     */
    private void install(String packageName, String label, boolean system, long bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = UPDATED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", bytes);
        ReflectionHelpers.setField(stats, "dataBytes", 10L);
        ReflectionHelpers.setField(stats, "cacheBytes", bytes);
        StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
        // The same stats are registered under the default UUID and under the added volume's UUID,
        // so a query against either one finds them.
        shadowOf(manager).addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
        String volume = context.getSystemService(StorageManager.class).getStorageVolumes().get(0).getUuid();
        shadowOf(manager).addStorageStats(java.util.UUID.fromString(volume), packageName, Process.myUserHandle(), stats);
    }

    private static List<View> rows(RecyclerView list) {
        // Measuring and laying out at 720×1280 makes the RecyclerView bind holders. A row that
        // does not fit in that height has no holder, and itemView would then fail, so the lists
        // used here must stay short.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.item_manager_app_name));
        }
        return names;
    }

    /** The rows of page 0 (user) or 1 (system) of the latest load. */
    private static List<View> page(AppManagerActivity activity, int page) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Only the last two fragments are used: page 0 is the second-to-last and page 1 the last.
        // For example, with four fragments page 1 reads index 3.
        Fragment fragment = fragments.get(fragments.size() - 2 + page);
        return rows(fragment.getView().findViewById(R.id.app_manager_list_app));
    }

    private AppManagerActivity appManager() {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsUserAppsByNameWithUpdateAndSize() {
        install("com.example.beta", "Beta", false, 2000);
        install("com.example.alpha", "alpha", false, 1000);
        List<View> rows = page(appManager(), 0);
        // The sort ignores case: plain String order would put "Beta" before "alpha", because
        // upper-case letters sort first.
        assertEquals(List.of("alpha", "Beta"), names(rows));
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date(UPDATED));
        assertEquals("Updated: " + date, text(rows.get(0), R.id.item_manager_app_last_update));
        assertEquals(SizeFormatter.format(context, 1010), text(rows.get(0), R.id.item_manager_app_size));
    }

    @Test
    public void tabsAndPagerMoveTogether() {
        AppManagerActivity activity = appManager();
        ViewGroup tabs = activity.findViewById(R.id.my_tab_app_manager_mode);
        ViewPager pager = activity.findViewById(R.id.my_viewpager_app_manager_mode);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // After the pager is moved back to page 0, the first tab's text is expected to turn white.
        assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void aNewPackageReloadsTheList() {
        install("com.example.alpha", "alpha", false, 1000);
        AppManagerActivity activity = appManager();
        install("com.example.gamma", "Gamma", false, 1000);
        // The package is installed after the first load, so only the package-added broadcast can
        // bring Gamma into the list.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        assertEquals(List.of("alpha", "Gamma"), names(page(activity, 0)));
    }

    @Test
    public void theListComesBackWhenTheScreenIsRecreated() {
        install("com.example.alpha", "alpha", false, 1000);
        // The controller is kept so that recreate() can be called on the same activity later.
        org.robolectric.android.controller.ActivityController<AppManagerActivity> screen =
                Robolectric.buildActivity(AppManagerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("alpha"), names(page(screen.recreate().get(), 0)));
    }

    @Test
    public void withoutUsageAccessADialogShowsAndTheListStillLoads() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Marks usage-stats access as ignored for this app. The test expects a dialog and still
        // expects the list to load.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        install("com.example.alpha", "alpha", false, 1000);
        AppManagerActivity activity = appManager();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("alpha"), names(page(activity, 0)));
    }

    @Test
    public void statsBroadcastRedrawsRows() {
        install("com.example.alpha", "alpha", false, 1000);
        AppManagerActivity activity = appManager();
        page(activity, 0);
        // Installs the same package again under a new label. Only a redraw from fresh data after
        // the stats broadcast can show "Alpha Pro".
        install("com.example.alpha", "Alpha Pro", false, 1000);
        context.sendBroadcast(new Intent("smarttool.phonecleaner.phoneoptimizeronGetStatsCompleted"));
        assertEquals(List.of("Alpha Pro"), names(page(activity, 0)));
    }

    @Test
    public void detailsOfferUninstallForUserAppsOnlyAndOpenSettings() {
        install("com.example.alpha", "alpha", false, 1000);
        install("com.example.core", "Core", true, 1000);
        AppManagerActivity activity = appManager();
        page(activity, 1).get(0).performClick();
        Dialog system = ShadowDialog.getLatestDialog();
        // The system app's dialog is expected to hide uninstall, while its icon opens the system
        // app-details settings for that package.
        assertEquals(View.GONE, system.findViewById(R.id.dialog_app_info_uninstall).getVisibility());
        system.findViewById(R.id.dialog_app_info_icon).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.core", details.getDataString());

        page(activity, 0).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_app_info_uninstall).performClick();
        // The uninstall intent is read from the application's shadow rather than the activity's,
        // so it is started through the application context.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.alpha", uninstall.getDataString());
    }

    @Test
    public void rarelyUsedListsUserAppsLargerFirst() {
        install("com.example.small", "Small", false, 100);
        install("com.example.big", "Big", false, 200);
        // Big is 210 bytes and Small 110 (code plus the 10 data bytes), so Big comes first. Core
        // is left out because it is a system app, even though it is the largest.
        install("com.example.core", "Core", true, 300);
        RarelyUsedAppActivity activity = Robolectric.buildActivity(RarelyUsedAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> rows = rows(activity.findViewById(R.id.app_manager_list_rarely_used_app));
        assertEquals(List.of("Big", "Small"), names(rows));
        assertTrue(((TextView) activity.findViewById(R.id.tv_scanning_app)).getText().toString().startsWith("Scanning "));
        rows.get(0).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_app_info_uninstall).getVisibility());
    }
}
