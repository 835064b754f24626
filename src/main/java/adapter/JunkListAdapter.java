/*
 * Backs an expandable list whose groups are the JunkCategory values of a map and whose children
 * are each category's JunkItems. Group positions are used directly as map keys. A group row shows
 * a progress view until its category is loaded or the whole scan is done, and then its size. A
 * child's check box writes the choice into its JunkItem and tells the Callback, which is left to
 * react to the new selection.
 */
package adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;

import java.util.HashMap;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.format.SizeFormatter;
import junk.JunkItem;
import model.JunkCategory;

/**
 * The junk screen's five groups, keyed 0 to 4, with their items as selectable children.
 */
public class JunkListAdapter extends BaseExpandableListAdapter {

    public interface Callback {
        void onSelectionChanged();
    }

    /**
     * Every position from 0 to getGroupCount() minus one must be a key here, because each lookup
     * below passes the group position as the key.
     */
    private final HashMap<Integer, JunkCategory> categories;
    private final Context context;
    private final Callback callback;

    public JunkListAdapter(HashMap<Integer, JunkCategory> categories, Context context, Callback callback) {
        this.categories = categories;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categories.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the same id can name a different row after the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_junk_group, parent, false);
        JunkCategory category = categories.get(groupPosition);
        ((ImageView) view.findViewById(R.id.junk_group_icon)).setImageResource(category.getIconRes());
        ((TextView) view.findViewById(R.id.junk_group_title)).setText(category.getTitle());
        // A group counts as finished when its own loaded flag is set or when JunkCleanActivity's
        // static scanComplete is set. The size text and the progress view are then shown or hidden
        // as opposites.
        boolean done = category.loaded || JunkCleanActivity.scanComplete;
        TextView sizeView = view.findViewById(R.id.junk_group_size);
        sizeView.setText(SizeFormatter.format(context, category.getSize()));
        sizeView.setVisibility(done ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.junk_group_progress).setVisibility(done ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_junk_child, parent, false);
        final JunkItem item = (JunkItem) getChild(groupPosition, childPosition);
        ImageView icon = view.findViewById(R.id.junk_child_icon);
        // A resource of 0 means the item has none, so the rubbish icon is used. When the item has
        // a package name, that app's own icon replaces it below.
        icon.setImageResource(item.getIconRes() != 0 ? item.getIconRes() : R.drawable.rubbish_apk);
        if (item.getPackageName() != null) {
            try {
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        ((TextView) view.findViewById(R.id.junk_child_label)).setText(item.getLabel());
        ((TextView) view.findViewById(R.id.junk_child_size)).setText(SizeFormatter.format(context, item.getSize()));
        CheckBox checkBox = view.findViewById(R.id.junk_child_check);
        // A check box that cannot take focus lets clicks on the rest of the row still reach the
        // list's own child handling.
        checkBox.setFocusable(false);
        checkBox.setChecked(item.isSelected());
        // This is a click listener, not a checked-change listener, so the setChecked call on each
        // rebind does not fire it. Only a user tap changes the item's selection.
        checkBox.setOnClickListener(v -> {
            item.setSelected(((CheckBox) v).isChecked());
            callback.onSelectionChanged();
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
