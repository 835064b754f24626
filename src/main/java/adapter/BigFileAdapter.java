/*
 * Shows large files as rows and keeps the checked entries in a set inside the adapter, not in the
 * row views, so a recycled row always shows the state of the entry it is bound to. A tap on a row
 * and each change of a check box go to the FileSelectListener with the row's current adapter
 * position. On a check change, the entry is added to or removed from the set before the listener
 * hears of it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import app.format.SizeFormatter;
import app.model.FileEntry;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * Rows of large files: name, date, size and a check box whose state stays with its entry.
 */
public class BigFileAdapter extends RecyclerView.Adapter<BigFileAdapter.FileViewHolder> {

    public interface FileSelectListener {
        void onItemClick(int position);

        void onItemCheckChanged(int position, boolean checked);
    }

    private final Context context;
    private final ArrayList<FileEntry> files;
    private final FileSelectListener listener;
    /**
     * FileEntry does not override equals or hashCode, so entries are matched by identity: two
     * entries with the same path are still separate keys.
     */
    private final HashSet<FileEntry> checked = new HashSet<>();

    public BigFileAdapter(Context context, ArrayList<FileEntry> files, FileSelectListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileEntry entry = files.get(position);
        holder.nameView.setText(entry.getName());
        holder.dateView.setText(entry.getDate());
        holder.sizeView.setText(SizeFormatter.format(context, entry.getSize()));
        // The old listener is dropped before setChecked. Otherwise, restoring the state of a
        // recycled row would fire the listener of the entry it last showed and add or remove that
        // entry.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked.contains(entry));
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            // The position is read when the box changes, not taken from the bind call, because the
            // row may have moved since it was bound.
            int at = holder.getAdapterPosition();
            if (isChecked) {
                checked.add(files.get(at));
            } else {
                checked.remove(files.get(at));
            }
            listener.onItemCheckChanged(at, isChecked);
        });
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return files == null ? 0 : files.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView dateView;
        final TextView sizeView;
        final CheckBox checkBox;

        FileViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.big_file_name);
            dateView = view.findViewById(R.id.big_file_date);
            sizeView = view.findViewById(R.id.big_file_size);
            checkBox = view.findViewById(R.id.big_file_check);
        }
    }
}
