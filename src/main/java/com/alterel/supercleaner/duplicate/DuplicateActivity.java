/*
 * Works on the static FindDuplicateFileActivity.duplicateFiles list as shared state. showGroups
 * turns it into a header per group and one row per file, and each checkbox writes straight into
 * its FileItem. After the user confirms in a dialog, deleteSelected removes the deleted files and
 * emptied groups from that list and rebuilds the rows.
 */
package com.alterel.supercleaner.duplicate;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import app.base.BaseToolbarActivity;
import app.dialog.DefaultDialog;
import app.dialog.DeleteItemDialog;
import app.format.SizeFormatter;
import b4.FileGroup;
import b4.FileItem;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The duplicate groups of the last scan; the selected copies can be deleted.
 */
public class DuplicateActivity extends BaseToolbarActivity {
    private LinearLayout groupList;

    @Override
    public int getContentLayout() {
        return R.layout.activity_duplicate;
    }

    @Override
    public void initViews() {
        titleView.setText(getIntent().getStringExtra("title_tool_bar"));
    }

    @Override
    public void initData() {
        groupList = findViewById(R.id.duplicate_group_list);
        findViewById(R.id.btn_delete_duplicate).setOnClickListener(v -> confirmDelete());
        showGroups();
    }

    private void showGroups() {
        // Old rows are cleared so a rebuild after deletion does not append to them.
        groupList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (FileGroup group : FindDuplicateFileActivity.duplicateFiles) {
            TextView title = (TextView) inflater.inflate(R.layout.item_duplicate_group, groupList, false);
            title.setText(group.getTitle());
            groupList.addView(title);
            for (final FileItem item : group.getItems()) {
                // The date column shows the file's parent folder path, and the size is formatted
                // by SizeFormatter.
                View row = inflater.inflate(R.layout.item_big_file, groupList, false);
                ((TextView) row.findViewById(R.id.big_file_name)).setText(item.getFile().getName());
                ((TextView) row.findViewById(R.id.big_file_date)).setText(item.getFile().getParent());
                ((TextView) row.findViewById(R.id.big_file_size)).setText(SizeFormatter.format(this, item.getFile().length()));
                CheckBox check = row.findViewById(R.id.big_file_check);
                check.setChecked(item.isSelected());
                // Selection lives in the FileItem, so checks survive each rebuild of the rows.
                check.setOnCheckedChangeListener((button, checked) -> item.setSelected(checked));
                groupList.addView(row);
            }
        }
    }

    private void confirmDelete() {
        DeleteItemDialog dialog = new DeleteItemDialog(this);
        dialog.setButtonListener(new DefaultDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                // Only the left button deletes; the right button does nothing here.
                deleteSelected();
            }

            @Override
            public void onRightClick() {
            }
        });
        dialog.show();
    }

    private void deleteSelected() {
        // Explicit iterators let files and groups be removed from the shared list while it is
        // walked, without a ConcurrentModificationException.
        for (Iterator<FileGroup> groups = FindDuplicateFileActivity.duplicateFiles.iterator(); groups.hasNext(); ) {
            FileGroup group = groups.next();
            for (Iterator<FileItem> items = group.getItems().iterator(); items.hasNext(); ) {
                FileItem item = items.next();
                // An entry is dropped only when delete returns true; a file that fails to delete
                // keeps its row, still checked.
                if (item.isSelected() && item.getFile().delete()) {
                    items.remove();
                }
            }
            // Example: a group of three copies with two deleted keeps one row, while a group that
            // lost every copy is removed with its header.
            if (group.getItems().isEmpty()) {
                groups.remove();
            }
        }
        showGroups();
    }
}
