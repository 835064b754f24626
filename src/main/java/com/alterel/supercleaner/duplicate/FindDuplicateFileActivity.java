/*
 * Finds groups of files with identical content on the device's primary external storage and on
 * removable volumes, limited to one category (image, video, audio, document or other) chosen by
 * tapping a card. A tap calls startScan, which starts a DuplicateScanTask. Its background step
 * fills fileTypesMap by walking the storage roots with scanFiles and classifyFile, then picks the
 * chosen category's lists with getFileMapForType. It buckets each list by file size, then splits
 * every bucket by content with isFileContentEqual. The resulting groups go into the static
 * duplicateFiles list, and onPostExecute opens either the results screen or the empty-result
 * screen.
 */
package com.alterel.supercleaner.duplicate;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.os.EnvironmentCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.view.activity.ThankYouActivity;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import b4.FileGroup;
import b4.FileItem;

import d4.AppPaths;

import g9.FileComparator;
import g9.StreamUtils;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.AdsManager;
import app.util.DeviceUtils;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.base.BaseToolbarActivity;
import filetype.FileCategory;

public class FindDuplicateFileActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Request code passed by showStoragePermissionDialog to requestPermissions and matched again
     * in onRequestPermissionsResult, so the two must stay equal.
     */
    private static int STORAGE_PERMISSION_REQUEST_CODE = 100;
    LottieAnimationView ivSearch;
    TextView tvNumber;
    ShimmerTextView stvScan;
    Shimmer shimmer;
    ImageButton btnScan;
    /**
     * The scan in progress, or null before the first scan; startScan checks its status so that
     * only one scan runs at a time.
     */
    FindDuplicateFileActivity.DuplicateScanTask duplicateScanTask;
    CardView cvImage;
    CardView cvAudio;
    CardView cvVideo;
    CardView cvDoc;
    CardView cvOther;
    RippleBackground rbScan;
    /**
     * Static and public, so it outlives this activity instance. startScan clears it before each
     * scan and the task appends one FileGroup per duplicate group; onPostExecute reads this list
     * rather than the task's return value.
     */
    public static ArrayList<FileGroup> duplicateFiles = new ArrayList<>();
    /**
     * Per-category views over fileTypesMap. getFileMapForType refills them with put on each call,
     * so the same keys are overwritten with the current scan's lists.
     */
    HashMap<String, ArrayList<File>> audioGroups;
    HashMap<String, ArrayList<File>> otherGroups;
    HashMap<String, ArrayList<File>> videoGroups;
    HashMap<String, ArrayList<File>> docGroups;
    HashMap<String, ArrayList<File>> imageGroups;
    /**
     * Extension key (a string resource) to every file of that extension found by the last scan. It
     * is created in initViews and cleared and refilled at the start of each doInBackground, so it
     * must exist before a scan starts.
     */
    private HashMap<String, ArrayList<File>> fileTypesMap;
    /**
     * Filled only on API 23 to 29, where runtime read and write permissions apply.
     */
    private ArrayList<String> missingPermissions;

    /**
     * Creates the five category maps eagerly; fileTypesMap is created later, in initViews.
     */
    public FindDuplicateFileActivity() {
        this.docGroups = new HashMap<>();
        this.imageGroups = new HashMap<>();
        this.videoGroups = new HashMap<>();
        this.audioGroups = new HashMap<>();
        this.otherGroups = new HashMap<>();
    }

    /**
     * Decides access per API level. On API 30 and up it needs all-files access. On 23 to 29 it
     * needs both read and write permissions. Below 23 it needs nothing at runtime. If access is
     * missing it only shows the dialog, so the caller keeps going and a scan started without
     * access finds whatever the listings return.
     */
    private void checkStoragePermissions() {
        this.missingPermissions = new ArrayList<>();
        boolean hasStoragePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasStoragePermission = Environment.isExternalStorageManager();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DeviceUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!DeviceUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                this.missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            hasStoragePermission = this.missingPermissions.isEmpty();
        } else {
            hasStoragePermission = true;
        }

        if (!hasStoragePermission) {
            this.showStoragePermissionDialog();
        }

    }

    /**
     * Creates one empty list per supported extension. classifyFile looks lists up with the same
     * string resources, so an extension added here needs a matching branch there, and the reverse,
     * or its files are dropped silently.
     */
    private void initFileTypeMap() {
        this.fileTypesMap.put(this.getString(R.string.apk), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.zip), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.vcf), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.mp3), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.aac), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.amr), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.m4a), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.ogg), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.wav), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.flac), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string._3gp), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.mp4), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.mkv), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.webm), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.jpg), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.jpeg), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.png), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.bmp), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.gif), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.doc), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.docx), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.html), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.pdf), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.txt), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.xml), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.xlsx), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.js), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.css), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.dat), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.cache), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.nomedia), new ArrayList<>());
        this.fileTypesMap.put(this.getString(R.string.emptyshow), new ArrayList<>());
    }

    /**
     * Checks in order: both files exist, then equal length, then content. Files of 3000 bytes or
     * less go to FileComparator.compare. Larger files are judged only on three 512-byte samples,
     * so they can match while differing elsewhere. Open or read failures give false, so a broken
     * file never joins a group.
     */
    private boolean isFileContentEqual(File file1, File file2) throws IOException {
        if (!file1.exists()) {
            return false;
        } else if (!file2.exists()) {
            return false;
        } else if (file1.length() != file2.length()) {
            return false;
        } else {
            // 3000 bytes is the cutoff; any larger file is always more than 512 bytes, so the
            // three sample reads and the skips between them stay inside the file.
            if (file1.length() <= 3000L) {
                try {
                    return FileComparator.compare(file1, file2);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                FileInputStream fis1 = null;
                FileInputStream fis2 = null;

                try {
                    fis1 = new FileInputStream(file1);
                    fis2 = new FileInputStream(file2);
                } catch (FileNotFoundException e) {
                    // Only fis2 can have failed here if fis1 is not null, so fis1 is closed before
                    // returning.
                    if (fis1 != null)
                        fis1.close();
                    return false;
                }

                // Large files: compare 512-byte samples taken from the start, middle and end; each
                // skip counts from where the stream is, and one character per byte keeps every
                // byte distinct.
                try {
                    byte[] buff1 = new byte[512];
                    StreamUtils.readFully(fis1, buff1, 0, buff1.length);
                    String front_string1 = new String(buff1, StandardCharsets.ISO_8859_1);
                    // Worked example for a 10000-byte file. The front read ends at 512. This skip
                    // is 5000 - 256 - 512 = 4232, so the middle sample covers 4744 to 5255. The
                    // later skip is 10000 - 512 - 5256 = 4232, so the end sample covers 9488 to
                    // 9999.
                    StreamUtils.skipBytes(fis1, file1.length() / 2 - buff1.length / 2 - buff1.length);
                    StreamUtils.readFully(fis1, buff1, 0, buff1.length);
                    String middle_string1 = new String(buff1, StandardCharsets.ISO_8859_1);
                    StreamUtils.skipBytes(fis1, file1.length() - buff1.length - (file1.length() / 2 + buff1.length / 2));
                    StreamUtils.readFully(fis1, buff1, 0, buff1.length);
                    String end_string1 = new String(buff1, StandardCharsets.ISO_8859_1);
                    byte[] buff2 = new byte[512];
                    // Reads the second file in the same order with the same offsets, so samples at
                    // matching positions are compared.
                    StreamUtils.readFully(fis2, buff2, 0, buff1.length);
                    String front_string2 = new String(buff2, StandardCharsets.ISO_8859_1);
                    StreamUtils.skipBytes(fis2, file2.length() / 2 - buff2.length / 2 - buff2.length);
                    StreamUtils.readFully(fis2, buff2, 0, buff2.length);
                    String middle_string2 = new String(buff2, StandardCharsets.ISO_8859_1);
                    StreamUtils.skipBytes(fis2, file2.length() - buff2.length - (file2.length() / 2 + buff2.length / 2));
                    StreamUtils.readFully(fis2, buff2, 0, buff2.length);
                    String end_string2 = new String(buff2, StandardCharsets.ISO_8859_1);
                    // All three sample pairs must match; a single differing byte in any sample
                    // makes the files unequal.
                    return front_string1.equals(front_string2) && middle_string1.equals(middle_string2) && end_string1.equals(end_string2);
                } catch (IOException e) {
                    return false;
                } finally {
                    // Runs on every path after both streams opened, including an early return or
                    // an IOException.
                    fis1.close();
                    fis2.close();
                }
            }
        }
    }

    /**
     * Routes one file to its extension list by suffix match on the name; names with no listed
     * suffix are ignored. endsWith is case-sensitive, so a name ending in ".JPG" falls to the
     * final else and is not scanned. The null checks return early when fileTypesMap lacks the key.
     */
    private void classifyFile(File f) {
        ArrayList<File> fileType = null;
        String name = f.getName();
        if (name.endsWith(".apk")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.apk));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".zip")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.zip));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".vcf")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.vcf));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".mp3")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.mp3));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".aac")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.aac));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".amr")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.amr));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".m4a")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.m4a));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".ogg")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.ogg));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".wav")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.wav));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".flac")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.flac));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".3gp")) {
            fileType = this.fileTypesMap.get(this.getString(R.string._3gp));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".mp4")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.mp4));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".mkv")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.mkv));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".webm")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.webm));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".jpg")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.jpg));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".jpeg")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.jpeg));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".png")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.png));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".bmp")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.bmp));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".gif")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.gif));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".doc")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.doc));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".docx")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.docx));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".html")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.html));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".pdf")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.pdf));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".txt")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.txt));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".xml")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.xml));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".xlsx")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.xlsx));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".js")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.js));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".css")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.css));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".dat")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.dat));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".cache")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.cache));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".nomedia")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.nomedia));
            if (fileType == null) {
                return;
            }
        } else if (name.endsWith(".emptyshow")) {
            fileType = this.fileTypesMap.get(this.getString(R.string.emptyshow));
            if (fileType == null) {
                return;
            }
        } else {
            return;
        }

        // fileType is the list held in fileTypesMap, so adding here fills the map in place.
        fileType.add(f);
    }

    /**
     * Two passes. The first buckets files by length. The second keeps only buckets of two or more
     * files, because a file with a unique size cannot have a duplicate. For lengths 100, 100 and
     * 200, only the bucket for 100 with two files is returned. The lists are new, so later
     * removals from them leave fileTypesMap untouched.
     */
    private HashMap<Long, ArrayList<File>> groupFilesBySize(ArrayList<File> files) {
        HashMap<Long, ArrayList<File>> sizeGroupMap = new HashMap<>();
        Iterator<File> fileIterator = files.iterator();

        while (fileIterator.hasNext()) {
            File f = fileIterator.next();
            long size = f.length();
            if (sizeGroupMap.containsKey(size)) {
                ArrayList<File> sizeGroup = sizeGroupMap.get(size);
                sizeGroup.add(f);
            } else {
                ArrayList<File> sizeGroup = new ArrayList<>();
                sizeGroup.add(f);
                sizeGroupMap.put(size, sizeGroup);
            }
        }

        HashMap<Long, ArrayList<File>> sizeGroupMapFin = new HashMap<>();
        Iterator<Map.Entry<Long, ArrayList<File>>> entryIterator = sizeGroupMap.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<Long, ArrayList<File>> sizeGroupEntry = entryIterator.next();
            Long size = sizeGroupEntry.getKey();
            ArrayList<File> sizeGroup = sizeGroupEntry.getValue();
            if (sizeGroup.size() > 1) {
                sizeGroupMapFin.put(size, sizeGroup);
            }
        }

        return sizeGroupMapFin;
    }

    /**
     * Returns a map keyed by group number. A group holds a file and the later files of its size
     * whose content equals it, and a file joins one group at most, so one size may give several
     * groups. A bucket of n different files costs n*(n-1)/2 calls to isFileContentEqual;
     * 5 files of one size mean 10 comparisons. A null list, which happens when an extension key is
     * missing from fileTypesMap, yields an empty map.
     */
    private HashMap<Long, ArrayList<File>> findDuplicateGroups(ArrayList<File> files) {
        // Group keys are the map's size when each group is added, so they run 0, 1, 2 and so on
        // with no gaps.
        HashMap<Long, ArrayList<File>> duplicatedGroups = new HashMap<>();
        if (files == null) {
            return duplicatedGroups;
        } else {
            // Pairwise content checks run only inside a size bucket, since files of different
            // lengths can never be equal.
            HashMap<Long, ArrayList<File>> sizeGroupMap = this.groupFilesBySize(files);
            ArrayList<Long> keyGroups = new ArrayList<>(sizeGroupMap.keySet());

            for (int i = 0; i < keyGroups.size(); ++i) {
                ArrayList<File> sizeGroup = sizeGroupMap.get(keyGroups.get(i));
                if (sizeGroup != null) {
                    int size = sizeGroup.size();
                    if (size > 0) {
                        int j = 0;

                        // The bound is read again on every pass because the inner loop shrinks the
                        // bucket. For a bucket [a, b, c, d] with a equal to c and b equal to d: j
                        // = 0 yields group [a, c] and leaves [a, b, d]. Then j = 1 yields [b, d]
                        // and leaves [a, b], and the loop ends.
                        while (j < sizeGroup.size() - 1) {
                            int k = j + 1;
                            // The j-th file's group takes each later file equal to it out of the bucket.
                            ArrayList<File> dupGroup = new ArrayList<>();
                            dupGroup.add(sizeGroup.get(j));

                            while (k < sizeGroup.size()) {
                                try {
                                    if (this.isFileContentEqual(sizeGroup.get(j), sizeGroup.get(k))) {
                                        // After a removal, the next file slides into index k, so
                                        // continue skips the increment; without it one file would
                                        // go unchecked after each match.
                                        dupGroup.add(sizeGroup.remove(k));
                                        continue;
                                    }
                                } catch (IOException e) {
                                    // An IOException here is logged and the pair is treated as
                                    // different, so k still advances.
                                    e.printStackTrace();
                                }

                                ++k;
                            }

                            if (dupGroup.size() > 1) {
                                // Groups of one file (nothing matched) are dropped.
                                duplicatedGroups.put((long) duplicatedGroups.size(), dupGroup);
                            }

                            ++j;
                        }
                    }
                }
            }

            return duplicatedGroups;
        }
    }

    /**
     * Offers to grant storage access. The left button shows a toast and closes the activity. The
     * right button opens the all-files access settings on API 30 and up; otherwise it requests the
     * write permission, and the answer arrives in onRequestPermissionsResult.
     */
    private void showStoragePermissionDialog() {
        CustomDialog mDialogForStoragePermission = new CustomDialog(this);
        mDialogForStoragePermission.setCancelable(true);
        mDialogForStoragePermission.setTitleVisible(true);
        mDialogForStoragePermission.setTitleResId(R.string.app_name);
        mDialogForStoragePermission.setMessage(this.getString(R.string.str_junk_clean_read_storage_permission_detail));
        mDialogForStoragePermission.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
                Toast.makeText(FindDuplicateFileActivity.this, FindDuplicateFileActivity.this.getResources().getString(R.string.deny_storage_permission_toast), Toast.LENGTH_LONG).show();
                FindDuplicateFileActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Tries the per-app all-files settings page for a hard-coded package URI
                    // first. If that launch throws, it falls back to the general all-files access
                    // list.
                    try {
                        Uri uri = Uri.parse("package:smarttool.phonecleaner.phoneoptimizer");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                        FindDuplicateFileActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        FindDuplicateFileActivity.this.startActivity(intent);
                    }
                } else {
                    ActivityCompat.requestPermissions(FindDuplicateFileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
                }

            }
        });
        mDialogForStoragePermission.show();
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_find_duplicate_files;
    }

    @Override
    public int getTitleRes() {
        return R.string.home_feature_duplicate_remover;
    }

    @Override
    public void initViews() {
        // Runs before fileTypesMap is created, and the dialog it may show does not block the rest
        // of setup.
        this.checkStoragePermissions();
        this.fileTypesMap = new HashMap<>();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // showThankYou, a field of the base class, records that the screen was opened from a
            // notification. It suppresses the full-screen ad below and redirects back navigation
            // in onBackPressed.
            this.showThankYou = extras.getBoolean("request_feature_from_notification");
        }

        if (!this.showThankYou) {
            AdsManager.getInstance(this).showAdsFull(this);
        }

    }

    /**
     * Binds the views and starts the shimmer on the idle label. startScan later cancels the
     * shimmer and hides the label. The activity is the single click listener for the scan button
     * and the five category cards.
     */
    @Override
    public void initData() {
        this.stvScan = (ShimmerTextView) this.findViewById(R.id.stvScan);
        this.btnScan = (ImageButton) this.findViewById(R.id.btnScan);
        this.tvNumber = (TextView) this.findViewById(R.id.tvNumber);
        this.ivSearch = (LottieAnimationView) this.findViewById(R.id.ivSearch);
        this.rbScan = (RippleBackground) this.findViewById(R.id.im_scan_bg);
        this.cvImage = (CardView) this.findViewById(R.id.cvImage);
        this.cvAudio = (CardView) this.findViewById(R.id.cvAudio);
        this.cvVideo = (CardView) this.findViewById(R.id.cvVideo);
        this.cvDoc = (CardView) this.findViewById(R.id.cvDoc);
        this.cvOther = (CardView) this.findViewById(R.id.cvOther);
        this.shimmer = new Shimmer();
        this.shimmer.start(this.stvScan);
        this.btnScan.setOnClickListener(this);
        this.cvImage.setOnClickListener(this);
        this.cvAudio.setOnClickListener(this);
        this.cvVideo.setOnClickListener(this);
        this.cvDoc.setOnClickListener(this);
        this.cvOther.setOnClickListener(this);
    }

    /**
     * Walks the tree depth-first, recursing into directories through DeviceUtils.listFiles and
     * classifying every other entry. A null array, as for an unreadable directory, is skipped.
     * Called from doInBackground, so it runs off the main thread.
     */
    public void scanFiles(File[] listOfFiles) {
        if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length; ++i) {
                if (listOfFiles[i].isDirectory()) {
                    this.scanFiles(DeviceUtils.listFiles(listOfFiles[i].getPath()));
                } else {
                    this.classifyFile(listOfFiles[i]);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (this.showThankYou) {
            this.startActivity(new Intent(this, ThankYouActivity.class));
            this.finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Maps each card to a scan type: image 1, video 2, audio 3, document 4 and other 5.
     * getFileMapForType and getScanTitle read the same numbers. Views with no case fall through to
     * default and start nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cvAudio:
                this.startScan(3);
                break;
            case R.id.cvDoc:
                this.startScan(4);
                break;
            case R.id.cvImage:
                this.startScan(1);
                break;
            case R.id.cvOther:
                this.startScan(5);
                break;
            case R.id.cvVideo:
                this.startScan(2);
            default:
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker thread, and AsyncTask then skips onPostExecute, so no
        // result screen opens after this activity is gone.
        if (this.duplicateScanTask != null && this.duplicateScanTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(this, this.getString(R.string.scan_wait), Toast.LENGTH_LONG).show();
            this.duplicateScanTask.cancel(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // Each result is checked on its own. A granted entry makes sure the app's root
            // directory exists, and any denied entry shows a toast and finishes the activity. An
            // empty results array, as after a cancelled request, does nothing.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    File file = new File(AppPaths.rootPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.deny_storage_permission_toast), Toast.LENGTH_LONG).show();
                    this.finish();
                }
            }
        }

    }

    /**
     * Derives volume roots from the app's per-volume external files directories by cutting each
     * path at "/Android". For example, "/storage/XXXX-XXXX/Android/data/pkg/files" gives
     * "/storage/XXXX-XXXX". On API 21 and up only removable volumes are kept, since the primary
     * volume is scanned separately in doInBackground. Null entries, which stand for unavailable
     * volumes, are skipped, and below API 19 the array is empty.
     */
    public String[] getExternalStorageRoots() {
        ArrayList<String> storage_roots = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] paths = this.getExternalFilesDirs(null);
            if (paths != null && paths.length > 0) {
                for (int index = 0; index < paths.length; ++index) {
                    File path = paths[index];
                    if (path != null) {
                        String[] split = path.getPath().split("/Android");
                        if (split != null && split.length > 0) {
                            String storage_root = split[0];
                            boolean include;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                include = Environment.isExternalStorageRemovable(path);
                            } else {
                                // Below API 21 removability cannot be asked, so any mounted volume
                                // is kept, which can include the primary one.
                                include = "mounted".equals(EnvironmentCompat.getStorageState(path));
                            }

                            if (include) {
                                storage_roots.add(storage_root);
                            }
                        }
                    }
                }
            }
        }

        String[] str_roots = new String[storage_roots.size()];
        for (int i = 0; i < storage_roots.size(); ++i) {
            str_roots[i] = storage_roots.get(i);
        }

        return str_roots;
    }

    /**
     * Chooses the category by type: 1 image, 2 video, 3 audio, 4 document and 5 other. Any other
     * number returns the whole fileTypesMap. The stored values are the same list objects held in
     * fileTypesMap, not copies, and a missing key stores null, which findDuplicateGroups handles
     * as an empty list.
     */
    public HashMap<String, ArrayList<File>> getFileMapForType(int type) {
        if (type == 1) {
            this.imageGroups.put(this.getString(R.string.jpg), this.fileTypesMap.get(this.getString(R.string.jpg)));
            this.imageGroups.put(this.getString(R.string.jpeg), this.fileTypesMap.get(this.getString(R.string.jpeg)));
            this.imageGroups.put(this.getString(R.string.png), this.fileTypesMap.get(this.getString(R.string.png)));
            this.imageGroups.put(this.getString(R.string.bmp), this.fileTypesMap.get(this.getString(R.string.bmp)));
            this.imageGroups.put(this.getString(R.string.gif), this.fileTypesMap.get(this.getString(R.string.gif)));
            return this.imageGroups;
        } else if (type == 2) {
            this.videoGroups.put(this.getString(R.string._3gp), this.fileTypesMap.get(this.getString(R.string._3gp)));
            this.videoGroups.put(this.getString(R.string.mp4), this.fileTypesMap.get(this.getString(R.string.mp4)));
            this.videoGroups.put(this.getString(R.string.mkv), this.fileTypesMap.get(this.getString(R.string.mkv)));
            this.videoGroups.put(this.getString(R.string.webm), this.fileTypesMap.get(this.getString(R.string.webm)));
            return this.videoGroups;
        } else if (type != 3) {
            if (type == 4) {
                this.docGroups.put(this.getString(R.string.doc), this.fileTypesMap.get(this.getString(R.string.doc)));
                this.docGroups.put(this.getString(R.string.docx), this.fileTypesMap.get(this.getString(R.string.docx)));
                this.docGroups.put(this.getString(R.string.html), this.fileTypesMap.get(this.getString(R.string.html)));
                this.docGroups.put(this.getString(R.string.pdf), this.fileTypesMap.get(this.getString(R.string.pdf)));
                this.docGroups.put(this.getString(R.string.txt), this.fileTypesMap.get(this.getString(R.string.txt)));
                this.docGroups.put(this.getString(R.string.xml), this.fileTypesMap.get(this.getString(R.string.xml)));
                this.docGroups.put(this.getString(R.string.xlsx), this.fileTypesMap.get(this.getString(R.string.xlsx)));
                return this.docGroups;
            } else if (type == 5) {
                this.otherGroups.put(this.getString(R.string.zip), this.fileTypesMap.get(this.getString(R.string.zip)));
                this.otherGroups.put(this.getString(R.string.apk), this.fileTypesMap.get(this.getString(R.string.apk)));
                this.otherGroups.put(this.getString(R.string.vcf), this.fileTypesMap.get(this.getString(R.string.vcf)));
                this.otherGroups.put(this.getString(R.string.js), this.fileTypesMap.get(this.getString(R.string.js)));
                this.otherGroups.put(this.getString(R.string.css), this.fileTypesMap.get(this.getString(R.string.css)));
                this.otherGroups.put(this.getString(R.string.dat), this.fileTypesMap.get(this.getString(R.string.dat)));
                this.otherGroups.put(this.getString(R.string.cache), this.fileTypesMap.get(this.getString(R.string.cache)));
                return this.otherGroups;
            } else {
                return this.fileTypesMap;
            }
        } else {
            this.audioGroups.put(this.getString(R.string.mp3), this.fileTypesMap.get(this.getString(R.string.mp3)));
            this.audioGroups.put(this.getString(R.string.aac), this.fileTypesMap.get(this.getString(R.string.aac)));
            this.audioGroups.put(this.getString(R.string.amr), this.fileTypesMap.get(this.getString(R.string.amr)));
            this.audioGroups.put(this.getString(R.string.m4a), this.fileTypesMap.get(this.getString(R.string.m4a)));
            this.audioGroups.put(this.getString(R.string.ogg), this.fileTypesMap.get(this.getString(R.string.ogg)));
            this.audioGroups.put(this.getString(R.string.wav), this.fileTypesMap.get(this.getString(R.string.wav)));
            this.audioGroups.put(this.getString(R.string.flac), this.fileTypesMap.get(this.getString(R.string.flac)));
            return this.audioGroups;
        }
    }

    /**
     * Scans each root from getExternalStorageRoots that still exists, listing its top level with
     * File.listFiles. Files found here go into the same fileTypesMap lists as the primary-volume
     * scan.
     */
    public void scanExternalStorages() {
        String[] roots = this.getExternalStorageRoots();
        if (roots != null && roots.length > 0) {
            for (int index = 0; index < roots.length; ++index) {
                File file = new File(roots[index]);
                if (file.exists()) {
                    this.scanFiles(file.listFiles());
                }
            }
        }

    }

    /**
     * Picks the toolbar title for the result screen by scan type and falls back to the app name
     * for any unknown type.
     */
    public String getScanTitle(int scanType) {
        int titleId = R.string.app_name;
        if (scanType == 1) {
            titleId = R.string.scan_image_file;
        } else if (scanType == 2) {
            titleId = R.string.scan_video_file;
        } else if (scanType == 3) {
            titleId = R.string.scan_audio_file;
        } else if (scanType == 4) {
            titleId = R.string.scan_doc_file;
        } else if (scanType == 5) {
            titleId = R.string.scan_all_file;
        }

        return this.getString(titleId);
    }

    public void startScan(int scanType) {
        // A new scan starts only when no task exists or the last one is no longer running;
        // otherwise the user gets the wait toast.
        if (this.duplicateScanTask == null || this.duplicateScanTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Clears the shared result list before the new task starts, so results from an earlier
            // scan never mix in.
            duplicateFiles.clear();
            this.shimmer.cancel();
            this.stvScan.setVisibility(View.GONE);
            this.ivSearch.setVisibility(View.VISIBLE);
            this.tvNumber.setVisibility(View.VISIBLE);
            this.tvNumber.setText(this.getString(R.string.analyzing));
            this.ivSearch.playAnimation();
            this.rbScan.startRippleAnimation();
            this.duplicateScanTask = new FindDuplicateFileActivity.DuplicateScanTask(scanType);
            this.duplicateScanTask.execute();
        } else {
            Toast.makeText(this, this.getString(R.string.scan_wait), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Runs one scan for one category. Files are collected and grouped in doInBackground. Each
     * extension's group number is published as progress, and the UI is reset and the next screen
     * opened in onPostExecute.
     */
    public class DuplicateScanTask extends AsyncTask<String, Integer, ArrayList<FileGroup>> {
        int scanType;

        public DuplicateScanTask(int scanType) {
            this.scanType = scanType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileGroup> doInBackground(String... strings) {
            // Scans the primary volume first, then the removable roots. The map is cleared and
            // rebuilt first, so files from an earlier scan are not counted twice.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            FindDuplicateFileActivity.this.fileTypesMap.clear();
            FindDuplicateFileActivity.this.initFileTypeMap();
            FindDuplicateFileActivity.this.scanFiles(DeviceUtils.listFiles(path));
            FindDuplicateFileActivity.this.scanExternalStorages();
            HashMap<String, ArrayList<File>> files = FindDuplicateFileActivity.this.getFileMapForType(this.scanType);
            ArrayList<String> keys = new ArrayList<>(files.keySet());
            // Group titles are numbered across all extensions of the category. For two jpg groups
            // and one png group the titles are 1 to 3, in whatever order the HashMap yields the
            // keys.
            int count = 1;

            for (int i = 0; i < keys.size(); ++i) {
                ArrayList<File> fileList = files.get(keys.get(i));
                HashMap<Long, ArrayList<File>> groups = FindDuplicateFileActivity.this.findDuplicateGroups(fileList);
                if (groups.size() > 0) {
                    ArrayList<Long> keysGroups = new ArrayList<>(groups.keySet());


                    for (Iterator<Long> keyIterator = keysGroups.iterator(); keyIterator.hasNext(); ) {
                        Long key = keyIterator.next();
                        FileGroup group = new FileGroup();
                        ArrayList<File> fileGroup = groups.get(key);
                        if (fileGroup != null && fileGroup.size() > 0) {
                            group.setTitle("Group: " + count);
                            ArrayList<FileItem> items = new ArrayList<>();
                            ++count;

                            for (int j = 0; j < fileGroup.size(); ++j) {
                                FileItem item = new FileItem();
                                item.setFile(fileGroup.get(j));
                                item.setCategory(FileCategory.categoryOf(fileGroup.get(j).getPath()));
                                // Only the first file of each group is set unselected explicitly;
                                // the others keep FileItem's default selection state.
                                if (j == 0) {
                                    item.setSelected(false);
                                }

                                items.add(item);
                            }

                            group.setItems(items);
                            // The published value is the group's position within the current
                            // extension's groups, so the on-screen number restarts at 1 for each
                            // extension.
                            this.publishProgress(keysGroups.indexOf(key) + 1);
                        }

                        // findDuplicateGroups keeps only groups of two or more files, so every
                        // FileGroup added here has a title and items.
                        FindDuplicateFileActivity.duplicateFiles.add(group);
                    }
                }
            }

            // The result is delivered through the static duplicateFiles list, so the null return
            // value is never read.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<FileGroup> fileGroups) {
            super.onPostExecute(fileGroups);
            FindDuplicateFileActivity.this.rbScan.stopRippleAnimation();
            FindDuplicateFileActivity.this.ivSearch.cancelAnimation();
            FindDuplicateFileActivity.this.ivSearch.setProgress(0.0F);
            FindDuplicateFileActivity.this.tvNumber.setText("");
            FindDuplicateFileActivity.this.tvNumber.setVisibility(View.INVISIBLE);
            if (duplicateFiles.size() == 0) {
                Intent intent = new Intent(FindDuplicateFileActivity.this.getApplicationContext(), NoFileActivity.class);
                intent.putExtra("title_tool_bar", FindDuplicateFileActivity.this.getScanTitle(this.scanType));
                FindDuplicateFileActivity.this.startActivity(intent);
            } else {
                Intent intent = new Intent(FindDuplicateFileActivity.this.getApplicationContext(), DuplicateActivity.class);
                intent.putExtra("title_tool_bar", FindDuplicateFileActivity.this.getScanTitle(this.scanType));
                FindDuplicateFileActivity.this.startActivity(intent);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            FindDuplicateFileActivity.this.tvNumber.setText(String.valueOf(values[0]));
        }
    }
}
