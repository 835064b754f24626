/*
 * Robolectric tests for junk cleaning. A scan fills an expandable list whose groups the tests read
 * by index: 0 holds app caches led by a "System cache" row, 1 APK files, 2 log and temporary
 * files, 3 large files, 4 files under Download. Large and Download rows start unselected, so
 * cleaning deletes the rest and stores "last_time_clean", while a selected large file first needs
 * a confirm dialog. Cache rows come from StorageStatsManager shadows keyed by volume UUID, so
 * helpers install packages and register volumes before scanning; settings tests check the
 * threshold index and the ignored-video flag.
 */
package com.alterel.supercleaner.junkcleaner.ui;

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
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alterel.supercleaner.view.activity.ThankYouActivity;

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
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.format.SizeFormatter;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import junk.JunkItem;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    /**
     * One mebibyte, 1,048,576 bytes, so 60 * MB is 62,914,560.
     */
    private static final long MB = 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTask work inline so the scan ends during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Creates the file and its parent folders and sets an exact length without writing content.
     */
    private File file(String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Sets the usage-stats app-op for this app; MODE_IGNORED makes the screen ask for usage
     * access.
     */
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    private JunkCleanActivity scan(Intent intent) {
        // Idles the main looper after setup so results posted from the scan reach the list.
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private JunkCleanActivity scan() {
        return scan(new Intent(context, JunkCleanActivity.class));
    }

    private static ExpandableListView list(JunkCleanActivity activity) {
        return activity.findViewById(R.id.junk_list);
    }

    /**
     * Reads the labels of one group's children straight from the adapter, in adapter order; the
     * group need not be expanded.
     */
    private static List<String> labels(JunkCleanActivity activity, int group) {
        ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            labels.add(((JunkItem) adapter.getChild(group, i)).getLabel());
        }
        return labels;
    }

    private static JunkItem child(JunkCleanActivity activity, int group, int position) {
        return (JunkItem) list(activity).getExpandableListAdapter().getChild(group, position);
    }

    private static void tapChild(JunkCleanActivity activity, int group, int position) {
        // A collapsed group's children have no flat position, so the group is expanded first.
        ExpandableListView list = list(activity);
        list.expandGroup(group);
        // Converts the packed group and child position to a flat index; performItemClick then gets
        // only that position and no view.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, position));
        list.performItemClick(null, flat, 0);
    }

    private void cleanAndWait(JunkCleanActivity activity) throws InterruptedException {
        activity.findViewById(R.id.do_junk_clean).performClick();
        // Polls up to 500 times, 10 ms apart, until a nonzero "last_time_clean" shows the clean
        // finished; 0 means nothing stored yet, and a timeout returns silently.
        for (int i = 0; i < 500 && prefs.getLong("last_time_clean", 0) == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File[] junkFiles() throws IOException {
        // Sizes add up to 1000 + 200 + 300 + 400 = 1,900 bytes plus 60 MB; the delete test checks
        // these files by array index.
        return new File[]{file("a.apk", 1000), file("logs/x.log", 200), file("t.tmp", 300),
                file("Download/notes.txt", 400), file("Movies/big.bin", 60 * MB)};
    }

    @Test
    public void scanSortsStorageJunkIntoItsGroupsAndAsksForUsageAccess() throws IOException {
        // With usage access denied, the scan also shows a request dialog.
        usageAccess(AppOpsManager.MODE_IGNORED);
        junkFiles();
        JunkCleanActivity activity = scan();

        assertEquals(List.of("a.apk"), labels(activity, 1));
        // Sorted because the order within the log and temporary group is not fixed.
        assertEquals(List.of("t.tmp", "x.log"), labels(activity, 2).stream().sorted().toList());
        assertEquals(List.of("big.bin"), labels(activity, 3));
        assertEquals(List.of("notes.txt"), labels(activity, 4));
        // Large and Download rows start unselected.
        assertFalse(child(activity, 3, 0).isSelected());
        assertFalse(child(activity, 4, 0).isSelected());
        TextView header = activity.findViewById(R.id.junk_header_text);
        // The header counts every found file, selected or not: 1,900 + 62,914,560 = 62,916,460
        // bytes, formatted.
        assertEquals("Junk found: " + SizeFormatter.format(context, 1900 + 60 * MB), header.getText().toString());
        assertTrue(activity.findViewById(R.id.do_junk_clean).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first scan records one use.
        assertEquals(1, prefs.getInt("total_time_use_app", 0));
    }

    @Test
    public void cleanDeletesTheSelectedFilesAndStoresTheTime() throws Exception {
        File[] files = junkFiles();
        cleanAndWait(scan());
        // The APK, log and temporary files are deleted; notes.txt and the 60 MB file stay because
        // they started unselected.
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertFalse(files[2].exists());
        assertTrue(files[3].exists());
        assertTrue(files[4].exists());
        assertTrue(prefs.getLong("last_time_clean", 0) > 0);
    }

    @Test
    public void aSelectedLargeFileIsDeletedOnlyAfterConfirming() throws Exception {
        File big = file("Movies/big.bin", 60 * MB);
        JunkCleanActivity activity = scan();
        // Selects the large file directly on its row model.
        child(activity, 3, 0).setSelected(true);

        activity.findViewById(R.id.do_junk_clean).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The left button cancels: the file stays and the clean button stays enabled.
        confirm.findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertTrue(big.exists());
        assertTrue(activity.findViewById(R.id.do_junk_clean).isEnabled());

        activity.findViewById(R.id.do_junk_clean).performClick();
        // The right button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        // The wait only sleeps and never idles the looper, so the deletion must complete off the
        // main thread.
        for (int i = 0; i < 500 && big.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(big.exists());
    }

    @Test
    public void usageDialogButtonOpensUsageAccessSettings() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        JunkCleanActivity activity = scan();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void appWithCache(String packageName, String label, UUID... volumeIds) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // StorageStats is built by reflection and given 8,192 cache bytes.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "cacheBytes", 8192L);
        List<UUID> ids = new ArrayList<>(Arrays.asList(volumeIds));
        // With no volume ids given, the stats go to every volume the StorageManager shadow
        // reports; each volume's id must parse as a UUID.
        if (ids.isEmpty()) {
            for (StorageVolume volume : context.getSystemService(StorageManager.class).getStorageVolumes()) {
                ids.add(UUID.fromString(volume.getUuid()));
            }
        }
        for (UUID id : ids) {
            // Registers the same stats under each volume id for this app's user.
            shadowOf(context.getSystemService(StorageStatsManager.class)).addStorageStats(id, packageName, Process.myUserHandle(), stats);
        }
    }

    private void volumes(int count) {
        // Adds count mounted volumes named v0, v1 and so on under the root.
        for (int i = 0; i < count; i++) {
            shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                    "v" + i, new File(root, "v" + i), "Volume", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        }
    }

    @Test
    public void appCacheRowOpensTheGuideAndItsDetailsButton() {
        volumes(1);
        appWithCache("com.example.notes", "Notes");
        JunkCleanActivity activity = scan();
        // One volume and one app give the System cache row followed by the app.
        assertEquals(List.of("System cache", "Notes"), labels(activity, 0));

        // Child 1 is the app row; tapping it opens its cache guide dialog.
        tapChild(activity, 0, 1);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("Notes", ((TextView) guide.findViewById(R.id.dialog_app_info_title)).getText().toString());
        // The guide shows the 8,192 cache bytes, formatted.
        assertEquals(SizeFormatter.format(context, 8192), ((TextView) guide.findViewById(R.id.dialog_app_info_field_cache_size)).getText().toString());
        assertEquals("com.example.notes", ((TextView) guide.findViewById(R.id.dialog_app_info_package_name)).getText().toString());
        // The uninstall button opens this app's details settings page.
        guide.findViewById(R.id.dialog_app_info_uninstall).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());

        // Built with null instead of an app, the same button opens the general app list settings.
        new app.dialog.ClearCacheGuideDialog(activity, null).findViewById(R.id.dialog_app_info_uninstall).performClick();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cacheScanEndsWithoutVolumesAndHoldsEveryAppWithTwo() {
        appWithCache("com.example.notes", "Notes");
        // With no volumes nothing is registered, yet the scan still completes and enables
        // cleaning.
        assertTrue(scan().findViewById(R.id.do_junk_clean).isEnabled());

        // With two volumes each app is registered twice; the asserts check both apps are listed.
        volumes(2);
        appWithCache("com.example.notes", "Notes");
        appWithCache("com.example.maps", "Maps");
        List<String> labels = labels(scan(), 0);
        assertTrue(labels.contains("Notes"));
        assertTrue(labels.contains("Maps"));
    }

    @Test
    public void anSdCardWhoseIdIsNoUuidDoesNotListAnAppTwice() {
        StorageManager storage = context.getSystemService(StorageManager.class);
        // A primary volume with no fsUuid and an SD card whose fsUuid is not in UUID form.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setFsUuid(null).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", new File(root, "sd"), "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setFsUuid("1A2B-3C4D").build());
        // The cache is registered only under UUID_DEFAULT, the primary volume.
        appWithCache("com.example.notes", "Notes", StorageManager.UUID_DEFAULT);
        // The app appears exactly once after System cache.
        assertEquals(List.of("System cache", "Notes"), labels(scan(), 0));
    }

    @Test
    public void systemCacheRowFlipsItsAppRows() {
        volumes(1);
        appWithCache("com.example.notes", "Notes");
        JunkCleanActivity activity = scan();
        // The app row starts selected; the first tap on System cache clears it and the second
        // selects it again.
        tapChild(activity, 0, 0);
        assertFalse(child(activity, 0, 1).isSelected());
        tapChild(activity, 0, 0);
        assertTrue(child(activity, 0, 1).isSelected());
    }

    @Test
    public void ignoredVideosAndThresholdIndexShapeTheLargeFiles() throws IOException {
        // Ignoring videos drops clip.mp4 while big.bin of the same size stays.
        prefs.putBoolean("key_big_file_ignore_video", true);
        file("Movies/clip.mp4", 60 * MB);
        file("Movies/big.bin", 60 * MB);
        assertEquals(List.of("big.bin"), labels(scan(), 3));

        // Threshold index 0 lowers the cutoff, so an 11 MB file is listed.
        prefs.putInt("key_big_file_threshold", 0);
        file("Movies/mid.bin", 11 * MB);
        assertTrue(labels(scan(), 3).contains("mid.bin"));
    }

    @Test
    public void settingsStoreThresholdAndIgnoredTypes() {
        JunkCleanSettingsActivity activity = Robolectric.buildActivity(JunkCleanSettingsActivity.class).setup().get();
        activity.findViewById(R.id.junk_clean_big_file_threshold).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 2, stored as index 2 and shown as "100MB".
        dialog.getListView().performItemClick(null, 2, 2);
        // The default 1 makes sure the stored 2 comes from the click.
        assertEquals(2, prefs.getInt("key_big_file_threshold", 1));
        TextView detail = activity.findViewById(R.id.junk_clean_big_file_threshold).findViewById(R.id.control_setting_item_detail_value);
        assertEquals("100MB", detail.getText().toString());

        // Opens the ignored types list; its position 1 sets the video flag.
        activity.findViewById(R.id.junk_clean_big_file_extension).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(prefs.getBoolean("key_big_file_ignore_video", false));
    }

    @Test
    public void menuOpensSettingsAndBackFromANotificationOpensThankYou() {
        JunkCleanActivity activity = scan();
        // The overflow menu's settings item opens the settings screen.
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(JunkCleanSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A notification launch makes back go to ThankYouActivity.
        activity = scan(new Intent(context, JunkCleanActivity.class).putExtra("request_feature_from_notification", true));
        activity.onBackPressed();
        assertEquals(ThankYouActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
