/*
 * Shows one installed app's sizes, version, dates and icon in a themed dialog, with three actions:
 * the info icon opens the system app details screen, quit dismisses, and uninstall asks the system
 * to remove the package. The constructor inflates the layout, then initViews looks up every view
 * and wires the clicks, then bindData fills the views from the AppInfo. That order matters because
 * bindData writes to fields that initViews assigns. The AppType passed in decides whether
 * uninstall is offered at all.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.supercleaner.MasterCleanerApplication;

import app.format.SizeFormatter;

import app.model.AppInfo;

import smarttool.phonecleaner.phoneoptimizer.R;

import ui.fragment.AppManagerFragment;

public class AppDetailDialog  extends Dialog {

    private ImageView appIcon;
    private ImageView infoIcon;
    private TextView titleView;
    private TextView totalSizeView;
    private TextView appSizeView;
    private TextView dataSizeView;
    private TextView cacheSizeView;
    private TextView packageNameView;
    private TextView versionView;
    private TextView installDateView;
    private TextView updateDateView;
    private Button quitButton;
    private Button uninstallButton;

    /**
     * Only the SYSTEM value changes behaviour: it hides uninstall and relabels quit.
     */
    private AppManagerFragment.AppType appType;
    private AppInfo app;
    private Context context;

    public AppDetailDialog(Context context, AppInfo app, AppManagerFragment.AppType appType) {
        super(context,R.style.Theme_Dialog);
        this.app = app;
        this.context = context;
        this.appType = appType;

        // Must run before initViews, because findViewById searches this content view and returns
        // null without it.
        setContentView(R.layout.dialog_app_detail);

        initViews();

        bindData(app);
    }

    private void bindData(AppInfo app) {
        titleView.setText(app.getAppName());
        // Each size is turned into display text by SizeFormatter, using the dialog's context.
        totalSizeView.setText(SizeFormatter.format(context,app.getTotalSize()));
        appSizeView.setText(SizeFormatter.format(context,app.getAppSize()));
        dataSizeView.setText(SizeFormatter.format(context,app.getDataSize()));
        cacheSizeView.setText(SizeFormatter.format(context,app.getCacheSize()));
        versionView.setText(app.getVersion());
        installDateView.setText(app.getInstallDate());
        packageNameView.setText(app.getPackageName());
        updateDateView.setText(app.getUpdateDate());

        // The icon is looked up by package name through the application-wide PackageManager. If
        // the package is no longer installed, getApplicationInfo throws NameNotFoundException, the
        // trace is printed and the icon view keeps whatever the layout gives it.
        PackageManager packageManager = MasterCleanerApplication.getInstance().getPackageManager();
        try {
            Drawable appIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(this.app.getPackageName(),0));
            this.appIcon.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException ex){
            ex.printStackTrace();
        }
    }

    private void initViews() {
        appIcon = findViewById(R.id.dialog_app_icon);
        infoIcon = findViewById(R.id.dialog_app_info_icon);
        titleView = findViewById(R.id.dialog_app_info_title);
        totalSizeView = findViewById(R.id.dialog_app_info_field_total_size);
        appSizeView = findViewById(R.id.dialog_app_info_field_app_size);
        dataSizeView = findViewById(R.id.dialog_app_info_field_data_size);
        cacheSizeView = findViewById(R.id.dialog_app_info_field_cache_size);
        packageNameView = findViewById(R.id.dialog_app_info_package_name);
        versionView = findViewById(R.id.dialog_app_info_version);
        installDateView = findViewById(R.id.dialog_app_info_install_date);
        updateDateView = findViewById(R.id.dialog_app_info_update_date);

        infoIcon.setOnClickListener((view -> onInfoIconClicked(view)));
        quitButton = findViewById(R.id.dialog_app_info_quit);
        uninstallButton = findViewById(R.id.dialog_app_info_uninstall);

        // System apps get no uninstall button, and quit is relabelled with the platform OK string,
        // so one confirming button remains.
        if(appType == AppManagerFragment.AppType.SYSTEM) {
            uninstallButton.setVisibility(View.GONE);
            quitButton.setText(android.R.string.ok);
        }

        quitButton.setOnClickListener((view -> onQuitClicked(view)));
        uninstallButton.setOnClickListener((view -> onUninstallClicked(view)));
    }
    private void onInfoIconClicked(View view) {
        openAppSettings(app.getPackageName());
    }

    private void onQuitClicked(View view) {
        dismiss();
    }

    /**
     * Starts the system uninstall flow for a URI of "package:" followed by the package name; the
     * dialog itself stays open.
     */
    private void onUninstallClicked(View view) {

        Uri packageUri = Uri.parse("package:" + this.app.getPackageName());
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        // NEW_TASK is required because the activity is started from the application context, which
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MasterCleanerApplication.getInstance().startActivity(intent);
    }

    /**
     * Tries the per-app details screen first; only an ActivityNotFoundException sends the user to
     * the general app list instead.
     */
    private void openAppSettings(String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Fall back to the general app list when the details screen is unavailable
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }

    }
}
