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

import com.alterel.supercleaner.ignorelist.IgnoreAppActivity;

import java.util.ArrayList;
import java.util.List;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.model.IgnoreItem;

/**
 * Lists installed non-system apps that are not yet ignored. Rows checked here go into the
 * activity's selected-apps list.
 */
public class IgnoreAppAdapter extends BaseAdapter {
    private IgnoreAppActivity activity;
    private ArrayList<IgnoreItem> appList;
    private ArrayList<IgnoreItem> ignoredList;
    private Context context;
    private PackageManager packageManager;

    public IgnoreAppAdapter(Context context2) {
        this.context = context2;
        // The context must be an IgnoreAppActivity; any other context throws ClassCastException
        // here.
        IgnoreAppActivity ignoreAppActivity = (IgnoreAppActivity) context2;
        this.activity = ignoreAppActivity;
        // Kept by reference and checked on every loadApps call.
        this.ignoredList = ignoreAppActivity.getAllApps();
        loadApps();
    }

    private boolean isIgnored(String str) {
        boolean z = false;
        for (int i = 0; i < ignoredList.size(); i++) {
            // Package names compare case-insensitively.
            if (str.equalsIgnoreCase(ignoredList.get(i).getPackageName())) {
                z = true;
            }
        }
        return z;
    }

    private boolean isSystemApp(ApplicationInfo applicationInfo) {
        // 1 is ApplicationInfo.FLAG_SYSTEM.
        return (applicationInfo.flags & 1) != 0;
    }

    /**
     * Rebuilds appList from scratch. It also sets packageManager, which getView needs, so it must
     * run before any row is shown. Skips system apps, already-ignored packages and this app
     * itself.
     */
    public void loadApps() {
        appList = new ArrayList<>();
        packageManager = context.getPackageManager();
        // 128 is PackageManager.GET_META_DATA.
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(128);
        for (ApplicationInfo applicationInfo : installedApplications) {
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
    public Object getItem(int i) {
        return appList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift whenever loadApps rebuilds the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        TextView textView;
        ToggleButton toggleButton;
        // New rows store their holder as the view tag; recycled rows read it back.
        if (view == null) {
            IgnoreAppViewHolder ignoreAppViewHolder = new IgnoreAppViewHolder();
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_ignore_app, viewGroup, false);
            ignoreAppViewHolder.name = (TextView) inflate.findViewById(R.id.tv_app_name);
            ignoreAppViewHolder.icon = (ImageView) inflate.findViewById(R.id.img_icon_app);
            ignoreAppViewHolder.toggle = (ToggleButton) inflate.findViewById(R.id.tg_add_app);
            inflate.setTag(ignoreAppViewHolder);
            textView = ignoreAppViewHolder.name;
            imageView = ignoreAppViewHolder.icon;
            toggleButton = ignoreAppViewHolder.toggle;
            view = inflate;
        } else {
            IgnoreAppViewHolder ignoreAppViewHolder2 = (IgnoreAppViewHolder) view.getTag();
            TextView textView2 = ignoreAppViewHolder2.name;
            ImageView imageView2 = ignoreAppViewHolder2.icon;
            ToggleButton toggleButton2 = ignoreAppViewHolder2.toggle;
            imageView = imageView2;
            textView = textView2;
            toggleButton = toggleButton2;
        }
        final IgnoreItem ignoreItem = appList.get(i);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ignoreItem.getPackageName(), 0);
            Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
            String charSequence = packageManager.getApplicationLabel(applicationInfo).toString();
            textView.setText(charSequence);
            imageView.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Restore the state from the item, since a recycled toggle still shows the previous row's
        // state.
        toggleButton.setChecked(ignoreItem.isChecked());
        final IgnoreAppViewHolder ignoreAppViewHolder3 = ((IgnoreAppViewHolder) view.getTag());
        // Both listeners are replaced on every call, so they act on the item now bound to this
        // row.
        ignoreAppViewHolder3.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The toggle has already flipped itself when onClick runs, so this is the new
                // state.
                boolean isChecked = ignoreAppViewHolder3.toggle.isChecked();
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
            public void onClick(View view2) {
                // A row tap flips the toggle by hand; isChecked here is the state before the tap.
                boolean isChecked = ignoreAppViewHolder3.toggle.isChecked();
                ignoreItem.setChecked(!isChecked);
                ignoreAppViewHolder3.toggle.setChecked(!isChecked);
                if (isChecked) {
                    activity.getSelectedApps().remove(ignoreItem);
                } else {
                    activity.getSelectedApps().add(ignoreItem);
                }
            }
        });
        // Runs on every getView, including when a row is rebound during scrolling.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_in));
        return view;
    }

    private class IgnoreAppViewHolder {
        ImageView icon;
        TextView name;
        ToggleButton toggle;
    }
}
