/*
 * Shows a deep-clean screen that scans shared external storage for large files, sorts them into
 * video, image and other lists, and reports storage use and a count of installed non-system apps.
 * initViews checks permissions and reads the size threshold, and initData binds the views. Every
 * onResume clears the previous results, re-reads the three exception strings, refreshes the
 * counters and starts a FileScanTask on a worker thread. The task walks the directory tree and
 * appends files at or above the threshold to the activity's lists. When it completes, it sorts
 * them, loads up to four thumbnails per media list and enables the three list buttons, each of
 * which hands its list to the file viewer through DataCache.
 */
package com.alterel.supercleaner.deepclean;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.ui.circleprogressbar.CircularProgressView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.base.BaseToolbarActivity;
import app.model.FileEntry;
import app.util.AdsManager;
import app.util.DataCache;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import filetype.FileCategory;
import app.format.SizeFormatter;
import smarttool.phonecleaner.phoneoptimizer.R;

public class DeepCleanActivity extends BaseToolbarActivity {

    private MyButton rarelyUsedAppButton, videoButton, imageButton, otherButton;

    private TextView foundVideoText, foundImageText, foundOtherText, storageTotalText, storageFreeText, storageProgressValue, storageStatusText;

    private CircularProgressView storageProgressView;

    /**
     * Up to four thumbnail slots per media list, taken from the first four children of each
     * thumbnail row; loadThumbnails fills them from the first four sorted files.
     */
    private RelativeLayout[] videoThumbnailLayouts, imageThumbnailLayouts;

    /**
     * Deepest directory level listed: the storage root is level 0 and recursion stops after level
     * 10, so eleven levels are read.
     */
    public final int MAX_SCAN_DEPTH = 10;

    /**
     * 512 MiB (536,870,912 bytes); updateStorageInfo uses it as the free-space floor below which
     * storage is reported as not enough.
     */
    public final long BIG_FILE_THRESHOLD_MIN = 1024L * 1024L * 512L;

    /**
     * Used-space percentage, truncated to a whole number, above which storage is reported as not
     * enough; with 97, a reading of 98 or more triggers it.
     */
    public final long MIN_STORAGE_PERCENT = 97;

    /**
     * Filled by FileScanTask on its worker thread and read on the main thread by the counters,
     * thumbnails and button handlers; resetScanResults empties them before each scan.
     */
    private ArrayList<FileEntry> videoFiles, imageFiles, otherFiles;
    /**
     * Byte sums matching the three lists, reset to zero together with them.
     */
    private long otherTotalSize;
    private long videoTotalSize;
    private long imageTotalSize;
    /**
     * Minimum file size in bytes for a file to be listed, derived in initViews from the chosen
     * preference entry.
     */
    private int bigFileThreshold;
    private FileScanTask scanTask;

    /**
     * Raw preference strings re-read on each resume; isExceptionFile searches them from the worker
     * thread, so they must be loaded before a scan starts.
     */
    private String videoExceptions;
    private String imageExceptions;
    private String otherExceptions;

    /**
     * Runtime storage permissions found missing by checkStoragePermission on Android 6 to 10.
     */
    private ArrayList<String> missingPermissions;
    /**
     * Request code sent with the pre-Android 11 permission request; onRequestPermissionsResult
     * matches it as the literal 100.
     */
    private static int REQUEST_STORAGE_PERMISSION = 100;

    @Override
    public int getTitleRes() {
        return R.string.home_feature_deep_clean;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_deep_clean;
    }

    @Override
    public void initViews() {
        // Runs before the lists exist; it only decides whether to show the permission dialog, and
        // the activity keeps building while the dialog is open.
        checkStoragePermission();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // When the screen is opened with this extra set, ad loading below is skipped.
            showThankYou = bundle.getBoolean("request_feature_from_notification");
        }
        videoFiles = new ArrayList<>();
        imageFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();
        // Index into the threshold string array, defaulting to entry 1 when the preference is
        // absent.
        int bigFileThresholdIndex = SafePreferences.getInt(prefs, "key_big_file_threshold", 1);
        // An entry of the form "100MB" loses its last two characters, leaving 100, which becomes
        // 100 × 1024 × 1024 = 104,857,600 bytes.
        String bigFileThresholdText = getResources().getStringArray(R.array.junk_clean_big_file_threshold)[bigFileThresholdIndex];
        // the entry ends with a two-character unit, the number is in megabytes
        bigFileThreshold = Integer.parseInt(bigFileThresholdText.substring(0, bigFileThresholdText.length() - 2)) * 1024 * 1024;
        DeviceUtils.recordFeatureUse(this);
        if (!showThankYou)
            AdsManager.getInstance(this).loadAds(this);
    }

    @Override
    public void initData() {
        setupAds();
        // Usage-stats access exists from Lollipop on; older devices hide the rarely-used-apps
        // area, and newer ones without access get the explanation dialog at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!DeviceUtils.hasUsageStatsPermission(this))
                showUsageAccessDialog();
        } else findViewById(R.id.rarely_used_app_area).setVisibility(View.GONE);
        storageStatusText = findViewById(R.id.deep_clean_tv_storage_status);
        storageProgressView = findViewById(R.id.deep_clean_storage_progress);
        storageProgressValue = findViewById(R.id.deep_clean_storage_progress_value);
        storageFreeText = findViewById(R.id.deep_clean_tv_storage_free);
        storageTotalText = findViewById(R.id.deep_clean_tv_storage_total);
        foundVideoText = findViewById(R.id.tv_found_video);
        foundImageText = findViewById(R.id.tv_found_image);
        foundOtherText = findViewById(R.id.tv_found_other);

        videoThumbnailLayouts = new RelativeLayout[4];
        LinearLayout listVideoThumbnail = findViewById(R.id.list_video_thumbnail);
        // Fills at most four slots, fewer if the row has fewer children; the four setImageResource
        // calls after the loop index slots 0 to 3 directly, so the layout must supply at least
        // four children.
        for (int i = 0; i < 4; ++i) {
            if (i >= listVideoThumbnail.getChildCount() || i > 3) //ensure to prevent overflow
                break;
            videoThumbnailLayouts[i] = (RelativeLayout) listVideoThumbnail.getChildAt(i);
        }
        ((ImageView)videoThumbnailLayouts[0].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_1);
        ((ImageView)videoThumbnailLayouts[1].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_2);
        ((ImageView)videoThumbnailLayouts[2].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_3);
        ((ImageView)videoThumbnailLayouts[3].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_4);

        imageThumbnailLayouts = new RelativeLayout[4];
        LinearLayout listImageThumbnail = findViewById(R.id.list_image_thumbnail);
        // Same four-slot fill as the video row, with the same need for four children.
        for (int i = 0; i < 4; ++i) {
            if (i >= listImageThumbnail.getChildCount() || i > 3) //ensure to prevent overflow
                break;
            imageThumbnailLayouts[i] = (RelativeLayout) listImageThumbnail.getChildAt(i);
        }
        ((ImageView)imageThumbnailLayouts[0].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_1);
        ((ImageView)imageThumbnailLayouts[1].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_2);
        ((ImageView)imageThumbnailLayouts[2].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_3);
        ((ImageView)imageThumbnailLayouts[3].findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_image_4);

        rarelyUsedAppButton = findViewById(R.id.deep_clean_rarely_used_app);
        videoButton = findViewById(R.id.deep_clean_video);
        imageButton = findViewById(R.id.deep_clean_image);
        otherButton = findViewById(R.id.deep_clean_other);
        rarelyUsedAppButton.setOnClickListener(v -> onRarelyUsedAppClick(v));
        videoButton.setOnClickListener(v -> showVideoFiles(v));
        imageButton.setOnClickListener(v -> showImageFiles(v));
        otherButton.setOnClickListener(v -> showOtherFiles(v));
        // The buttons stay disabled until a scan finishes; FileScanTask toggles them again on each
        // run.
        videoButton.setEnabled(false);
        imageButton.setEnabled(false);
        otherButton.setEnabled(false);
    }

    private void onRarelyUsedAppClick(View v) {
        // Below Lollipop the click does nothing; initData hides the area there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!DeviceUtils.hasUsageStatsPermission(this)) {
                showUsageAccessDialog();
            } else {
                startActivity(new Intent(this, RarelyUsedAppActivity.class));
            }
        }
    }

    private void showVideoFiles(View view) {
        // An empty list gets a toast instead of opening the viewer.
        if(videoFiles.size() == 0) {
            Toast.makeText(this, getString(R.string.deep_clean_no_file_found), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, BigFileViewActivity.class);
            intent.putExtra("typeFile", "video");
            // The list reaches the viewer through the shared DataCache under "listFile", with the
            // category named in the "typeFile" extra.
            DataCache.getInstance().put("listFile", videoFiles);
            startActivity(intent);
        }
    }

    private void showImageFiles(View view) {
        if(imageFiles.size() == 0) {
            Toast.makeText(this, getString(R.string.deep_clean_no_file_found), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, BigFileViewActivity.class);
            intent.putExtra("typeFile", "image");
            DataCache.getInstance().put("listFile", imageFiles);
            startActivity(intent);
        }
    }

    private void showOtherFiles(View view) {
        if(otherFiles.size() == 0) {
            Toast.makeText(this, getString(R.string.deep_clean_no_file_found), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, BigFileViewActivity.class);
            intent.putExtra("typeFile", "other");
            DataCache.getInstance().put("listFile", otherFiles);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deep_clean_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the screen that manages the exception lists; since onResume rescans on return,
        // changes made there apply to the next scan.
        if(id == R.id.ignore_file) {
            startActivity(new Intent(this, ExceptionFileViewActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // Any denied entry shows the denial toast and closes the screen; a full grant does
                // nothing here.
                for (int i = 0; i < grantResults.length; ++i) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getResources().getString(R.string.deny_storage_permission_toast), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first means the counters drawn just below show zero until the new scan
        // completes.
        resetScanResults();
        // Read before the task starts because isExceptionFile uses these strings on the worker
        // thread.
        videoExceptions = SafePreferences.getString(prefs, "key_exceptions_video", "");
        imageExceptions = SafePreferences.getString(prefs, "key_exceptions_image", "");
        otherExceptions = SafePreferences.getString(prefs, "key_exceptions_other", "");
        updateFileCounts();
        updateStorageInfo();
        updateRarelyUsedAppCount();
        // A fresh scan starts on every resume, including on return from the file list or the
        // exceptions screen; onPause cancels it. THREAD_POOL_EXECUTOR lets it run alongside other
        // AsyncTasks.
        scanTask = new FileScanTask(this);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the worker, and every later scanDirectory call returns at once;
        // onPostExecute is then not called, so the buttons stay disabled until the next resume's
        // scan ends.
        if (scanTask != null)
            scanTask.cancel(true);
    }

    /**
     * Inner, non-static task: it reads and writes the activity's lists, totals and views directly.
     */
    class FileScanTask extends AsyncTask<Void, Void, Void> {

        WeakReference<Context> contextRef;

        public FileScanTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Depth-first walk. The cancel flag and depth limit are checked once per directory, so a
         * cancelled task still loops over the current listing while each nested call returns at
         * once. Files found in an exception string are skipped; every other file is categorised
         * and, if at least bigFileThreshold bytes, added to its list and total.
         */
        private void scanDirectory(File dir, int depth) {
            if (dir != null && dir.exists() && depth <= MAX_SCAN_DEPTH && !isCancelled()) {
                final File[] fileList = dir.listFiles();
                // listFiles returns null for unreadable directories or on I/O error, which ends
                // this branch quietly.
                if (fileList == null) return;
                for (File file: fileList) {
                    if (file != null) {
                        if (file.isFile()) {
                            if (!isExceptionFile(file)) {
                                int fileType = FileCategory.categoryOf(file.getPath());
                                FileEntry fileEntry = new FileEntry(file.getName(), file.getPath(), DeviceUtils.formatDateTime(file.lastModified()), file.length());
                                fileEntry.setIndex(fileType);
                                // type 2 goes to the video list, type 0 to the image list, the rest to other files
                                switch (fileType) {
                                    case 2:
                                        // The threshold is inclusive: with 104,857,600 bytes, a
                                        // file of exactly that size is listed.
                                        if (file.length() >= bigFileThreshold) {
                                            videoFiles.add(fileEntry);
                                            videoTotalSize += file.length();
                                        }
                                        break;
                                    case 0:
                                        if (file.length() >= bigFileThreshold) {
                                            imageFiles.add(fileEntry);
                                            imageTotalSize += file.length();
                                        }
                                        break;
                                    default:
                                        if (file.length() >= bigFileThreshold) {
                                            otherFiles.add(fileEntry);
                                            otherTotalSize += file.length();
                                        }
                                }
                            }
                        } else if (depth < MAX_SCAN_DEPTH) {
                            scanDirectory(file, depth + 1);
                        }
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Walks the primary shared storage root from depth 0; what is readable depends on the
            // access checked in checkStoragePermission.
            File dir = Environment.getExternalStorageDirectory();
            if(dir != null)
                scanDirectory(dir, 0);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sorting uses FileEntry's natural order; an exception from a comparison is swallowed,
            // leaving that list not fully sorted.
            try {
                Collections.sort(videoFiles);
                Collections.sort(imageFiles);
                Collections.sort(otherFiles);
            } catch (Exception e) {}

            // loadThumbnails also refreshes the counters and enables the buttons; the lines below
            // repeat the enabling and restore full opacity.
            loadThumbnails();

            videoButton.setEnabled(true);
            imageButton.setEnabled(true);
            otherButton.setEnabled(true);

            videoButton.setAlpha(1.0f);
            imageButton.setAlpha(1.0f);
            otherButton.setAlpha(1.0f);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Shimmers the thumbnail rows and greys out the buttons for the length of the scan;
            // loadThumbnails stops the shimmer.
            super.onPreExecute();
            ((ShimmerLayout) findViewById(R.id.shimmer_list_video_thumbnail)).startShimmerAnimation();
            ((ShimmerLayout) findViewById(R.id.shimmer_list_image_thumbnail)).startShimmerAnimation();
            videoButton.setEnabled(false);
            imageButton.setEnabled(false);
            otherButton.setEnabled(false);

            videoButton.setAlpha(0.5f);
            imageButton.setAlpha(0.5f);
            otherButton.setAlpha(0.5f);
        }
    }

    /**
     * Called from onPostExecute once the lists are final: stops the shimmer, redraws counts and
     * sizes, then binds the first four entries of each media list to the slots.
     */
    public void loadThumbnails() {
        ((ShimmerLayout) findViewById(R.id.shimmer_list_video_thumbnail)).stopShimmerAnimation();
        ((ShimmerLayout) findViewById(R.id.shimmer_list_image_thumbnail)).stopShimmerAnimation();

        updateFileCounts();

        if (videoFiles != null && videoFiles.size() >= 1) {
            for (int viewId = 0; viewId < videoFiles.size(); ++viewId) {
                // Indexes above 3 are skipped, so only the first four sorted files get a
                // thumbnail; with fewer files the remaining slots keep their placeholder
                // drawables.
                if (videoFiles != null && viewId > 3)
                    continue;
                try {
                    String url = "file://" + videoFiles.get(viewId).getPath();
                    Glide.with(this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .error(R.drawable.ic_error)
                            .into((ImageView) videoThumbnailLayouts[viewId].findViewById(R.id.thumbnail));
                } catch (Exception e) {}
            }
        }

        if (imageFiles != null && imageFiles.size() >= 1) {
            for (int viewId = 0; viewId < imageFiles.size(); ++viewId) {
                // Same four-slot limit and loading as for videos.
                if (imageFiles != null && viewId > 3)
                    continue;
                try {
                    String url = "file://" + imageFiles.get(viewId).getPath();
                    Glide.with(this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .error(R.drawable.ic_error)
                            .into((ImageView) imageThumbnailLayouts[viewId].findViewById(R.id.thumbnail));
                } catch (Exception e) {}
            }
        }

        videoButton.setEnabled(true);
        imageButton.setEnabled(true);
        otherButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Empties the lists in place, zeroes the totals and calls DataCache.clear() before a new scan
     * refills the lists.
     */
    private void resetScanResults() {
        videoFiles.clear();
        imageFiles.clear();
        otherFiles.clear();
        videoTotalSize = imageTotalSize = otherTotalSize = 0L;
        DataCache.getInstance().clear();
    }

    private void showStoragePermissionDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        // Cancelable: dismissing it without a button leaves the screen open and requests nothing.
        customDialog.setCancelable(true);
        customDialog.setButtonMode(CustomDialog.ButtonMode.TWO_BUTTON);
        customDialog.setTitleResId(R.string.app_name);
        customDialog.setMessage(getString(R.string.str_junk_clean_read_storage_permission_detail));
        customDialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
                Toast.makeText(DeepCleanActivity.this, getResources().getString(R.string.deny_storage_permission_toast), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onRightClick() {
                // Android 11 and later need all-files access, granted in system settings rather
                // than by a runtime request; the per-app screen for this package is tried first,
                // and if starting it throws, the general all-files list opens instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Uri uri = Uri.parse("package:smarttool.phonecleaner.phoneoptimizer");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivity(intent);
                    }
                }  else {
                    // Before Android 11 only WRITE_EXTERNAL_STORAGE is requested, and the reply
                    // arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(DeepCleanActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                }
            }
        });
        customDialog.show();
    }

    private void showUsageAccessDialog() {
        CustomDialog dialog = new CustomDialog(this);
        // Not cancelable by back or outside touch; the left button runs no action of its own.
        dialog.setCancelable(false);
        dialog.setButtonMode(CustomDialog.ButtonMode.TWO_BUTTON);
        dialog.setTitleResId(R.string.deep_clean_app_rarely_used_title);
        dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
        View layout = getLayoutInflater().inflate(R.layout.view_battery_master_guide, null);
        dialog.addContentView(layout);
        dialog.setRightButtonText(R.string.grant_permission);
        dialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                DeviceUtils.requestUsageAccess(DeepCleanActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Draws the three counts with the app's locale and the three byte totals; runs on resume
     * before a scan and again from loadThumbnails after it.
     */
    private void updateFileCounts() {
        foundVideoText.setText(String.format(DeviceUtils.getAppLocale(this), getString(R.string.deep_clean_delete_unnecessary_video), videoFiles.size()));
        foundImageText.setText(String.format(DeviceUtils.getAppLocale(this), getString(R.string.deep_clean_delete_unnecessary_image), imageFiles.size()));
        foundOtherText.setText(String.format(DeviceUtils.getAppLocale(this), getString(R.string.deep_clean_delete_unnecessary_other), otherFiles.size()));
        ((TextView)findViewById(R.id.tv_videos_size)).setText(SizeFormatter.format(this, videoTotalSize));
        ((TextView)findViewById(R.id.tv_images_size)).setText(SizeFormatter.format(this, imageTotalSize));
        ((TextView)findViewById(R.id.tv_other_files_size)).setText(SizeFormatter.format(this, otherTotalSize));
    }

    /**
     * Counts every installed application that DeviceUtils does not classify as a system app; usage
     * times play no part in this number.
     */
    private void updateRarelyUsedAppCount() {
        int count = 0;
        for(ApplicationInfo app : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)){
            if (!DeviceUtils.isSystemApp(app))
                count++;
        }
        ((TextView)findViewById(R.id.tv_deep_clean_rarely_used_app_detail)).setText(String.format(DeviceUtils.getAppLocale(this), getString(R.string.deep_clean_delete_unnecessary_application), count));
    }

    private void updateStorageInfo() {
        long freeStorage = DeviceUtils.getAvailableStorage();
        long totalStorage = DeviceUtils.getTotalStorage();
        storageFreeText.setText(String.format(DeviceUtils.getAppLocale(this), getString(R.string.junk_clean_free), SizeFormatter.format(this , freeStorage)));
        storageTotalText.setText(String.format(DeviceUtils.getAppLocale(this), getString(R.string.junk_clean_total), SizeFormatter.format(this, totalStorage)));
        // Used percentage is (total − free) / total × 100; for example, 64 GiB total with 1 GiB
        // free gives 98.4, shown as 98 %.
        double filledStorage = totalStorage - freeStorage;
        storageProgressView.setProgress(filledStorage / totalStorage * 100, 100);
        storageProgressValue.setText(String.format(DeviceUtils.getAppLocale(this), "%.0f", filledStorage / totalStorage * 100) + "%");
        // The cast truncates 98.4 to 98, and since 98 > 97 the status reads not enough; free space
        // under 512 MiB triggers it too, whatever the percentage.
        if ((int)(filledStorage / totalStorage * 100) > MIN_STORAGE_PERCENT || freeStorage < BIG_FILE_THRESHOLD_MIN) {
            storageStatusText.setText(R.string.deep_clean_storage_not_enough);
            storageStatusText.setTextColor(getResources().getColor(R.color.waveBorderLowBattery));
        } else {
            storageStatusText.setText(R.string.deep_clean_storage_enough);
            storageStatusText.setTextColor(getResources().getColor(R.color.text_dark));
        }
    }

    /**
     * On Android 11 and later only all-files access counts; on 6 to 10 both runtime storage
     * permissions must be held; below 6 permissions are granted at install, so hasPermission stays
     * true. A missing permission opens the explanation dialog, which asks for it.
     */
    private void checkStoragePermission() {
        boolean hasPermission = true;
        missingPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasPermission = Environment.isExternalStorageManager();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DeviceUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!DeviceUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            hasPermission = missingPermissions.isEmpty();
        }
        if (!hasPermission) {
            showStoragePermissionDialog();
        }
    }

    /**
     * A path is excepted if it occurs as a substring of any of the three stored strings, whatever
     * the file's category.
     */
    private boolean isExceptionFile(File file) {
        String filePath = file.getPath();
        if(videoExceptions.contains(filePath))
            return true;
        if(imageExceptions.contains(filePath))
            return true;
        if(otherExceptions.contains(filePath))
            return true;
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The native ad is released only if one was created.
        if (adView != null)
            adView.destroyNativeAd();
    }
}
