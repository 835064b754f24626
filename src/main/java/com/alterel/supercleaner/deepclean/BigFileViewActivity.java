/*
 * Lists the large files of one type that are passed in through an intent extra and the shared
 * DataCache, and lets the user select, delete or exclude them. initViews reads the type and list,
 * and initData binds the list to BigFileAdapter and the clean button; the adapter reports taps and
 * checkbox changes back through onItemClick and onItemCheckChanged. Tapping a row opens a dialog
 * to view the file, add it to the exception list for its type, or delete it, while the clean
 * button deletes every selected file. Deletion runs on a worker thread, and the list, selection
 * and button are updated back on the UI thread.
 */
package com.alterel.supercleaner.deepclean;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.alterel.supercleaner.ui.MyButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import smarttool.phonecleaner.phoneoptimizer.R;

import adapter.BigFileAdapter;

import app.model.FileEntry;

import app.util.DataCache;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.base.BaseToolbarActivity;

public class BigFileViewActivity extends BaseToolbarActivity implements BigFileAdapter.FileSelectListener {

    private FastScrollRecyclerView fileList;
    /**
     * Shared with fileAdapter, so removing entries here changes what the list shows once the
     * adapter is notified.
     */
    private ArrayList<FileEntry> files;
    /**
     * Subset of files checked by the user; its size decides whether the clean button is enabled.
     */
    private ArrayList<FileEntry> selectedFiles;
    private MyButton cleanButton;

    private BigFileAdapter fileAdapter;
    /**
     * Compared against video, image and other, ignoring case; it picks the exception key and
     * whether a thumbnail is loaded.
     */
    private String fileType;

    /**
     * Appends the entry's path to the exception string stored for the current type, joining
     * entries with +++++; the first path is stored alone, so one exclusion gives a and a second
     * gives a+++++b. The entry then leaves the list and the selection even when the type matches
     * none of the three keys.
     */
    private void addToExceptions(FileEntry entry) {
        String path = entry.getPath();
        if (fileType.equalsIgnoreCase("video")) {
            String exceptionList = SafePreferences.getString(prefs, "key_exceptions_video", "");
            if (!TextUtils.isEmpty(exceptionList)) {
                exceptionList = exceptionList + "+++++" + path;
            } else {
                exceptionList += path;
            }
            SafePreferences.putString(prefs, "key_exceptions_video", exceptionList);
        } else if (fileType.equalsIgnoreCase("image")) {
            String exceptionList = SafePreferences.getString(prefs, "key_exceptions_image", "");
            if (!TextUtils.isEmpty(exceptionList)) {
                exceptionList = exceptionList + "+++++" + path;
            } else {
                exceptionList += path;
            }
            SafePreferences.putString(prefs, "key_exceptions_image", exceptionList);
        } else if (fileType.equalsIgnoreCase("other")) {
            String exceptionList = SafePreferences.getString(prefs, "key_exceptions_other", "");
            if (!TextUtils.isEmpty(exceptionList)) {
                exceptionList = exceptionList + "+++++" + path;
            } else {
                exceptionList += path;
            }
            SafePreferences.putString(prefs, "key_exceptions_other", exceptionList);
        }

        Toast.makeText(this, getResources().getString(R.string.dialog_deep_clean_big_file_add_to_exceptions),
                Toast.LENGTH_SHORT).show();
        files.remove(entry);
        selectedFiles.remove(entry);
        updateCleanButton();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Deletion touches the file system, so it runs on a new thread, and deleteFiles posts its
     * results back to the UI thread.
     */
    private void deleteInBackground(final FileEntry entry) {
        Runnable r = () -> {
            deleteFiles(entry);
        };
        new Thread(r).start();
    }

    /**
     * Runs on the UI thread, after files and the selection already reflect the deletion.
     */
    private void onDeleteFinished() {
        fileAdapter.notifyDataSetChanged();
        Toast.makeText(this, getResources().getString(R.string.big_file_deleted_confirm), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null entry means every selected file, as used by the clean button. An entry whose file is
     * already gone or cannot be deleted stays in files.
     */
    private void deleteFiles(FileEntry entry) {
        // Files are deleted here; their rows leave the list on the UI thread, with the refresh.
        ArrayList<FileEntry> deleted = new ArrayList<>();
        if (entry != null) {
            File file = new File(entry.getPath());
            if (file.exists()) {
                if (file.delete())
                    deleted.add(entry);
            }
        } else {
            for (FileEntry file : selectedFiles) {
                File pfile = new File(file.getPath());
                if (pfile.exists()) {
                    if (pfile.delete())
                        deleted.add(file);
                }
            }
        }
        // The adapter, the selection and the toast must be touched on the UI thread.
        runOnUiThread(() -> {
            files.removeAll(deleted);
            // The clean button empties the selection even for files that were not found.
            if (entry == null)
                selectedFiles.clear();
            selectedFiles.removeAll(deleted);
            updateCleanButton();
            // The deleted toast shows only when a file was deleted.
            if (deleted.isEmpty())
                fileAdapter.notifyDataSetChanged();
            else
                onDeleteFinished();
        });
    }

    /**
     * A null entry tells showDeleteConfirm and deleteFiles to act on the whole selection.
     */
    private void onCleanClicked(View view) {
        showDeleteConfirm(null);
    }


    private void onViewFileClicked(FileEntry entry, CustomDialog dialog, View view) {
        DeviceUtils.openFile(this, entry);
        dialog.dismiss();
    }

    private void onAddToExceptionsClicked(FileEntry entry, CustomDialog dialog, View view) {
        addToExceptions(entry);
        dialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick a button; only the right one starts
     * the deletion, and a null entry leaves the message empty.
     */
    private void showDeleteConfirm(final FileEntry entry) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleVisible(true);
        dialog.setTitleResId(R.string.dialog_deep_clean_big_file_confirm_title);
        dialog.setMessage(null);
        if (entry != null) {
            dialog.setMessage(entry.getName());
        }
        dialog.setImageRes(R.drawable.ic_garbage);
        dialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                deleteInBackground(entry);
            }
        });
        dialog.show();
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_big_file_view;
    }

    @Override
    public int getTitleRes() {
        return R.string.big_file_view;
    }

    /**
     * i indexes files, the same list the adapter shows. The dialog's single right button only asks
     * for confirmation, so a delete from a row takes two taps; images and videos also get a Glide
     * thumbnail, with an error drawable if loading fails.
     */
    @Override
    public void onItemClick(int i) {
        final FileEntry entry = files.get(i);

        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setTitleVisible(true);
        dialog.setTitle(entry.getName());
        dialog.setMessage(null);
        LinearLayout layoutContent = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_big_file_choose_content, null);
        if (fileType.equalsIgnoreCase("video") || fileType.equalsIgnoreCase("image")) {
            Glide.with(this).load(entry.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .error(R.drawable.ic_error)
                    .into((ImageView) layoutContent.findViewById(R.id.content_img_thumbnail));
        }
        // Both actions dismiss this dialog after acting on the entry captured for the tapped row.
        layoutContent.findViewById(R.id.tv_view_file).setOnClickListener(view -> onViewFileClicked(entry, dialog, view));
        layoutContent.findViewById(R.id.tv_add_to_exceptions).setOnClickListener(view -> onAddToExceptionsClicked(entry, dialog, view));
        dialog.addContentView(layoutContent);
        dialog.setRightButtonText(R.string.feature_junk_clean_action);
        dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
        dialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                showDeleteConfirm(entry);
            }
        });
        dialog.show();
    }

    @Override
    public void initViews() {
        // Without extras or a cached listFile, files stays null; selectedFiles is created in every
        // case so updateCleanButton has a list to read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileType = extras.getString("typeFile");
            DataCache cache = DataCache.getInstance();
            //noinspection unchecked
            if (cache.contains("listFile")) {
                files = (ArrayList<FileEntry>) cache.get("listFile");
            }
        }
        selectedFiles = new ArrayList<>();
    }

    @Override
    public void initData() {
        // Uses files and selectedFiles set in initViews, so initViews must have run first; the
        // button starts disabled because the selection is empty.
        cleanButton = (MyButton) findViewById(R.id.btn_clean_big_file);
        cleanButton.setOnClickListener(v -> onCleanClicked(v));

        fileList = (FastScrollRecyclerView) findViewById(R.id.big_file_list);
        fileAdapter = new BigFileAdapter(this, files, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        fileList.setLayoutManager(layoutManager);
        fileList.setItemAnimator(new DefaultItemAnimator());
        fileList.setAdapter(fileAdapter);
        DeviceUtils.playLayoutAnimation(fileList);
        updateCleanButton();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the list is dragging or settling, so the activity only closes once
        // the list is idle.
        if (fileList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            super.onBackPressed();
        }
    }

    /**
     * Half transparent and disabled with an empty selection, opaque and enabled with one or more
     * selected files.
     */
    public void updateCleanButton() {
        if (selectedFiles.size() > 0) {
            cleanButton.setAlpha(1.0f);
            cleanButton.setEnabled(true);
        } else {
            cleanButton.setAlpha(0.5f);
            cleanButton.setEnabled(false);
        }
    }

    @Override
    public void onItemCheckChanged(int i, boolean isSelected) {
        // Adds or removes the file at row i; remove takes out one matching entry as judged by
        // FileEntry.equals.
        if (isSelected) {
            selectedFiles.add(files.get(i));
        } else {
            selectedFiles.remove(files.get(i));
        }
        updateCleanButton();
    }
}
