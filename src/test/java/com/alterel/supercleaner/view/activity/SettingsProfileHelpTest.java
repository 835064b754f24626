/*
 * Robolectric tests for the settings, profile and help screens. Each test builds an activity
 * through its full lifecycle, clicks rows, and then checks stored preferences, started intents,
 * dialogs, toasts or local broadcasts. The helpers carry the shared steps: reading a row's child
 * text, popping the next started activity, collecting local broadcasts into a live list, and
 * choosing an entry in the language dialog. The default locale and the static billing switch
 * belong to the JVM rather than to one test, so the @After method puts both back.
 */
package com.alterel.supercleaner.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alterel.supercleaner.applock.AppLockSettingActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorSettingsActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dialog.ReviewDialog;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import billing.BillingHelper;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsProfileHelpTest {
    /**
     * The Robolectric application for this test; activities built by the tests write to the same
     * preferences the checks read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Preferences are read through the app's own helper, so the assertions see exactly what the
     * activities stored.
     */
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);
    /**
     * The default locale is captured before any test replaces it, so restore() can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // Locale.setDefault is JVM-wide, so without this a test that sets Japanese or French would
        // change the default seen by later tests.
        Locale.setDefault(locale);
        // Returns the static billing switch to its failing path, which upgradeIsHiddenOncePaid
        // relies on at its start.
        BillingHelper.setPurchaseSucceedsForTest(false);
    }

    /**
     * The row is looked up first and the child id only inside it, because several rows share child
     * ids such as control_setting_item_content.
     */
    private static String text(Activity activity, int row, int id) {
        return ((TextView) activity.findViewById(row).findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity consumes the intent, so each call sees only what was started
        // since the previous call; when nothing was started this returns null instead of throwing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The receiver must be registered before the activity acts, and the returned list fills as
     * broadcasts arrive, so callers check its size only after idling the main looper.
     */
    private List<String> localBroadcasts(String action) {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return received;
    }

    private static void pickLanguage(Activity activity, int position) {
        activity.findViewById(R.id.all_settings_language).performClick();
        // Runs the work posted by the click so the language dialog is showing before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is passed as both the list position and the row id, and the row view comes
        // from the dialog's own adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Drains posted work, such as delivery of the reload broadcast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingALanguageStoresAppliesAndReloads() {
        List<String> reloads = localBroadcasts("reload_view_after_change_language");
        ActivityController<NewSettingsActivity> controller = Robolectric.buildActivity(NewSettingsActivity.class).setup();
        pickLanguage(controller.get(), 2);
        // Position 2 is stored as given and maps to the language code "fr"; the row then shows
        // that language's own name, "Français".
        assertEquals(2, prefs.getInt("language_local_position", -1));
        assertEquals("fr", prefs.getString("my_battery_saver_language", null));
        assertEquals(1, reloads.size());
        assertEquals("Français", text(controller.get(), R.id.all_settings_language, R.id.control_setting_item_content));

        // Choosing the already selected language again sends no second reload, so the count stays
        // at 1.
        pickLanguage(controller.get(), 2);
        assertEquals(1, reloads.size());
    }

    @Test
    public void defaultLanguageNamesTheDeviceLanguageIfSupported() {
        // Japanese is not offered, so the default label falls back to English; French is offered,
        // so the label names it as the locale spells it, lower-case "français".
        Locale.setDefault(Locale.JAPANESE);
        Activity activity = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        assertEquals("Default : English", text(activity, R.id.all_settings_language, R.id.control_setting_item_content));
        Locale.setDefault(Locale.FRENCH);
        activity = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        assertEquals("Default : français", text(activity, R.id.all_settings_language, R.id.control_setting_item_content));
    }

    @Test
    public void temperatureUnitTogglesAndRowsOpenTheirSettings() {
        Activity activity = Robolectric.buildActivity(NewSettingsActivity.class).setup().get();
        // The unit alternates on each click: the first click here stores 0, shown as Fahrenheit,
        // and the second stores 1, shown as Celsius.
        activity.findViewById(R.id.all_settings_temperature_unit).performClick();
        assertEquals(0, prefs.getInt("temperature_unit", -1));
        assertEquals("Fahrenheit", text(activity, R.id.all_settings_temperature_unit, R.id.control_setting_item_detail_value));
        activity.findViewById(R.id.all_settings_temperature_unit).performClick();
        assertEquals(1, prefs.getInt("temperature_unit", -1));
        assertEquals("Celsius", text(activity, R.id.all_settings_temperature_unit, R.id.control_setting_item_detail_value));

        // Each row starts its own settings screen; started() pops one intent per click, so every
        // assertion sees only the click just made.
        activity.findViewById(R.id.item_settings_junk_clean).performClick();
        assertEquals(JunkCleanSettingsActivity.class.getName(), started(activity));
        activity.findViewById(R.id.item_settings_battery).performClick();
        assertEquals(BatterySettingActivity.class.getName(), started(activity));
        activity.findViewById(R.id.item_settings_app_lock).performClick();
        assertEquals(AppLockSettingActivity.class.getName(), started(activity));
        activity.findViewById(R.id.item_settings_app_monitor).performClick();
        assertEquals(AppMonitorSettingsActivity.class.getName(), started(activity));
    }

    @Test
    public void bannerCountsTheInstallDayAsDayOne() {
        Activity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // On the install day the elapsed day count is zero, yet the banner says 1 day.
        assertEquals("Phone Cleaner has protected your phone for 1 day",
                ((TextView) activity.findViewById(R.id.tv_clean_master_protected)).getText().toString());
        // 86_400_000 ms is one day; backdating the install time by three days gives 3 + 1 = 4 days
        // in the banner.
        prefs.putLong("app_installed_time", System.currentTimeMillis() - 3 * 86_400_000L);
        activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("Phone Cleaner has protected your phone for 4 days",
                ((TextView) activity.findViewById(R.id.tv_clean_master_protected)).getText().toString());
    }

    /**
     * Opens the upgrade dialog and presses its button, then idles so the purchase result, toast
     * and broadcast take effect.
     */
    private static void upgrade(Activity activity) {
        activity.findViewById(R.id.personal_upgrade_vip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_donate_upgrade_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeIsHiddenOncePaid() {
        List<String> upgrades = localBroadcasts("update_toolbar_after_upgrade_vip");
        Activity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        upgrade(activity);
        // With the billing switch off the purchase fails: a toast appears, the row stays visible
        // and no upgrade broadcast is sent.
        assertEquals("Purchase fail!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.personal_upgrade_vip).getVisibility());
        assertTrue(upgrades.isEmpty());

        BillingHelper.setPurchaseSucceedsForTest(true);
        upgrade(activity);
        // A successful purchase hides the row, sends exactly one upgrade broadcast and shows a
        // thank-you dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.personal_upgrade_vip).getVisibility());
        assertEquals(1, upgrades.size());
        assertEquals("Thank you! Ads are gone for good.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_donate_upgrade_content)).getText().toString());

        // The pro flag stored in preferences alone hides the row on a freshly built activity, with
        // no purchase involved.
        prefs.putBoolean("fast_charging_2020_pro_version", true);
        activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.personal_upgrade_vip).getVisibility());
    }

    @Test
    public void profileRowsOpenHelpSettingsRatingSharingMailAndPolicy() {
        Activity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The help row's subtitle is the device manufacturer.
        assertEquals(Build.MANUFACTURER, text(activity, R.id.home_initial_settings, R.id.control_setting_item_content));
        activity.findViewById(R.id.home_initial_settings).performClick();
        assertEquals(FrequentlyQuestionActivity.class.getName(), started(activity));
        activity.findViewById(R.id.home_item_settings).performClick();
        assertEquals(NewSettingsActivity.class.getName(), started(activity));
        activity.findViewById(R.id.home_item_rate).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        // The rating row opens the review dialog in its navigation-menu mode, read straight from
        // the dialog's mode field.
        assertEquals(ReviewDialog.ReviewExitMode.MODE_NAVIGATION_MENU, ((ReviewDialog) review).mode);

        activity.findViewById(R.id.home_item_share).performClick();
        // Sharing and feedback go through a chooser, so the started intent wraps the real intent
        // under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with a store-style link whose id is the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=smarttool.phonecleaner.phoneoptimizer"));
        activity.findViewById(R.id.home_item_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        activity.findViewById(R.id.home_item_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // With the default network the policy row opens a VIEW intent; once the active network is
        // cleared, it shows a toast and starts nothing.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.home_item_policy).performClick();
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void helpQuestionsToggleAndRowsFollowTheDevice() {
        // On this manufacturer the auto-start row and question2 stay hidden, and the overlay row
        // is shown because overlay permission is not granted yet.
        ShadowBuild.setManufacturer("Google");
        Activity activity = Robolectric.buildActivity(FrequentlyQuestionActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.init_setting_grant_auto_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.question2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.init_setting_grant_overlay_permission).getVisibility());
        activity.findViewById(R.id.question1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expandable_answer1).getVisibility());
        ImageView arrow = activity.findViewById(R.id.question1_img_up_down);
        // getCreatedFromResId tells which drawable is showing: the arrow points up while the
        // answer is open and down once it closes.
        assertEquals(R.drawable.junk_group_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.question1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.expandable_answer1).getVisibility());
        assertEquals(R.drawable.junk_group_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.init_setting_grant_overlay_permission).performClick();
        // Confirming the dialog with its right button opens the system overlay-permission screen
        // for this package, given as "package:" plus the package name.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:smarttool.phonecleaner.phoneoptimizer", overlay.getDataString());

        // With the other manufacturer and overlay permission already granted, the auto-start and
        // background-popup rows and question2 appear, and the overlay row is hidden.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(FrequentlyQuestionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.init_setting_grant_auto_start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.init_setting_grant_display_popup_in_background).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.question2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.init_setting_grant_overlay_permission).getVisibility());
        activity.findViewById(R.id.init_setting_grant_auto_start).performClick();
        // The auto-start row starts a vendor component named by its class name.
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", started(activity));
        activity.findViewById(R.id.init_setting_grant_display_popup_in_background).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals("smarttool.phonecleaner.phoneoptimizer", editor.getStringExtra("extra_pkgname"));
        // After the first dialog is confirmed, a different dialog is the latest one shown.
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
