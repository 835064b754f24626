/*
 * Shows a fixed set of feature cards, each with an icon, banner, title and body text, and starts
 * the matching screen when a card is tapped. onBindViewHolder picks each card's resources and
 * click handler by position, and getItemCount decides how many positions exist. Two cards check a
 * permission first: app lock needs the overlay permission and app monitor needs usage access. When
 * that permission is missing, a CustomDialog explains it and its right button leads on to granting
 * it. The stored context is used for resources, for the dialogs and for every startActivity call.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.SpeedTestActivity;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;
import app.util.DeviceUtils;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {
    private Context context;

    public FeatureAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes a View so it can serve as a View.OnClickListener method reference in onBindViewHolder,
     * like the other open methods.
     */
    private void openAppLock(View view) {
        // Settings.canDrawOverlays exists only from API 23, and below it the permission is granted
        // at install, so the version test comes first and short-circuits the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this.context)) {
            this.context.startActivity(new Intent(this.context, AppLockActivity.class));
            return;
        }
        CustomDialog customDialog = new CustomDialog(this.context);
        // setCancelable(false) is applied before the title, message and callback are set, and show
        // is called last.
        customDialog.setCancelable(false);
        customDialog.setTitleVisible(true);
        customDialog.setTitleResId(R.string.app_lock_title);
        customDialog.setMessage(this.context.getResources().getString(R.string.dialog_overlay_message));
        customDialog.setButtonCallback(new DialogButtonCallback() {
            // The left-button callback is empty, so only the right button acts.
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                try {
                    // The package: URI targets this app's own entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + FeatureAdapter.this.context.getPackageName()));
                    FeatureAdapter.this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the intent, a long toast is shown instead of the
                    // exception propagating.
                    Toast.makeText(context, context.getResources().getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The lock screen is not opened on this path; once the permission is granted in settings,
        // the card has to be tapped again.
        customDialog.show();
    }

    private void openDuplicateFinder(View view) {
        this.context.startActivity(new Intent(this.context, FindDuplicateFileActivity.class));
    }

    private void openAppMonitor(View view) {
        // Usage stats arrive in API 21, so below it no permission is checked. getItemCount hides
        // this card there anyway, so in practice the permission test decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || DeviceUtils.hasUsageStatsPermission(this.context)) {
            Intent intent = new Intent(this.context, AppMonitorActivity.class);
            this.context.startActivity(intent);
            return;
        }
        showUsagePermissionDialog();
    }

    private void openSpeedTest(View view) {
        this.context.startActivity(new Intent(this.context, SpeedTestActivity.class));
    }

    private void openBatteryManager(View view) {
        this.context.startActivity(new Intent(this.context, BatteryManagerActivity.class));
    }

    private void showUsagePermissionDialog() {
        CustomDialog customDialog = new CustomDialog(this.context);
        customDialog.setCancelable(false);
        // Unlike the overlay dialog, the title is hidden, a guide layout is added under the
        // message and the right button gets the grant-permission text.
        customDialog.setTitleVisible(false);
        customDialog.setMessage(this.context.getResources().getString(R.string.dialog_usage_access_permission_message));
        // Inflating with a null parent drops the root's layout params.
        customDialog.addContentView(((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_battery_master_guide, null));
        customDialog.setRightButtonText(R.string.grant_permission);
        customDialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // The grant step is handed to DeviceUtils.requestUsageAccess; as with app lock,
                // the monitor itself is not opened from here.
                DeviceUtils.requestUsageAccess(FeatureAdapter.this.context);
            }
        });
        customDialog.show();
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder viewHolder, int position) {
        // Assigned in each branch that binds a card; the last else returns early, so the listener
        // line at the end runs only for positions 0 to 4.
        View.OnClickListener onClickListener;
        // 0 speed test, 1 battery, 2 app lock, 3 app monitor, 4 duplicate finder. Any other
        // position returns before anything is bound.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position == 4) {
                            // Position 4 pairs the broom icon with the speed-test banner and uses
                            // the junk-clean text as its body.
                            viewHolder.iconView.setImageResource(R.drawable.ic_broom);
                            viewHolder.bannerView.setImageResource(R.drawable.banner_speed_test);
                            viewHolder.titleView.setText(this.context.getResources().getString(R.string.home_feature_duplicate_remover));
                            viewHolder.contentView.setText(this.context.getResources().getString(R.string.junk_clean_free_storage));
                            onClickListener = this::openDuplicateFinder;
                        } else {
                            return;
                        }
                    } else {
                        viewHolder.iconView.setImageResource(R.drawable.ic_bar_chart);
                        viewHolder.bannerView.setImageResource(R.drawable.banner_app_monitor);
                        viewHolder.titleView.setText(this.context.getResources().getString(R.string.app_monitor));
                        viewHolder.contentView.setText(this.context.getResources().getString(R.string.feature_monitor_app_content));
                        onClickListener = this::openAppMonitor;
                    }
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.ic_lock);
                    viewHolder.bannerView.setImageResource(R.drawable.banner_app_lock);
                    viewHolder.titleView.setText(this.context.getResources().getString(R.string.app_lock_title));
                    viewHolder.contentView.setText(this.context.getResources().getString(R.string.feature_app_lock_content));
                    onClickListener = this::openAppLock;
                }
            } else {
                viewHolder.iconView.setImageResource(R.drawable.ic_battery_saver);
                viewHolder.bannerView.setImageResource(R.drawable.banner_battery);
                viewHolder.titleView.setText(this.context.getResources().getString(R.string.battery));
                viewHolder.contentView.setText(this.context.getResources().getString(R.string.device_battery_info));
                onClickListener = this::openBatteryManager;
            }
        } else {
            viewHolder.iconView.setImageResource(R.drawable.ic_speed);
            viewHolder.bannerView.setImageResource(R.drawable.banner_speed_test);
            viewHolder.titleView.setText(this.context.getResources().getString(R.string.home_feature_speed_test));
            // The speed-test card uses the same string for both its title and its body.
            viewHolder.contentView.setText(this.context.getResources().getString(R.string.home_feature_speed_test));
            onClickListener = this::openSpeedTest;
        }
        // Setting the listener on every bind replaces the one a recycled holder kept from another
        // position.
        viewHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; the parent is passed
        // only for layout params.
        return new FeatureViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_feature, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Below API 21 only the first two cards, speed test and battery, are shown; app lock, app
        // monitor and the duplicate finder are left out.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 2 : 5;
    }

    /**
     * Title and body are cast to MyTextView, so the layout has to use that type for those ids or
     * the constructor throws ClassCastException.
     */
    static class FeatureViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerView;
        public MyTextView contentView;
        public ImageView iconView;
        public View itemView;
        public MyTextView titleView;

        public FeatureViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.iconView = (ImageView) view.findViewById(R.id.feature_icon);
            this.titleView = (MyTextView) view.findViewById(R.id.feature_title);
            this.contentView = (MyTextView) view.findViewById(R.id.feature_content);
            this.bannerView = (ImageView) view.findViewById(R.id.feature_img);
        }
    }
}
