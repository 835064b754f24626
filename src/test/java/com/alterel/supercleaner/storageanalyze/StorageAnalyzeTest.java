/*
 * Tests for the storage analysis screen, run under Robolectric. Before each test a fake data
 * partition is registered, and test files of exact sizes are created under external storage, so
 * the category figures are known in advance. analyzed() builds the activity and waits until the
 * total-used label is visible before the assertions run. The tests then check three things: the
 * per-category and partition figures, tap selection on the pie chart, and the three buttons that
 * open other screens.
 */
package com.alterel.supercleaner.storageanalyze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.view.activity.AppManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

import app.format.SizeFormatter;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class StorageAnalyzeTest {
    private static final long MB = 1024 * 1024;
    private static final long GB = 1024 * MB;
    /**
     * Row ids in the same order as the expected sizes in the first test, which pairs them by
     * index.
     */
    private static final int[] ROWS = {R.id.tv_video_value, R.id.tv_image_value, R.id.tv_audio_value, R.id.tv_document_value,
            R.id.tv_apk_value, R.id.tv_system_app_data_value, R.id.tv_other_value};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        // The shadow takes block counts, so byte amounts are divided by its block size. The result
        // is a 64 GB total with 32 GB free and 32 GB available, which the Free and Total
        // assertions expect, leaving 32 GB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (64 * GB / ShadowStatFs.BLOCK_SIZE),
                (int) (32 * GB / ShadowStatFs.BLOCK_SIZE), (int) (32 * GB / ShadowStatFs.BLOCK_SIZE));
    }

    /**
     * Creates the file at its full length by setLength rather than writing data. mkdirs is needed
     * for nested paths such as the eleven-level folder chain.
     */
    private void file(String path, long size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time, because the
     * analysis finishes on another thread. If the label never becomes visible, the method returns
     * anyway and the assertions fail.
     */
    private StorageAnalyzeActivity analyzed() throws InterruptedException {
        StorageAnalyzeActivity activity = Robolectric.buildActivity(StorageAnalyzeActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.findViewById(R.id.tv_total_storage_used).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the paused looper clock so main-thread work posted with a delay after the label
        // appears has run before the view texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return activity;
    }

    private static String text(StorageAnalyzeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachCategoryTotalAndTheStorageFigures() throws Exception {
        file("a.jpg", MB);
        file("Movies/b.mp4", 2 * MB);
        file("Music/c.mp3", 3 * MB);
        file("d.pdf", 4 * MB);
        file("e.apk", 5 * MB);
        file("f.bin", 6 * MB);
        file("1/2/3/4/5/6/7/8/9/10/11/deep.jpg", 7 * MB);
        StorageAnalyzeActivity activity = analyzed();
        // Video 2 MB, image 1 MB, audio 3, document 4, apk 5 and other 6 add up to 21 MB. The
        // system/app row is expected to be the 32 GB used minus those 21 MB. The 7 MB deep.jpg is
        // therefore in no category of its own and only shows up inside that remainder.
        long[] sizes = {2 * MB, MB, 3 * MB, 4 * MB, 5 * MB, 32 * GB - 21 * MB, 6 * MB};
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(SizeFormatter.format(context, sizes[i]), text(activity, ROWS[i]));
        }
        // The used figure is the 64 GB total minus the 32 GB free registered in storage().
        assertEquals(SizeFormatter.format(context, 32 * GB), text(activity, R.id.tv_total_storage));
        assertEquals("Free: " + SizeFormatter.format(context, 32 * GB), text(activity, R.id.tv_storage_used));
        assertEquals("Total: " + SizeFormatter.format(context, 64 * GB), text(activity, R.id.tv_storage_total));
    }

    /**
     * Sends a down and an up at the same point and time straight to the view, with no window
     * dispatch involved.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Counts the rows whose parent has any background, which these tests take as the selection
     * highlight.
     */
    private static int selectedRows(StorageAnalyzeActivity activity) {
        int selected = 0;
        for (int row : ROWS) {
            if (((View) activity.findViewById(row).getParent()).getBackground() != null) selected++;
        }
        return selected;
    }

    @Test
    public void aSliceTapSelectsItsRowAndATapOffThePieClearsIt() throws Exception {
        StorageAnalyzeActivity activity = analyzed();
        View chart = activity.findViewById(R.id.chart_storage_analyze);
        // The point lies 4 degrees from the positive x axis, at 0.9 × 0.85 of the smaller
        // half-side from the chart centre. The test expects this point to fall on the video slice.
        float cx = chart.getWidth() / 2f, cy = chart.getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f * 0.85f;
        double angle = Math.toRadians(4);
        tap(chart, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius);
        assertNotNull(((View) activity.findViewById(R.id.tv_video_value).getParent()).getBackground());
        assertEquals(1, selectedRows(activity));

        // The top-left corner lies outside the pie, so the test expects the selection to clear.
        tap(chart, 1, 1);
        assertEquals(0, selectedRows(activity));
    }

    @Test
    public void buttonsOpenCleanDeepCleanAndAppManager() throws Exception {
        StorageAnalyzeActivity activity = analyzed();
        int[] buttons = {R.id.storage_analyze_btn_clean, R.id.storage_analyze_btn_go_to_deep_clean, R.id.storage_analyze_btn_go_to_app_details};
        Class<?>[] screens = {JunkCleanActivity.class, DeepCleanActivity.class, AppManagerActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
