/*
 * Robolectric tests for the deep-clean flow. They cover a summary screen that counts large videos,
 * images and other files under external storage and reports storage use, a big-file list that
 * deletes checked files after a confirm dialog, and an exceptions list. Each test creates sized
 * files under the shadowed storage root, starts an activity through its full lifecycle and idles
 * the main looper so posted scan results reach the views before asserting. The summary screen
 * hands its matches to the list screen through the DataCache key "listFile" and the "typeFile"
 * extra, which bigFiles imitates. Exceptions persist in preferences as paths joined by "+++++".
 */
package com.alterel.supercleaner.deepclean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.format.SizeFormatter;
import app.model.FileEntry;
import app.prefs.ProviderPreferences;
import app.util.DataCache;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanTest {
    /**
     * One mebibyte, 1,048,576 bytes; the int product fits and widens to long, so 10 * MB is
     * 10,485,760.
     */
    private static final long MB = 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The activities read and write the same keys, so values put here shape each scan and values
     * they store can be read back.
     */
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void host() {
        // Runs AsyncTask background work inline on the calling thread, so a scan started during
        // setup has finished once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the root with the shadow environment as an external storage directory.
        ShadowEnvironment.addExternalDir(root.getPath());
        // The data directory reports 1000 blocks, 600 free and 600 available; 400 used of 1000
        // gives the 40% asserted below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 600);
        // Big-file threshold index 0; under it a 10 MB file counts as large while one byte less
        // does not.
        prefs.putInt("key_big_file_threshold", 0);
    }

    /**
     * Creates the file and any parent folders and sets its exact length without writing content,
     * so megabyte sizes cost no data writes; an existing file is truncated or extended to the
     * size.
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
     * Sets an app-op mode for this app's uid and package in the shadow AppOpsManager; tests pass
     * MODE_IGNORED to deny usage stats or all-files access.
     */
    private void appOp(String op, int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(op, Process.myUid(), context.getPackageName(), mode);
    }

    private DeepCleanActivity deepClean() {
        // setup() drives create, start, resume and visible; idling afterwards delivers results
        // posted to the main thread.
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each
        // round so results posted back from other threads land; on timeout it returns quietly,
        // leaving the asserts after it to report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void countsLargeFilesByTypeAndShowsStorage() throws IOException {
        // One 10 MB file per kind: .mp4 under Movies, .jpg under DCIM and .bin at the root, each
        // exactly at the threshold.
        file("Movies/a.mp4", 10 * MB);
        file("DCIM/b.jpg", 10 * MB);
        file("c.bin", 10 * MB);
        DeepCleanActivity activity = deepClean();
        assertEquals("1 large videos", text(activity, R.id.tv_found_video));
        assertEquals("1 large images", text(activity, R.id.tv_found_image));
        assertEquals("1 other large files", text(activity, R.id.tv_found_other));
        assertEquals(SizeFormatter.format(context, 10 * MB), text(activity, R.id.tv_videos_size));
        // Free and total are multiplied by ShadowStatFs.BLOCK_SIZE, the block size the shadow
        // reports, so 600 and 1000 blocks become bytes before formatting.
        assertEquals("Free: " + SizeFormatter.format(context, 600L * ShadowStatFs.BLOCK_SIZE), text(activity, R.id.deep_clean_tv_storage_free));
        assertEquals("Total: " + SizeFormatter.format(context, 1000L * ShadowStatFs.BLOCK_SIZE), text(activity, R.id.deep_clean_tv_storage_total));
        assertEquals("40%", text(activity, R.id.deep_clean_storage_progress_value));
        assertEquals("1 apps you may not need", text(activity, R.id.tv_deep_clean_rarely_used_app_detail));
    }

    @Test
    public void aScanLeftRunningAtPauseIsNotCountedAgain() throws IOException {
        file("Movies/a.mp4", 10 * MB);
        // Queues AsyncTask work instead of running it, so the scan begun during creation is still
        // pending across pause and resume.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // Resuming after a pause may start another scan; the assert checks the video is counted
        // once, not twice.
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().pause().resume().get();
        // Runs a copy of the queue so a task that queues more work does not change the list being
        // iterated.
        new ArrayList<>(queued).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 large videos", text(activity, R.id.tv_found_video));
    }

    @Test
    public void smallDeepAndExceptedFilesAreNotCountedAndFullStorageWarns() throws IOException {
        // One byte under the 10 MB cutoff, so it is not counted.
        file("Movies/small.mp4", 10 * MB - 1);
        // Eleven folders deep; the expected zero count shows the scan does not reach it.
        file("1/2/3/4/5/6/7/8/9/10/11/deep.mp4", 10 * MB);
        File video = file("Movies/kept.mp4", 10 * MB);
        // Listing the path under an exceptions key keeps it out of the count even though it is a
        // large video.
        prefs.putString("key_exceptions_other", video.getPath());
        // 102,400 free of 5,120,000 blocks is 2% free, which the screen reports as not enough.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5_120_000, 102_400, 102_400);
        DeepCleanActivity activity = deepClean();
        assertEquals("0 large videos", text(activity, R.id.tv_found_video));
        assertEquals("Storage is not enough", text(activity, R.id.deep_clean_tv_storage_status));

        // Half the blocks are now free; calling onResume again rereads storage and the status
        // changes to fine.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5_120_000, 2_560_000, 2_560_000);
        activity.onResume();
        assertEquals("Storage is fine", text(activity, R.id.deep_clean_tv_storage_status));
    }

    @Test
    public void buttonsOpenTheirScreens() throws IOException {
        DeepCleanActivity activity = deepClean();
        // With no large video found, the tap only shows a toast and opens nothing.
        activity.findViewById(R.id.deep_clean_video).performClick();
        assertEquals("No file found", ShadowToast.getTextOfLatestToast());

        File video = file("Movies/a.mp4", 10 * MB);
        // A fresh activity, so its scan picks up the new file.
        activity = deepClean();
        activity.findViewById(R.id.deep_clean_video).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigFileViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("video", intent.getStringExtra("typeFile"));
        // The list screen's input travels through the DataCache singleton rather than the intent;
        // its first entry is the created video.
        assertEquals(video.getPath(), ((List<FileEntry>) DataCache.getInstance().get("listFile")).get(0).getPath());

        activity.findViewById(R.id.deep_clean_rarely_used_app).performClick();
        assertEquals(RarelyUsedAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The overflow menu's ignore item opens the exceptions screen.
        shadowOf(activity).clickMenuItem(R.id.ignore_file);
        assertEquals(ExceptionFileViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With usage stats denied, the rarely used card shows a dialog instead of opening its
        // screen.
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        activity = deepClean();
        // Clears dialogs from earlier activities so the latest dialog is the one this tap shows.
        ShadowDialog.reset();
        activity.findViewById(R.id.deep_clean_rarely_used_app).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAllFilesAccessTheDialogSendsToSettingsOrCloses() {
        // With all-files access denied, the request dialog appears during setup as the first shown
        // dialog.
        appOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_IGNORED);
        DeepCleanActivity activity = deepClean();
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        // The right button opens the all-files access settings page for this app's package.
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:smarttool.phonecleaner.phoneoptimizer", settings.getDataString());

        // The left button toasts why access is needed and finishes the activity.
        dialog.findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertEquals("Storage access is needed to clean files.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private BigFileViewActivity bigFiles(File... files) {
        // Builds entries the way the summary screen passes them: name, path, an empty string and
        // the current length.
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (File file : files) {
            entries.add(new FileEntry(file.getName(), file.getPath(), "", file.length()));
        }
        // Puts the list under the DataCache key the list screen reads, then starts that screen for
        // videos.
        DataCache.getInstance().put("listFile", entries);
        Intent intent = new Intent(context, BigFileViewActivity.class).putExtra("typeFile", "video");
        BigFileViewActivity activity = Robolectric.buildActivity(BigFileViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(android.app.Activity activity, int listId, int position) {
        // Forces a measure and layout at 720 by 1280 so view holders exist; a position with no
        // laid-out row gives null and itemView then throws.
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bigFilesCleanTheCheckedAfterConfirming() throws Exception {
        File a = file("Movies/a.mp4", 100);
        File b = file("Movies/b.mp4", 50);
        // A non-empty folder under a file's name stands for a file that cannot be deleted.
        File stuck = new File(root, "Movies/stuck.mp4");
        new File(stuck, "part").mkdirs();
        BigFileViewActivity activity = bigFiles(a, b, stuck);
        // With nothing checked, the clean button starts disabled.
        assertFalse(activity.findViewById(R.id.btn_clean_big_file).isEnabled());
        for (int i = 0; i < 3; i++) {
            View row = row(activity, R.id.big_file_list, i);
            // Rows are matched by name so the checks do not depend on list order; a and stuck are
            // checked, b is not.
            if (!((TextView) row.findViewById(R.id.big_file_name)).getText().toString().equals("b.mp4")) {
                row.findViewById(R.id.big_file_check).performClick();
            }
        }
        activity.findViewById(R.id.btn_clean_big_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        // Waits for both the deletion of a and the list shrinking to two entries, b and the
        // undeletable stuck folder.
        idleUntil(() -> !a.exists() && ((RecyclerView) activity.findViewById(R.id.big_file_list)).getAdapter().getItemCount() == 2);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.big_file_list)).getAdapter().getItemCount());
    }

    @Test
    public void bigFileMenuAddsExceptionsViewsAndCleansOne() throws Exception {
        File a = file("Movies/a.mp4", 100);
        File b = file("Movies/b.mp4", 50);
        File c = file("Movies/c.mp4", 20);
        BigFileViewActivity activity = bigFiles(a, b, c);
        // Row 0 is a; checking it and then tapping the row opens its menu.
        row(activity, R.id.big_file_list, 0).findViewById(R.id.big_file_check).performClick();
        row(activity, R.id.big_file_list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_exceptions).performClick();
        // Adding the checked row to exceptions takes it out of the list, so the clean button turns
        // disabled again.
        assertFalse(activity.findViewById(R.id.btn_clean_big_file).isEnabled());
        row(activity, R.id.big_file_list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_exceptions).performClick();
        // The second addition appends b after a, keeping insertion order.
        assertEquals(a.getPath() + "+++++" + b.getPath(), prefs.getString("key_exceptions_video", ""));

        // Row 0 is now c; viewing it sends ACTION_VIEW with a content URI rather than a file path.
        row(activity, R.id.big_file_list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_file).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        row(activity, R.id.big_file_list, 0).performClick();
        // Two dialogs are answered in turn with their right buttons: the row menu, then the
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        idleUntil(() -> !c.exists());
        assertFalse(c.exists());
        // a was only hidden as an exception, so it is still on disk.
        assertTrue(a.exists());
    }

    @Test
    public void exceptionsListStoredFilesAndEmptyAfterDelete() throws Exception {
        File a = file("Movies/a.mp4", 100);
        // One existing path and one for a file that was never created.
        prefs.putString("key_exceptions_video", a.getPath() + "+++++" + new File(root, "gone.mp4").getPath());
        ExceptionFileViewActivity activity = Robolectric.buildActivity(ExceptionFileViewActivity.class).setup().get();
        // Opening the screen rewrites the pref without the missing path.
        assertEquals(a.getPath(), prefs.getString("key_exceptions_video", ""));
        View row = row(activity, R.id.big_exceptions_file_list, 0);
        assertEquals("a.mp4", ((TextView) row.findViewById(R.id.big_file_name)).getText().toString());

        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        // The same two-step answer as in the big-file list: the row's dialog, then the
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        idleUntil(() -> activity.findViewById(R.id.tv_no_exceptions_file).getVisibility() == View.VISIBLE);
        assertFalse(a.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_exceptions_file).getVisibility());
        // The default "x" tells an emptied value apart from a missing key.
        assertEquals("", prefs.getString("key_exceptions_video", "x"));
    }
}
