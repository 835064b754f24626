/*
 * Shows a list of sections, each as a row with a title and its own nested RecyclerView of items.
 * onCreateViewHolder inflates the row layout and caches its two child views in SectionViewHolder.
 * onBindViewHolder sets the title, then sets up the nested list with a layout manager chosen from
 * the adapter-wide LayoutMode and a fresh SectionItemAdapter for that section's items. The
 * sections list is kept by reference, so changes made to it outside the adapter show up in
 * getItemCount.
 */
package app.sections.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.Section;
import smarttool.phonecleaner.phoneoptimizer.R;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {

    private Context context;
    private LayoutMode layoutMode;
    private ArrayList<Section> sections;

    public SectionAdapter(Context context, LayoutMode layoutMode, ArrayList<Section> sections) {
        this.context = context;
        this.layoutMode = layoutMode;
        this.sections = sections;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        Section currentSection = sections.get(position);

        holder.titleView.setText(currentSection.getTitle());
        // A fixed size lets the nested list skip a relayout when its contents change. Turning off
        // nested scrolling leaves all scrolling to the outer list.
        holder.itemsView.setHasFixedSize(true);
        holder.itemsView.setNestedScrollingEnabled(false);

        // Any mode other than the two linear ones (null included) uses a grid
        if (layoutMode == LayoutMode.LINEAR_VERTICAL) {
            holder.itemsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        } else if (layoutMode == LayoutMode.LINEAR_HORIZONTAL) {
            holder.itemsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        } else {
            holder.itemsView.setLayoutManager(new GridLayoutManager(context, 3));
        }

        // A new item adapter and a new layout manager are built on every bind, so a recycled row
        // never keeps the items of the section it showed before.
        SectionItemAdapter adapter = new SectionItemAdapter(context, currentSection.getItems());
        holder.itemsView.setAdapter(adapter);
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.section_custom_row_layout, parent, false);

        return new SectionViewHolder(layoutView);
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView itemsView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.section_label);
            itemsView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);
        }
    }
}
