/*
 * Binds a list of AppInfo records to RecyclerView rows showing each app's label, icon, last-update
 * text and formatted size, and reports row taps to an OnAppClickListener by position. Label and
 * icon are looked up from the package manager at bind time, and the resolved label is written back
 * into the AppInfo. The list is held by reference, so changes to it reach the rows only through
 * the usual adapter notify calls.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.MasterCleanerApplication;

import java.util.ArrayList;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.format.SizeFormatter;
import app.model.AppInfo;
import app.util.DeviceUtils;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private ArrayList<AppInfo> apps;
    private Context context;
    private OnAppClickListener listener;
    private PackageManager packageManager;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        // The package manager comes from the application instance, not from the context passed in.
        this.packageManager = MasterCleanerApplication.getInstance().getPackageManager();
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        // position indexes apps directly, so a list that shrinks without the adapter being
        // notified can throw IndexOutOfBoundsException here.
        AppInfo appInfo = this.apps.get(position);
        try {
            // Throws if the package is not installed. The row then shows the package name and no
            // icon, and it still gets a click listener below.
            ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(appInfo.getPackageName(), 0);
            String appName = this.packageManager.getApplicationLabel(applicationInfo).toString();
            // setAppName changes the shared AppInfo, so other code holding the same list sees the
            // resolved label once the row has been bound.
            appInfo.setAppName(appName);
            appViewHolder.nameView.setText(appName);
            appViewHolder.iconView.setImageDrawable(this.packageManager.getApplicationIcon(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appViewHolder.nameView.setText(appInfo.getPackageName());
            appViewHolder.iconView.setImageDrawable(null);
        }
        // The format string is read from resources and filled with the update date using the
        // locale that DeviceUtils reports for the app.
        appViewHolder.updateView.setText(String.format(DeviceUtils.getAppLocale(this.context), this.context.getResources().getString(R.string.app_manager_app_last_time_update), appInfo.getUpdateDate()));
        appViewHolder.sizeView.setText(SizeFormatter.format(this.context, appInfo.getTotalSize()));
        // A new listener is set on each bind, replacing the one left on a recycled holder. The
        // position it passes can be RecyclerView.NO_POSITION if the row is tapped while it is
        // being removed.
        appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads getAdapterPosition() from the holder when clicked rather than capturing the bound position.
                AppListAdapter.this.listener.onAppClick(appViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row its layout params.
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_manager_app, viewGroup, false));
    }

    public interface OnAppClickListener {
        void onAppClick(int position);
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no findViewById calls.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView updateView;

        public AppViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.nameView = (TextView) view.findViewById(R.id.item_manager_app_name);
            this.iconView = (ImageView) view.findViewById(R.id.item_manager_app_icon);
            this.updateView = (TextView) view.findViewById(R.id.item_manager_app_last_update);
            this.sizeView = (TextView) view.findViewById(R.id.item_manager_app_size);
        }
    }
}
