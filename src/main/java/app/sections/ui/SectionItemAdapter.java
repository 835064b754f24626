/*
 * Binds a list of strings to RecyclerView rows, one TextView per row. The rows are inflated with
 * the context given to the constructor. The list must not be null, since getItemCount reads its
 * size directly. The list is read live, so changes to it appear only after the caller notifies the
 * adapter.
 */
package app.sections.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The nested list of one section: a text row per item.
 */
public class SectionItemAdapter extends RecyclerView.Adapter<SectionItemAdapter.ItemViewHolder> {
    private final Context context;
    private final ArrayList<String> items;

    public SectionItemAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.labelView.setText(items.get(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params from the XML apply, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.section_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView labelView;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The label view is looked up once per holder, so binding only sets its text.
            labelView = (TextView) itemView.findViewById(R.id.section_item_label);
        }
    }
}
