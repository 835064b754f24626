/*
 * Builds the personal hub screen: a protection-days message, an upgrade item tied to in-app
 * billing, and items for settings, the help screen, rating, sharing, feedback mail and the privacy
 * policy. initViews creates the BillingHelper with its purchase listener. initData fills the days
 * message, wires every item to onItemClick and hides the upgrade item when the stored pro flag is
 * set. A successful purchase hides the upgrade item, shows a confirmation dialog and sends a local
 * broadcast so toolbars elsewhere can update.
 */
package com.alterel.supercleaner.view.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.ui.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.SafePreferences;
import app.util.DeviceUtils;

import app.dialog.ReviewDialog;
import app.dialog.DonateDialog;

import app.base.BaseToolbarActivity;

import billing.BillingHelper;

public class PersonalActivity extends BaseToolbarActivity {
    private MySettingItem upgradeVipItem;
    private MySettingItem settingsItem;
    private MySettingItem rateItem;
    private MySettingItem shareItem;
    private MySettingItem feedbackItem;
    private MySettingItem policyItem;
    private MySettingItem initialSettingsItem;
    private MyTextView protectedTextView;
    /**
     * Created in initViews; onUpgradeConfirmed calls launchPurchase on it, so it must be set
     * before the upgrade dialog is confirmed.
     */
    public BillingHelper billingHelper;

    @Override
    public int getContentLayout() {
        return R.layout.activity_personal;
    }

    @Override
    public int getTitleRes() {
        return R.string.personal;
    }

    @Override
    public void initViews() {
        // A failure only shows a short toast. A success hides the upgrade item on this screen,
        // shows the done dialog and broadcasts update_toolbar_after_upgrade_vip locally.
        BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFailed() {
                Toast.makeText(PersonalActivity.this,"Purchase fail!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPurchaseSuccess() {
                findViewById(R.id.personal_upgrade_vip).setVisibility(View.GONE);
                showUpgradeDoneDialog();
                Intent intentLocal = new Intent("update_toolbar_after_upgrade_vip");
                LocalBroadcastManager.getInstance(PersonalActivity.this).sendBroadcast(intentLocal);
            }
        };

        billingHelper = new BillingHelper(this, purchaseListener);
    }

    @Override
    public void initData() {
        protectedTextView = findViewById(R.id.tv_clean_master_protected);

        // Counts above 1 go into the formatted message using the app locale. A count of 1, and the
        // parse-failure result 0, both get the one-day text. The count is computed a second time
        // for the format call.
        if (getDaysSinceInstall() > 1) {
            protectedTextView.setText(String.format(DeviceUtils.getAppLocale(this), getResources().getString(R.string.clean_master_protected_your_phone), getDaysSinceInstall()));
        } else {
            protectedTextView.setText(getResources().getString(R.string.clean_master_protected_your_phone_one_day));
        }

        initSettingItems();
        hideUpgradeIfPurchased();
    }

    /**
     * Reads the fast_charging_2020_pro_version flag, which defaults to false. If an exception is
     * thrown, it is logged and the upgrade item stays visible.
     */
    public void hideUpgradeIfPurchased() {
        try {
            if (SafePreferences.getBoolean(prefs, "fast_charging_2020_pro_version", false)) {
                findViewById(R.id.personal_upgrade_vip).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSettingItems() {
        upgradeVipItem = findViewById(R.id.personal_upgrade_vip);
        settingsItem = findViewById(R.id.home_item_settings);
        rateItem = findViewById(R.id.home_item_rate);
        shareItem = findViewById(R.id.home_item_share);
        feedbackItem = findViewById(R.id.home_item_feedback);
        policyItem = findViewById(R.id.home_item_policy);
        initialSettingsItem = findViewById(R.id.home_initial_settings);
        // Like the help screen's auto-start item, this item shows the device maker as its content
        // text.
        initialSettingsItem.setContentText(Build.MANUFACTURER);

        View.OnClickListener clickListener = v -> onItemClick(v);
        upgradeVipItem.setOnClickListener(clickListener);
        initialSettingsItem.setOnClickListener(clickListener);
        settingsItem.setOnClickListener(clickListener);
        rateItem.setOnClickListener(clickListener);
        shareItem.setOnClickListener(clickListener);
        feedbackItem.setOnClickListener(clickListener);
        policyItem.setOnClickListener(clickListener);
    }

    /**
     * Confirming the upgrade dialog starts the purchase; the outcome arrives through the listener
     * set up in initViews.
     */
    private void onUpgradeConfirmed(DialogInterface dialog, int which) {
        billingHelper.launchPurchase();
    }

    private void onItemClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_upgrade_vip) {
            // The upgrade item opens a donate dialog, and only that dialog's button leads to the
            // purchase.
            new DonateDialog.Builder(this).setButton(getResources().getString(R.string.dialog_donate_upgrade),
                    (dialog, which) -> onUpgradeConfirmed(dialog, which)).show();
        } else if (id == R.id.home_initial_settings) {
            Intent intent = new Intent(this, FrequentlyQuestionActivity.class);
            startActivity(intent);
        } else if (id == R.id.home_item_settings) {
            Intent intent = new Intent(this, NewSettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.home_item_rate) {
            ReviewDialog reviewDialog = new ReviewDialog(PersonalActivity.this);
            reviewDialog.mode = ReviewDialog.ReviewExitMode.MODE_NAVIGATION_MENU;
            reviewDialog.show();
        } else if (id == R.id.home_item_share) {
            // Shares the store listing link as plain text through a chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String sAux = "https://play.google.com/store/apps/details?id=smarttool.phonecleaner.phoneoptimizer";
            intent.putExtra(Intent.EXTRA_TEXT, sAux);
            intent = Intent.createChooser(intent, getString(R.string.share_action));
            startActivity(intent);
        } else if (id == R.id.home_item_feedback) {
            // A mailto URI with ACTION_SENDTO limits the choice to mail apps. If no activity can
            // handle it, a toast reports this instead.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@mail.example", null));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_email_subject));

            try {
                startActivity(Intent.createChooser(email, getString(R.string.setting_send_mail)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.setting_no_mail_client_installed), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.home_item_policy) {
            // Without a network connection the policy page is not opened and a toast is shown
            // instead.
            if (!DeviceUtils.isNetworkConnected(this)) {
                DeviceUtils.showToast(this, getString(R.string.no_network_available));
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            final String sAux = "https://policy.example/privacy.html";
            intent.setData(Uri.parse(sAux));

            try {
                // NEW_TASK opens the viewer in its own task. A missing handler is only logged,
                // with no message to the user.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes a null button listener and replaces the dialog content with the upgrade-done text.
     */
    private void showUpgradeDoneDialog() {
        new DonateDialog.Builder(this).setButton(getResources().getString(R.string.dialog_donate_upgrade_done),
                null).setContent(getResources().getString(R.string.dialog_donate_upgrade_content_done)).show();
    }

    /**
     * Returns the days since the stored app_installed_time, counting the install day as day 1.
     * Both times are turned into text by DeviceUtils.formatDateTime and parsed back with the
     * yyyy/MM/dd HH:mm:ss pattern, so that text must match the pattern or the method returns 0. A
     * missing install time defaults to now, which gives 1. Example: for an install 2 days 5 hours
     * ago, the conversion truncates to 2 days and the method returns 3.
     */
    private int getDaysSinceInstall() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        long timeFirstOpenApp = SafePreferences.getLong(prefs, "app_installed_time", System.currentTimeMillis());
        long timeCurrent = System.currentTimeMillis();

        try {
            Date dateCurrent = simpleDateFormat.parse(DeviceUtils.formatDateTime(timeCurrent));
            Date dateFirstOpen = simpleDateFormat.parse(DeviceUtils.formatDateTime(timeFirstOpenApp));

            if (dateCurrent != null && dateFirstOpen != null) {
                long diff = dateCurrent.getTime() - dateFirstOpen.getTime();
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                return (int) days + 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
