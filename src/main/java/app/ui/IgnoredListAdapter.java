package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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

/**
 * Lists apps that are already ignored. Checked rows go into the activity's ignored-apps list, and
 * every change refreshes its remove button.
 */
public class IgnoredListAdapter extends BaseAdapter {
    private IgnoredListActivity activity;
    private Context context;
    private ArrayList<IgnoreItem> items;
    private PackageManager packageManager;

    public IgnoredListAdapter(Context context2, ArrayList<IgnoreItem> arrayList) {
        this.context = context2;
        this.packageManager = context2.getPackageManager();
        // The context must be an IgnoredListActivity; any other context throws ClassCastException.
        this.activity = (IgnoredListActivity) this.context;
        // Kept by reference, not copied.
        this.items = arrayList;
    }

    public void setItems(ArrayList<IgnoreItem> arrayList) {
        // Only swaps the reference; the caller must notify the adapter before the list redraws.
        this.items = arrayList;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift whenever the items change.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        TextView textView;
        ToggleButton toggleButton;
        if (view == null) {
            IgnoredListViewHolder ignoredListViewHolder = new IgnoredListViewHolder();
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_ignore_app, viewGroup, false);
            ignoredListViewHolder.name = (TextView) inflate.findViewById(R.id.tv_app_name);
            ignoredListViewHolder.icon = (ImageView) inflate.findViewById(R.id.img_icon_app);
            ignoredListViewHolder.toggle = (ToggleButton) inflate.findViewById(R.id.tg_add_app);
            inflate.setTag(ignoredListViewHolder);
            textView = ignoredListViewHolder.name;
            imageView = ignoredListViewHolder.icon;
            toggleButton = ignoredListViewHolder.toggle;
            view = inflate;
        } else {
            IgnoredListViewHolder ignoredListViewHolder2 = (IgnoredListViewHolder) view.getTag();
            TextView textView2 = ignoredListViewHolder2.name;
            ImageView imageView2 = ignoredListViewHolder2.icon;
            ToggleButton toggleButton2 = ignoredListViewHolder2.toggle;
            imageView = imageView2;
            textView = textView2;
            toggleButton = toggleButton2;
        }
        final IgnoreItem ignoreItem = this.items.get(i);
        try {
            ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(ignoreItem.getPackageName(), 0);
            Drawable applicationIcon = this.packageManager.getApplicationIcon(applicationInfo);
            String charSequence = this.packageManager.getApplicationLabel(applicationInfo).toString();
            textView.setText(charSequence);
            imageView.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            // A package no longer installed shows its package name and no icon.
            textView.setText(ignoreItem.getPackageName());
            imageView.setImageDrawable(null);
        }
        // Restore the state from the item, since a recycled toggle still shows the previous row's
        // state.
        toggleButton.setChecked(ignoreItem.isChecked());
        final IgnoredListViewHolder ignoredListViewHolder3 = (IgnoredListViewHolder) view.getTag();
        ignoredListViewHolder3.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The toggle has already flipped itself when onClick runs, so this is the new
                // state.
                boolean isChecked = ignoredListViewHolder3.toggle.isChecked();
                DeviceUtils.logDebug("isChecked : " + isChecked);
                ignoreItem.setChecked(isChecked);
                if (isChecked) {
                    activity.getIgnoredApps().add(ignoreItem);
                } else {
                    activity.getIgnoredApps().remove(ignoreItem);
                }
                // Called after every change so the button follows the current ignored-apps list.
                activity.updateRemoveButton();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // A row tap flips the toggle by hand; isChecked here is the state before the tap.
                boolean isChecked = ignoredListViewHolder3.toggle.isChecked();
                ignoreItem.setChecked(!isChecked);
                ignoredListViewHolder3.toggle.setChecked(!isChecked);
                if (isChecked) {
                    activity.getIgnoredApps().remove(ignoreItem);
                } else {
                    activity.getIgnoredApps().add(ignoreItem);
                }
                activity.updateRemoveButton();
            }
        });
        // Runs on every getView, including when a row is rebound during scrolling.
        view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.listview_in));
        return view;
    }

    private class IgnoredListViewHolder {
        ImageView icon;
        TextView name;
        ToggleButton toggle;
    }
}
