/*
 * Robolectric tests for duplicate finding. Each card on the finder screen starts a scan of one
 * file category, fills the static FindDuplicateFileActivity.duplicateFiles with FileGroup entries
 * and opens DuplicateActivity, or NoFileActivity when no group forms. Files are written from one
 * repeating byte pattern so copies match byte for byte, and single bytes are changed to make
 * near-copies the scan must reject. The first item of a group stays unselected and the rest are
 * selected, and the delete screen removes the selected ones. Other tests cover the busy toast,
 * permission answers and back navigation.
 */
package com.alterel.supercleaner.duplicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alterel.supercleaner.view.activity.ThankYouActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import b4.FileGroup;
import b4.FileItem;
import d4.AppPaths;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void host() {
        // Runs AsyncTask work inline so a scan finishes within the card's click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the root with the shadow environment as an external storage directory.
        ShadowEnvironment.addExternalDir(root.getPath());
    }

    private static byte[] content(int size) {
        // Values repeat every 251 positions, e.g. index 300 holds 49; values above 127 become
        // negative bytes in the cast.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    /**
     * Writes exactly the given bytes and replaces any earlier content, which lets a test change a
     * file in place.
     */
    private File file(String path, byte[] bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private FindDuplicateFileActivity finder(Intent intent) {
        return Robolectric.buildActivity(FindDuplicateFileActivity.class, intent).setup().get();
    }

    /** Taps a card and answers the screen the scan opens. */
    private Intent scan(int card) {
        // Uses a new finder each call; the expected group lists show that each scan replaces the
        // static results rather than adding to them.
        FindDuplicateFileActivity activity = finder(new Intent(context, FindDuplicateFileActivity.class));
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the scan opened nothing, which screen() would turn into a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void imagesCardFindsSameContentCopies() throws IOException {
        // a and b share 1000 bytes in different folders; c has a different size.
        file("Pictures/a.jpg", content(1000));
        file("DCIM/b.jpg", content(1000));
        file("c.jpg", content(900));
        Intent next = scan(R.id.cvImage);
        assertEquals(DuplicateActivity.class.getName(), screen(next));
        assertEquals("Images", next.getStringExtra("title_tool_bar"));
        assertEquals(1, FindDuplicateFileActivity.duplicateFiles.size());
        FileGroup group = FindDuplicateFileActivity.duplicateFiles.get(0);
        // Groups are titled by their 1-based number.
        assertEquals("Group: 1", group.getTitle());
        assertEquals(2, group.getItems().size());
        assertFalse(group.getItems().get(0).isSelected());
        // The first copy stays unselected and the second is preselected for deletion.
        assertTrue(group.getItems().get(1).isSelected());
    }

    @Test
    public void largeFilesMatchOnlyWhenTheirSamplesMatch() throws IOException {
        // Two 10,000-byte files with identical content form a group.
        file("Movies/a.mp4", content(10_000));
        file("DCIM/b.mp4", content(10_000));
        assertEquals(DuplicateActivity.class.getName(), screen(scan(R.id.cvVideo)));

        byte[] changed = content(10_000);
        // Changing only the last 100 bytes (9,900 to 9,999) breaks the match, so the comparison
        // reaches the file's tail.
        for (int i = 9_900; i < 10_000; i++) {
            changed[i] = 7;
        }
        file("DCIM/b.mp4", changed);
        assertEquals(NoFileActivity.class.getName(), screen(scan(R.id.cvVideo)));
    }

    @Test
    public void bytesFromHighValuesAndLastBytesTellFilesApart() throws IOException {
        byte[] first = content(10_000);
        byte[] second = content(10_000);
        // 0x80 and 0x81 are negative as Java bytes; the two files differ only in this first byte.
        first[0] = (byte) 0x80;
        second[0] = (byte) 0x81;
        file("a.pdf", first);
        file("b.pdf", second);
        byte[] small = content(2_000);
        // c is written before the last byte changes, so c and d differ only at index 1,999.
        file("c.txt", small);
        small[1_999] = 1;
        file("d.txt", small);
        // Neither pair matches, so the documents card finds nothing.
        assertEquals(NoFileActivity.class.getName(), screen(scan(R.id.cvDoc)));
    }

    @Test
    public void eachCardScansItsOwnExtensions() throws IOException {
        file("a.txt", content(100));
        file("b.txt", content(100));
        // .txt files do not belong to images, so that card finds none while the documents card
        // groups them.
        assertEquals(NoFileActivity.class.getName(), screen(scan(R.id.cvImage)));
        assertEquals(DuplicateActivity.class.getName(), screen(scan(R.id.cvDoc)));
    }

    /** Names in each group, one string a group, sorted. */
    private static List<String> groups() {
        List<String> groups = new ArrayList<>();
        for (FileGroup group : FindDuplicateFileActivity.duplicateFiles) {
            List<String> names = new ArrayList<>();
            for (FileItem item : group.getItems()) names.add(item.getFile().getName());
            // Sorting inside and across groups makes the result independent of scan order.
            Collections.sort(names);
            groups.add(String.join(" ", names));
        }
        Collections.sort(groups);
        return groups;
    }

    @Test
    public void aGroupHoldsOnlyEqualFilesAndOneSizeGivesEachPairItsGroup() throws IOException {
        byte[] other = content(3000);
        // s3 has the same size as s1 and s2 but a different first byte.
        other[0] = 99;
        file("Music/s1.mp3", content(3000));
        file("Music/s2.mp3", content(3000));
        file("Music/s3.mp3", other);
        scan(R.id.cvAudio);
        // Equal size alone does not group files, so s3 is left out.
        assertEquals(Arrays.asList("s1.mp3 s2.mp3"), groups());

        // A copy of s3 forms a second group of the same size rather than one group of four.
        file("Music/s4.mp3", other);
        scan(R.id.cvAudio);
        assertEquals(Arrays.asList("s1.mp3 s2.mp3", "s3.mp3 s4.mp3"), groups());
    }

    @Test
    public void aTapDuringAScanOnlyAsksToWait() {
        List<Runnable> held = new ArrayList<>();
        // Holds AsyncTask work without running it, so the first scan stays in progress.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FindDuplicateFileActivity activity = finder(new Intent(context, FindDuplicateFileActivity.class));
        activity.findViewById(R.id.cvImage).performClick();
        // The second tap comes while the first scan is pending; it only toasts and queues no task,
        // leaving one held.
        activity.findViewById(R.id.cvVideo).performClick();
        assertEquals("A scan is running, please wait.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, held.size());
    }

    @Test
    public void deleteRemovesTheSelectedCopy() throws IOException {
        File a = file("Pictures/a.jpg", content(1000));
        File b = file("DCIM/b.jpg", content(1000));
        Intent next = scan(R.id.cvImage);
        // Starts the list screen with the intent the scan produced.
        DuplicateActivity list = Robolectric.buildActivity(DuplicateActivity.class, next).setup().get();
        ViewGroup rows = list.findViewById(R.id.duplicate_group_list);
        // Child 0 is the group header, followed by one row per item.
        assertEquals("Group: 1", ((TextView) rows.getChildAt(0)).getText().toString());
        // Item 0 is the copy left unselected, so it must survive the delete.
        File kept = FindDuplicateFileActivity.duplicateFiles.get(0).getItems().get(0).getFile();
        // Row 1 shows item 0, whose box is unchecked.
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.big_file_check)).isChecked());

        list.findViewById(R.id.btn_delete_duplicate).performClick();
        // This confirm dialog goes ahead through left_btn.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertTrue(kept.exists());
        assertFalse((kept.equals(a) ? b : a).exists());
        // The header plus the one remaining row.
        assertEquals(2, rows.getChildCount());
        assertEquals(kept.getName(), ((TextView) rows.getChildAt(1).findViewById(R.id.big_file_name)).getText().toString());
    }

    @Test
    public void noFileScreenShowsTheTitleAndText() {
        // The title from the intent extra appears in the toolbar.
        NoFileActivity activity = Robolectric.buildActivity(NoFileActivity.class,
                new Intent(context, NoFileActivity.class).putExtra("title_tool_bar", "Images")).setup().get();
        assertEquals("Images", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The fixed message may sit anywhere in the window, so the whole view tree is searched.
        assertTrue(hasText(activity.getWindow().getDecorView(), "No duplicate files found"));
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search over the view tree that returns at the first TextView whose text
        // equals the argument.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void withoutAllFilesAccessTheDialogSendsToSettingsOrCloses() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Denies all-files access so the finder shows its request dialog during setup.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        FindDuplicateFileActivity activity = finder(new Intent(context, FindDuplicateFileActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button opens the all-files access settings for this package.
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:smarttool.phonecleaner.phoneoptimizer", settings.getDataString());
        // The left button toasts why access is needed and finishes the finder.
        dialog.findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertEquals("Storage access is needed to clean files.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswerMakesTheAppFolderOrCloses() {
        FindDuplicateFileActivity activity = finder(new Intent(context, FindDuplicateFileActivity.class));
        String[] write = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 100 with write permission granted creates the folder at AppPaths.rootPath
        // and keeps the screen open.
        activity.onRequestPermissionsResult(100, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(AppPaths.rootPath).isDirectory());
        assertFalse(activity.isFinishing());
        // A denial toasts and finishes the finder.
        activity.onRequestPermissionsResult(100, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access is needed to clean files.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromANotificationOpensThankYou() {
        // When opened from a notification, back leads to ThankYouActivity.
        FindDuplicateFileActivity activity = finder(new Intent(context, FindDuplicateFileActivity.class)
                .putExtra("request_feature_from_notification", true));
        activity.onBackPressed();
        assertEquals(ThankYouActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));
    }
}
