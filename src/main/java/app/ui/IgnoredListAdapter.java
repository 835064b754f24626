/*
 * Shows the apps already on the ignore list, each with a label, an icon and a toggle, and lets the
 * user mark entries through the toggle or a row tap. A marked item is added to the activity's
 * getIgnoredApps collection and an unmarked one is removed. After every change the activity's
 * updateRemoveButton is called. The context must be an IgnoredListActivity, and the item list
 * comes from the caller.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alterel.supercleaner.ignorelist.IgnoredListActivity;

import java.util.ArrayList;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.model.IgnoreItem;
import app.util.DeviceUtils;

public class IgnoredListAdapter extends BaseAdapter {
    private IgnoredListActivity activity;
    private Context context;
    private ArrayList<IgnoreItem> items;
    private PackageManager packageManager;

    public IgnoredListAdapter(Context context, ArrayList<IgnoreItem> items) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        // The cast throws ClassCastException if the context is any other kind of object.
        this.activity = (IgnoredListActivity) this.context;
        this.items = items;
    }

    /**
     * Only swaps the list reference; it does not notify the ListView itself.
     */
    public void setItems(ArrayList<IgnoreItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            IgnoredListViewHolder ignoredListViewHolder = new IgnoredListViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_ignore_app, viewGroup, false);
            ignoredListViewHolder.name = (TextView) view.findViewById(R.id.tv_app_name);
            ignoredListViewHolder.icon = (ImageView) view.findViewById(R.id.img_icon_app);
            ignoredListViewHolder.toggle = (ToggleButton) view.findViewById(R.id.tg_add_app);
            view.setTag(ignoredListViewHolder);
        }
        // A recycled row brings back the holder stored in its tag when it was inflated.
        final IgnoredListViewHolder holder = (IgnoredListViewHolder) view.getTag();
        final IgnoreItem ignoreItem = this.items.get(position);
        try {
            ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(ignoreItem.getPackageName(), 0);
            holder.name.setText(this.packageManager.getApplicationLabel(applicationInfo).toString());
            holder.icon.setImageDrawable(this.packageManager.getApplicationIcon(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            // A package no longer installed shows its package name and no icon.
            holder.name.setText(ignoreItem.getPackageName());
            holder.icon.setImageDrawable(null);
        }
        holder.toggle.setChecked(ignoreItem.isChecked());
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already changed its own state when onClick runs, so this is the
                // new state, and it is logged at debug level.
                boolean isChecked = holder.toggle.isChecked();
                DeviceUtils.logDebug("isChecked : " + isChecked);
                ignoreItem.setChecked(isChecked);
                if (isChecked) {
                    activity.getIgnoredApps().add(ignoreItem);
                } else {
                    activity.getIgnoredApps().remove(ignoreItem);
                }
                // Called on both the add and the remove path, so the activity is told about every
                // change.
                activity.updateRemoveButton();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap reads the old state and flips it by hand: a checked row becomes
                // unchecked and is removed, and an unchecked row becomes checked and is added.
                boolean isChecked = holder.toggle.isChecked();
                ignoreItem.setChecked(!isChecked);
                holder.toggle.setChecked(!isChecked);
                if (isChecked) {
                    activity.getIgnoredApps().remove(ignoreItem);
                } else {
                    activity.getIgnoredApps().add(ignoreItem);
                }
                activity.updateRemoveButton();
            }
        });
        // The entry animation runs on every getView call, recycled rows included.
        view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.listview_in));
        return view;
    }

    private class IgnoredListViewHolder {
        ImageView icon;
        TextView name;
        ToggleButton toggle;
    }
}
