/*
 * Points the user at the system screen where one app's cache can be cleared, showing that app's
 * label, cache size, package name and icon from a JunkItem. The constructor inflates the layout
 * and wires both buttons before binding. Binding is skipped when the item is null or has an empty
 * package name, so the layout's default texts stay. Quit dismisses, and the other button goes
 * through openAppSettings or to the general app list.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.supercleaner.MasterCleanerApplication;

import app.format.SizeFormatter;

import junk.JunkItem;

import smarttool.phonecleaner.phoneoptimizer.R;

public class ClearCacheGuideDialog  extends Dialog {

    private ImageView appIcon;
    private TextView titleView;

    private TextView cacheSizeView;
    private TextView packageNameView;

    private Button quitButton;
    private Button uninstallButton;

    /**
     * May be null; both bindData's caller and onUninstallClicked check for that before reading it.
     */
    private JunkItem app;
    private Context context;

    public ClearCacheGuideDialog(Context context, JunkItem app) {
        super(context,R.style.Theme_Dialog);
        this.app = app;
        this.context = context;

        setContentView(R.layout.dialog_clear_cache_guide);

        initViews();
        // TextUtils.isEmpty covers both null and "", so an item without a package name is never
        // looked up in PackageManager.
        if(app != null && !TextUtils.isEmpty(app.getPackageName())) {
            bindData(app);
        }

    }

    private void bindData(JunkItem app) {
        titleView.setText(app.getLabel());
        // The item's size is formatted through SizeFormatter, the same way AppDetailDialog shows
        // its cache size.
        cacheSizeView.setText(SizeFormatter.format(context, app.getSize()));
        packageNameView.setText(app.getPackageName());

        // A package that is not installed throws NameNotFoundException; the trace is printed and
        // the icon stays as the layout sets it.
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
        titleView = findViewById(R.id.dialog_app_info_title);
        cacheSizeView = findViewById(R.id.dialog_app_info_field_cache_size);
        packageNameView = findViewById(R.id.dialog_app_info_package_name);

        quitButton = findViewById(R.id.dialog_app_info_quit);
        uninstallButton = findViewById(R.id.dialog_app_info_uninstall);

        quitButton.setOnClickListener((view -> onQuitClicked(view)));
        uninstallButton.setOnClickListener((view -> onUninstallClicked(view)));
    }

    private void onQuitClicked(View view) {
        dismiss();
   }

   /**
    * This button does not uninstall anything. It opens the app's system details screen, or the
    * app list when no app is given.
    */
   private void onUninstallClicked(View view) {
       // A non-null item with an empty package name still passes this check and reaches
       // openAppSettings with a bare "package:" URI.
       if (app == null) {
           context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
           return;
       }
       openAppSettings(app.getPackageName());
    }

    /**
     * Same fallback as in AppDetailDialog: only ActivityNotFoundException leads to the general app
     * list.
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
