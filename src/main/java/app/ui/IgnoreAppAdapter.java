/*
 * Lists installed apps that can be added to the ignore list: packages without the system flag that
 * are not already ignored and are not this app. Each row shows a label, an icon and a toggle, and
 * tapping either the toggle or the row flips the item's checked state. Each flip adds the item to
 * or removes it from the activity's selected-apps collection. The context must be an
 * IgnoreAppActivity, which supplies both the already-ignored list and that selection.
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

import com.alterel.supercleaner.ignorelist.IgnoreAppActivity;

import java.util.ArrayList;
import java.util.List;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.model.IgnoreItem;

public class IgnoreAppAdapter extends BaseAdapter {
    private IgnoreAppActivity activity;
    private ArrayList<IgnoreItem> appList;
    private ArrayList<IgnoreItem> ignoredList;
    private Context context;
    private PackageManager packageManager;

    public IgnoreAppAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException for any other kind of context.
        this.activity = (IgnoreAppActivity) context;
        // Set before loadApps runs, because isIgnored reads it while filtering.
        this.ignoredList = this.activity.getAllApps();
        loadApps();
    }

    private boolean isIgnored(String packageName) {
        boolean ignored = false;
        // Compares case-insensitively and scans the whole list without stopping at a match, so
        // loading costs one comparison per installed app per ignored entry.
        for (int i = 0; i < ignoredList.size(); i++) {
            if (packageName.equalsIgnoreCase(ignoredList.get(i).getPackageName())) {
                ignored = true;
            }
        }
        return ignored;
    }

    private boolean isSystemApp(ApplicationInfo applicationInfo) {
        // Tests the FLAG_SYSTEM bit; any app with it set is kept out of the list.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Rebuilds appList from scratch and assigns packageManager, which getView relies on. It does
     * not notify the ListView by itself.
     */
    public void loadApps() {
        appList = new ArrayList<>();
        packageManager = context.getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : installedApplications) {
            // Package names are compared case-insensitively, both against the ignore list and
            // against this app's own package name.
            if (!isSystemApp(applicationInfo) && !isIgnored(applicationInfo.packageName) && !applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                appList.add(new IgnoreItem(applicationInfo.packageName));
            }
        }
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an app when the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            IgnoreAppViewHolder ignoreAppViewHolder = new IgnoreAppViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ignore_app, viewGroup, false);
            ignoreAppViewHolder.name = (TextView) view.findViewById(R.id.tv_app_name);
            ignoreAppViewHolder.icon = (ImageView) view.findViewById(R.id.img_icon_app);
            ignoreAppViewHolder.toggle = (ToggleButton) view.findViewById(R.id.tg_add_app);
            view.setTag(ignoreAppViewHolder);
        }
        // A recycled row brings back the holder stored in its tag when it was first inflated.
        final IgnoreAppViewHolder holder = (IgnoreAppViewHolder) view.getTag();
        final IgnoreItem ignoreItem = appList.get(position);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ignoreItem.getPackageName(), 0);
            holder.name.setText(packageManager.getApplicationLabel(applicationInfo).toString());
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the exception is only printed, and the name and icon are not set for this
            // row.
            e.printStackTrace();
        }
        holder.toggle.setChecked(ignoreItem.isChecked());
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton has already flipped itself by the time onClick runs, so
                // isChecked is the new state.
                boolean isChecked = holder.toggle.isChecked();
                ignoreItem.setChecked(isChecked);
                if (isChecked) {
                    activity.getSelectedApps().add(ignoreItem);
                } else {
                    activity.getSelectedApps().remove(ignoreItem);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap flips the toggle by hand: an unchecked row becomes checked and its
                // item is added, and a checked row becomes unchecked and its item is removed.
                boolean isChecked = holder.toggle.isChecked();
                ignoreItem.setChecked(!isChecked);
                holder.toggle.setChecked(!isChecked);
                if (isChecked) {
                    activity.getSelectedApps().remove(ignoreItem);
                } else {
                    activity.getSelectedApps().add(ignoreItem);
                }
            }
        });
        // The entry animation runs on every getView call, recycled rows included.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_in));
        return view;
    }

    private class IgnoreAppViewHolder {
        ImageView icon;
        TextView name;
        ToggleButton toggle;
    }
}
