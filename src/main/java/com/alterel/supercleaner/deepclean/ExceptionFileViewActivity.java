/*
 * Shows the files the user has stored as big-file cleaning exceptions and lets them view or delete
 * those files. Exception paths live in three preference strings (video, image, other), each joined
 * with "+++++". initViews first rewrites each string without the paths that no longer exist, then
 * builds one FileEntry per remaining path into files. initData binds files to the list or shows
 * the empty state, and check changes from the adapter fill selectedFiles, which drives the clean
 * button. Deleting one tapped entry or the whole selection runs on a worker thread, prunes the
 * stored strings again, and then updates both lists and the view on the UI thread.
 */
package com.alterel.supercleaner.deepclean;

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
import com.alterel.supercleaner.ui.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import smarttool.phonecleaner.phoneoptimizer.R;

import adapter.BigFileAdapter;

import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.base.BaseToolbarActivity;

import app.model.FileEntry;

import filetype.FileCategory;

public class ExceptionFileViewActivity extends BaseToolbarActivity implements BigFileAdapter.FileSelectListener {

    /**
     * Rows shown in the list, in stored order video, image, other; adapter positions index into
     * it, and deletions remove from it on the UI thread.
     */
    private ArrayList<FileEntry> files;

    private MyTextView emptyText;
    private MyButton cleanButton;

    /**
     * Subset of files that are checked; its size alone decides whether the clean button is
     * enabled.
     */
    private ArrayList<FileEntry> selectedFiles;
    /**
     * Created only in initData, and only when files is not empty.
     */
    private BigFileAdapter adapter;
    private RecyclerView fileList;

    @Override
    public int getContentLayout() {
        return R.layout.activity_exception_file_view;
    }

    @Override
    public int getTitleRes() {
        return R.string.big_file_exceptions;
    }

    @Override
    public void onItemClick(int position) {
        // position comes from the adapter, which was built over this same files list.
        final FileEntry entry = files.get(position);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setTitleVisible(true);
        dialog.setTitle(entry.getName());

        dialog.setMessage(null);

        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_big_file_choose_content, null);
        // Hidden because every row here already comes from the stored exception lists.
        contentView.findViewById(R.id.tv_add_to_exceptions).setVisibility(View.GONE);

        // Only entries whose category index, set in loadExceptionFiles from
        // FileCategory.categoryOf, is 0 or 2 get a thumbnail loaded from their path; if the load
        // fails, Glide shows ic_error instead.
        if (entry.getIndex() == 2 || entry.getIndex() == 0) {
            Glide.with(this)
                    .load(entry.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .error(R.drawable.ic_error).into(((ImageView) contentView.findViewById(R.id.content_img_thumbnail)));
        }

        contentView.findViewById(R.id.tv_view_file).setOnClickListener(view -> {
            openFileAndDismiss(entry, dialog, view);
        });

        dialog.addContentView(contentView);

        dialog.setRightButtonText(R.string.feature_junk_clean_action);
        // In one-button mode only the right button, labelled with the clean action, is offered; it
        // opens the delete confirmation for this entry alone.
        dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
        dialog.setButtonCallback(new DialogButtonCallback() {

            @Override
            public void onRightClick() {
                showDeleteConfirm(entry);
            }

            @Override
            public void onLeftClick() {
            }
        });

        dialog.show();
    }

    @Override
    public void initViews() {

        // Both lists must exist before loading, and initData reads files, so this has to run
        // before initData.
        this.files = new ArrayList<>();
        this.selectedFiles = new ArrayList<>();


        // Pruning comes before loading so that no row is built for a file that is gone; otherwise
        // File.length and File.lastModified would report 0 for it.
        this.removeMissingExceptions("video");
        this.removeMissingExceptions("image");
        this.removeMissingExceptions("other");
        this.loadExceptionFiles();

    }

    @Override
    public void initData() {
        this.emptyText = findViewById(R.id.tv_no_exceptions_file);
        this.cleanButton = findViewById(R.id.btn_clean_exceptions_file);
        cleanButton.setOnClickListener(this::onCleanClick);
        // With no exceptions the list and adapter are never set up, so only the empty text shows.
        if (files.size() > 0) {
            this.fileList = findViewById(R.id.big_exceptions_file_list);
            this.adapter = new BigFileAdapter(this, files, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            fileList.setLayoutManager(layoutManager);
            fileList.setItemAnimator(new DefaultItemAnimator());
            fileList.setAdapter(adapter);
            DeviceUtils.playLayoutAnimation(fileList);
            // The selection starts empty, so the button starts dimmed and disabled.
            updateCleanButton();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.GONE);
        }
    }

    // Drops stored exception paths whose files no longer exist
    private void removeMissingExceptions(String category) {
        String key;
        String input;
        // Only "video" and "image" are matched, ignoring case; any other category falls to the
        // other key.
        if (category.equalsIgnoreCase("video")) {
            key = "key_exceptions_video";
        } else if (category.equalsIgnoreCase("image")) {
            key = "key_exceptions_image";
        } else {
            key = "key_exceptions_other";
        }
        input = SafePreferences.getString(this.prefs, key, "");

        // A missing or empty value is left as it is, with no write.
        if (TextUtils.isEmpty(input)) {
            return;
        }

        // Pattern.quote is needed because split takes a regular expression, where '+' is a
        // quantifier.
        String[] items = input.split(Pattern.quote("+++++"));

        ArrayList<String> filePathList = new ArrayList<>();
        if (items.length > 0 && !TextUtils.isEmpty(items[0])) {
            filePathList.addAll(Arrays.asList(items));
        }

        StringBuilder builder = new StringBuilder();
        // Example: stored "/a.mp4+++++/b.mp4" with /b.mp4 gone is rewritten as "/a.mp4"; if no
        // listed file exists, the key is stored as an empty string.
        if (filePathList.size() > 0) {
            for (int i = 0; i < filePathList.size(); i++) {
                String path = filePathList.get(i);

                File file = new File(path);
                if (file.exists()) {
                    if (builder.length() > 0) {
                        builder.append("+++++");
                    }
                    builder.append(path);
                }
            }
        }

        // This also runs on the deletion thread, called from deleteFiles.
        SafePreferences.putString(prefs, key, builder.toString());
    }

    private void loadExceptionFiles() {
        String exceptionVideoFile = SafePreferences.getString(this.prefs, "key_exceptions_video", "");
        String exceptionImageFile = SafePreferences.getString(this.prefs, "key_exceptions_image", "");
        String exceptionOtherFile = SafePreferences.getString(this.prefs, "key_exceptions_other", "");

        // An empty preference splits into one empty item, not zero items, which is why each array
        // is used only when its first item is non-empty.
        String[] exceptionVideoItems = exceptionVideoFile.split(Pattern.quote("+++++"));
        String[] exceptionImageItems = exceptionImageFile.split(Pattern.quote("+++++"));
        String[] exceptionOtherItems = exceptionOtherFile.split(Pattern.quote("+++++"));

        ArrayList<String> filePathList = new ArrayList<>();
        if (exceptionVideoItems.length > 0 && !TextUtils.isEmpty(exceptionVideoItems[0])) {
            filePathList.addAll(Arrays.asList(exceptionVideoItems));
        }
        if (exceptionImageItems.length > 0 && !TextUtils.isEmpty(exceptionImageItems[0])) {
            filePathList.addAll(Arrays.asList(exceptionImageItems));
        }
        if (exceptionOtherItems.length > 0 && !TextUtils.isEmpty(exceptionOtherItems[0])) {
            filePathList.addAll(Arrays.asList(exceptionOtherItems));
        }

        if (filePathList.size() > 0) {
            for (int i = 0; i < filePathList.size(); i++) {
                File file = new File(filePathList.get(i));

                String name = file.getName();
                String path = file.getPath();
                long lastModified = file.lastModified();
                long length = file.length();

                // The size is File.length in bytes and the date is formatted from the modification
                // time; both are read once here and not refreshed.
                FileEntry entry = new FileEntry(name, path, DeviceUtils.formatDateTime(lastModified), length);
                // The category index chosen here decides in onItemClick whether a thumbnail is
                // loaded.
                entry.setIndex(FileCategory.categoryOf(file.getPath()));
                this.files.add(entry);
            }
        }
    }

    public void updateCleanButton() {
        // The button has full alpha and is enabled while at least one file is checked; otherwise
        // it is dimmed to half alpha and disabled.
        if (this.selectedFiles.size() > 0) {
            this.cleanButton.setAlpha(1.f);
            this.cleanButton.setEnabled(true);
        } else {
            this.cleanButton.setAlpha(0.5f);
            this.cleanButton.setEnabled(false);
        }
        // Once no rows remain, the button is hidden outright; nothing in this class shows it
        // again.
        if (files.size() == 0) {
            cleanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean isChecked) {
        if (isChecked) {
            this.selectedFiles.add(this.files.get(position));
        } else {
            // ArrayList.remove matches by equals and drops only the first match.
            this.selectedFiles.remove(this.files.get(position));
        }
        this.updateCleanButton();
    }

    private void onCleanClick(View view) {
        // A null entry tells the confirmation and deleteFiles to act on the whole selection.
        showDeleteConfirm(null);
    }

    private void openFileAndDismiss(FileEntry entry, CustomDialog dialog, View v) {
        DeviceUtils.openFile(ExceptionFileViewActivity.this, entry);
        // The chooser dialog is dismissed after the entry is handed to DeviceUtils.openFile.
        dialog.dismiss();
    }

    private void showDeleteConfirm(FileEntry entry) {
        final CustomDialog dialog = new CustomDialog(ExceptionFileViewActivity.this);
        // Back presses and outside touches do not close this dialog.
        dialog.setCancelable(false);
        dialog.setTitleVisible(true);
        dialog.setTitleResId(R.string.dialog_deep_clean_big_file_confirm_title);

        // The message is cleared first and set to the file name only for a single entry, so a bulk
        // delete shows just the title.
        dialog.setMessage(null);
        if (entry != null) {
            dialog.setMessage(entry.getName());
        }

        dialog.setImageRes(R.drawable.ic_garbage);
        dialog.setButtonCallback(new DialogButtonCallback() {

            @Override
            public void onRightClick() {
                // entry is captured as given, so a null here still means the whole selection.
                deleteInBackground(entry);
            }

            @Override
            public void onLeftClick() {
            }
        });

        dialog.show();
    }

    private void deleteInBackground(FileEntry entry) {
        // Each confirmation starts a fresh plain thread, so the file I/O stays off the UI thread.
        new Thread(() -> deleteFiles(entry)).start();
    }

    // A null entry deletes all selected files
    private void deleteFiles(FileEntry entry) {
        // Files are deleted here; their rows leave the list on the UI thread, with the refresh.
        ArrayList<FileEntry> deleted = new ArrayList<>();
        // A file counts as deleted only if it existed and File.delete returned true; missing or
        // undeletable files stay in files.
        if (entry != null) {
            File file = new File(entry.getPath());
            if (file.exists()) {
                if (file.delete())
                    deleted.add(entry);
            }
        } else {
            for (FileEntry item : selectedFiles) {
                File file = new File(item.getPath());
                if (file.exists()) {
                    if (file.delete())
                        deleted.add(item);
                }
            }
        }

        // Re-pruning all three keys drops the paths just deleted from the stored exceptions, since
        // those files no longer exist on disk.
        removeMissingExceptions("video");
        removeMissingExceptions("image");
        removeMissingExceptions("other");

        // The lists, the button and the adapter are touched only on the UI thread.
        runOnUiThread(() -> {
            files.removeAll(deleted);
            // The clean button empties the selection whether or not each file was found.
            if (entry == null)
                selectedFiles.clear();
            // For a single entry, only a file that was actually deleted leaves the selection;
            // after the clean button, this runs on an already empty list. Example: with three
            // selected files, one missing and one failing to delete, one row leaves files, the
            // selection empties and the toast shows.
            selectedFiles.removeAll(deleted);
            updateCleanButton();
            // The deleted toast shows only when a file was deleted.
            if (deleted.isEmpty())
                adapter.notifyDataSetChanged();
            else
                updateAfterDelete();
        });
    }

    private void updateAfterDelete() {
        // Runs only after at least one file was deleted; when files becomes empty it switches to
        // the same empty state that initData shows.
        adapter.notifyDataSetChanged();
        Toast.makeText(ExceptionFileViewActivity.this, getResources().getString(R.string.big_file_deleted_confirm), Toast.LENGTH_SHORT).show();
        if (files.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.GONE);
        }
    }
}
