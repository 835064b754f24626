/*
 * Walks external storage on the AsyncTask worker thread and sorts matching files into four
 * JunkItem groups: installers, logs and temp files, large files, and smaller files whose path
 * contains the downloads folder name. The ignore flags are read once during construction.
 * scanDirectory fills the groups recursively and reports each item as it is found. doInBackground
 * then sorts each non-empty group and hands the groups to the listener, so every listener callback
 * runs on the worker thread.
 */
package app.clean;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import filetype.FileCategory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import app.util.SafePreferences;
import scan.ScanListener;
import junk.JunkItem;

public class JunkScanTask extends AsyncTask<Void, Void, Void> {

    private JunkItem apkItems;
    private JunkItem logItems;
    private JunkItem junkFiles; // 大文件
    private JunkItem downloadFiles;
    private ScanListener listener;
    /**
     * Deepest level that is listed. The root is level 0, and a directory is entered only while the
     * current level is below 4, so files are found at most four folders under the root.
     */
    private final int maxDepth = 4;
    /**
     * Size in bytes, compared with File.length(). A file of at least this size that matched no
     * extension goes to the large-file group.
     */
    private int largeFileThreshold;
    /**
     * Six flags in the order of the preference keys read in loadIgnoreSettings; isIgnoredType
     * reads indices 0 to 5.
     */
    private boolean[] ignoredTypes;
    private WeakReference<Context> contextRef;

    public JunkScanTask(Context context, ScanListener listener, int mlargeFileThreshold) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.apkItems = new JunkItem();
        this.logItems = new JunkItem();
        this.junkFiles = new JunkItem();
        this.downloadFiles = new JunkItem();
        this.largeFileThreshold = mlargeFileThreshold;
        loadIgnoreSettings();
    }

    private void loadIgnoreSettings() {
        Context context = contextRef.get();
        if (context != null) {
            ProviderPreferences prefs = DeviceUtils.getPrefs(context);
            ignoredTypes = new boolean[]{
                    SafePreferences.getBoolean(prefs, "key_big_file_ignore_image", false),
                    SafePreferences.getBoolean(prefs, "key_big_file_ignore_video", false),
                    SafePreferences.getBoolean(prefs, "key_big_file_ignore_music", false),
                    SafePreferences.getBoolean(prefs, "key_big_file_ignore_document", false),
                    SafePreferences.getBoolean(prefs, "key_big_file_ignore_ebook", false),
                    SafePreferences.getBoolean(prefs, "key_big_file_ignore_archive", false),
            };
        } else {
            // With no context nothing is ignored, so every large or download file is kept.
            ignoredTypes = new boolean[]{false, false, false, false, false, false};
        }
    }

    // 顺序与忽略设置相同：图片、视频、音乐、文档、电子书、压缩包
    private boolean isIgnoredType(String fileName) {
        // Receives the absolute path from scanDirectory. Each flag is paired with one FileCategory
        // code, and the pairing does not follow array order (flag 1 with code 2, flag 2 with code
        // 1). A path is ignored when any enabled flag matches its category.
        return (ignoredTypes[0] && FileCategory.categoryOf(fileName) == 0) ||
                (ignoredTypes[1] && FileCategory.categoryOf(fileName) == 2) ||
                (ignoredTypes[2] && FileCategory.categoryOf(fileName) == 1) ||
                (ignoredTypes[3] && FileCategory.categoryOf(fileName) == 3) ||
                (ignoredTypes[4] && FileCategory.categoryOf(fileName) == 7) ||
                (ignoredTypes[5] && FileCategory.categoryOf(fileName) == 6);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // 通知扫描开始
        if (listener != null) {
            listener.onScanStart();
        }

        // 扫描主存储目录
        File rootDir = Environment.getExternalStorageDirectory();
        if (rootDir != null) {
            scanDirectory(rootDir, 0);
        }

        // 扫描完成，返回结果
        ArrayList<JunkItem> results = new ArrayList<>();
        // Sorting and then reversing leaves children in the reverse of JunkItem's natural order.
        // Empty groups are dropped, so the list can be empty; any groups present come in the order
        // installers, logs, large files, downloads.
        if (apkItems != null && apkItems.getSize() > 0) {
            Collections.sort(apkItems.getChildren());
            Collections.reverse(apkItems.getChildren());
            results.add(apkItems);
        }

        if (logItems != null && logItems.getSize() > 0) {
            Collections.sort(logItems.getChildren());
            Collections.reverse(logItems.getChildren());
            results.add(logItems);
        }

        if (junkFiles != null && junkFiles.getSize() > 0) {
            Collections.sort(junkFiles.getChildren());
            Collections.reverse(junkFiles.getChildren());
            results.add(junkFiles);
        }

        if (downloadFiles != null && downloadFiles.getSize() > 0) {
            Collections.sort(downloadFiles.getChildren());
            Collections.reverse(downloadFiles.getChildren());
            results.add(downloadFiles);
        }

        if (listener != null) {
            listener.onScanFinished(results);
        }

        return null;
    }

    private void scanDirectory(File dir, int depth) {
        if (dir == null || !dir.exists() || depth > maxDepth) {
            return;
        }

        File[] files = dir.listFiles();
        // listFiles returns null for unreadable folders or on I/O errors, and such folders are
        // skipped.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file == null) {
                continue;
            }

            if (file.isFile()) {
                String fileName = file.getName();
                JunkItem junkItem = null;

                // 扫描安装包
                if (fileName.endsWith(".apk") || fileName.endsWith(".xapk")) {
                    junkItem = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    junkItem.apk = true;
                    if (apkItems != null) {
                        apkItems.getChildren().add(junkItem);
                        // Each group's size is the running sum of its children's sizes.
                        apkItems.setSize(apkItems.getSize() + junkItem.getSize());
                    }
                }
                // 扫描日志文件
                else if (fileName.endsWith(".log")) {
                    junkItem = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    junkItem.setIconRes(R.drawable.ic_log);
                    if (logItems != null) {
                        logItems.getChildren().add(junkItem);
                        logItems.setSize(logItems.getSize() + junkItem.getSize());
                    }
                }
                // 扫描临时文件
                else if (fileName.endsWith(".tmp") || fileName.endsWith(".temp")) {
                    // Temporary files share the log group and differ only by icon.
                    junkItem = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                    junkItem.setIconRes(R.drawable.ic_tmp);
                    if (logItems != null) {
                        logItems.getChildren().add(junkItem);
                        logItems.setSize(logItems.getSize() + junkItem.getSize());
                    }
                } else if (file.length() >= largeFileThreshold) {
                    // 检查是否在忽略列表中
                    if (!isIgnoredType(file.getAbsolutePath())) {
                        junkItem = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                        // Large and download entries are explicitly deselected; installer, log and
                        // temp entries keep whatever selection the constructor gives them.
                        junkItem.setSelected(false);
                        junkItem.setIconRes(R.drawable.ic_junk_clean_file);
                        if (junkFiles != null) {
                            junkFiles.getChildren().add(junkItem);
                            junkFiles.setSize(junkFiles.getSize() + junkItem.getSize());
                        }
                    }
                } else if (file.getAbsolutePath().contains(Environment.DIRECTORY_DOWNLOADS)) {
                    // 检查是否在忽略列表中
                    if (!isIgnoredType(file.getAbsolutePath())) {
                        // Reached only for files below the threshold whose path contains the
                        // downloads folder name anywhere, such as
                        // /storage/emulated/0/Download/a.pdf, but also any folder whose name
                        // merely contains that text.
                        junkItem = new JunkItem(fileName, file.length(), file.getAbsolutePath(), true, true);
                        junkItem.setSelected(false);
                        junkItem.setIconRes(R.drawable.ic_junk_clean_download_file);
                        if (downloadFiles != null) {
                            downloadFiles.getChildren().add(junkItem);
                            downloadFiles.setSize(downloadFiles.getSize() + junkItem.getSize());
                        }
                    }
                }

                // Only files placed in a group are reported; ignored and unmatched files produce
                // no callback.
                if (junkItem != null && listener != null) {
                    listener.onItemFound(junkItem);
                }
            } else if (depth < maxDepth) {
                // Directories at maxDepth are listed for their files but not descended into.
                scanDirectory(file, depth + 1);
            }
        }
    }
}
