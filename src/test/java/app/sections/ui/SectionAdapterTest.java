/*
 * Binds a single section row of SectionAdapter, checks its label and the nested list built from
 * the section's items, and confirms that the layout mode given to the adapter decides which layout
 * manager the nested list gets.
 */
package app.sections.ui;

import static org.junit.Assert.*;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.Section;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {
    private RecyclerView bindRow(LayoutMode mode) {
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(new Section("Images", new ArrayList<>(List.of("a.jpg", "b.jpg", "c.jpg", "d.jpg"))));
        SectionAdapter adapter = new SectionAdapter(RuntimeEnvironment.getApplication(), mode, sections);
        // A bare FrameLayout serves as the parent the row is inflated into.
        SectionAdapter.SectionViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Images", ((TextView) holder.itemView.findViewById(R.id.section_label)).getText().toString());
        RecyclerView items = holder.itemView.findViewById(R.id.item_recycler_view);
        // The section's four file names become four items in the nested list.
        assertEquals(4, items.getAdapter().getItemCount());
        return items;
    }

    @Test
    public void eachSectionRowListsItsItemsInTheChosenLayout() {
        // GRID is expected to lay the items out in three columns.
        assertEquals(3, ((GridLayoutManager) bindRow(LayoutMode.GRID).getLayoutManager()).getSpanCount());
        LinearLayoutManager linear = (LinearLayoutManager) bindRow(LayoutMode.LINEAR_VERTICAL).getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the cast alone would also pass for a
        // grid; this check rules that out.
        assertFalse(linear instanceof GridLayoutManager);
        assertEquals(RecyclerView.VERTICAL, linear.getOrientation());
    }
}
