/*
 * Builds the settings screen: language and temperature unit change in place, and four items open
 * further settings screens. initData reads the current values from prefs through SafePreferences,
 * shows them as item text, and routes every item to one shared listener that dispatches by view
 * id. A language choice is saved, mapped to a language code by changeLanguage and applied, then
 * the activity is recreated and a local broadcast asks other views to reload.
 */
package com.alterel.supercleaner.view.activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alterel.supercleaner.applock.AppLockSettingActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorSettingsActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanSettingsActivity;
import com.alterel.supercleaner.ui.MySettingItem;

import java.util.Locale;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.SafePreferences;
import app.util.DeviceUtils;

import app.dialog.LanguageDialogFragment;

import app.base.BaseToolbarActivity;

public class NewSettingsActivity extends BaseToolbarActivity {
    private MySettingItem languageItem;
    private MySettingItem temperatureUnitItem;
    private MySettingItem junkCleanItem;
    private MySettingItem batteryItem;
    private MySettingItem appLockItem;
    private MySettingItem appMonitorItem;

    @Override
    public int getContentLayout() {
        return R.layout.activity_all_settings_new;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        languageItem = findViewById(R.id.all_settings_language);
        temperatureUnitItem = findViewById(R.id.all_settings_temperature_unit);
        junkCleanItem = findViewById(R.id.item_settings_junk_clean);
        batteryItem = findViewById(R.id.item_settings_battery);
        appLockItem = findViewById(R.id.item_settings_app_lock);
        appMonitorItem = findViewById(R.id.item_settings_app_monitor);

        // temperature_unit defaults to 1. A value of 1 shows Celsius, and any other stored value
        // shows Fahrenheit.
        temperatureUnitItem.setDetailText(getString(SafePreferences.getInt(prefs, "temperature_unit", 1) == 1 ? R.string.celsius : R.string.fahrenheit));

        // language_local_position indexes both language_entries and language_values, so it must
        // stay within both arrays. Position 0 means follow the device language.
        int languagePosition = SafePreferences.getInt(prefs,"language_local_position", 0);
        String[] entries = getResources().getStringArray(R.array.language_entries);

        languageItem.setContentText(entries[languagePosition]);

        // For position 0 the label becomes entries[0] + " : " + the device language display name.
        // It falls back to English when DeviceUtils.isSupportedLanguage rejects the device
        // language code.
        if (languagePosition == 0){
            String deviceLanguageCode = Locale.getDefault().getLanguage();
            String deviceLanguage = Locale.getDefault().getDisplayLanguage();

            if (!DeviceUtils.isSupportedLanguage(this,deviceLanguageCode)) {
                deviceLanguage = "English";
            }

            languageItem.setContentText(entries[languagePosition]+" : "+deviceLanguage);
        }


        // The lambda captures entries so the language dialog can relabel the item without loading
        // the array again.
        View.OnClickListener clickListener = v -> onSettingItemClick(entries, v);
        languageItem.setOnClickListener(clickListener);
        temperatureUnitItem.setOnClickListener(clickListener);
        junkCleanItem.setOnClickListener(clickListener);
        batteryItem.setOnClickListener(clickListener);
        appLockItem.setOnClickListener(clickListener);
        appMonitorItem.setOnClickListener(clickListener);
    }

    private void onSettingItemClick(CharSequence[] entries, View view) {
        int id = view.getId();
        if (id == R.id.all_settings_language) {
            FragmentManager fm = getFragmentManager();
            LanguageDialogFragment dialogFragment = new LanguageDialogFragment();
            dialogFragment.setOnChoiceListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Picking the position already stored does nothing, which avoids a needless
                    // recreate.
                    if (SafePreferences.getInt(prefs, "language_local_position", 0) != item) {
                        SafePreferences.putInt(prefs, "language_local_position", item);
                        changeLanguage(item);
                        languageItem.setContentText((String) entries[item]);

                        // Position 0 gets the same device-language suffix that initData builds.
                        if (item == 0){
                            String deviceLanguageCode = Locale.getDefault().getLanguage();
                            String deviceLanguage = Locale.getDefault().getDisplayLanguage();

                            if (!DeviceUtils.isSupportedLanguage(NewSettingsActivity.this,deviceLanguageCode)) {
                                deviceLanguage = "English";
                            }

                            languageItem.setContentText(entries[item].toString()+" : "+deviceLanguage);
                        }
                    }
                }
            });
            dialogFragment.show(fm, "Local_dialog");
            return;
        }

        // Toggles the stored unit: 1 becomes 0, and 0 or any other value becomes 1. The label is
        // then refreshed from the newly stored value.
        if (id == R.id.all_settings_temperature_unit) {
            SafePreferences.putInt(prefs, "temperature_unit", SafePreferences.getInt(prefs, "temperature_unit", 1) == 1 ? 0 : 1);
            temperatureUnitItem.setDetailText(getString(SafePreferences.getInt(prefs, "temperature_unit", 1) == 1 ? R.string.celsius : R.string.fahrenheit));
            return;
        }

        // The remaining items only open their own settings activities; an unmatched id does
        // nothing.
        if (id == R.id.item_settings_junk_clean) {
            Intent intent = new Intent(this, JunkCleanSettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.item_settings_battery) {
            Intent intent = new Intent(this, BatterySettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.item_settings_app_lock) {
            Intent intent = new Intent(this, AppLockSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.item_settings_app_monitor) {
            Intent intent = new Intent(this, AppMonitorSettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Stores the code at this position in language_values under my_battery_saver_language and
     * applies it through DeviceUtils.setAppLanguage. It then recreates this activity so its texts
     * reload, and the local broadcast lets other registered views refresh as well.
     */
    public void changeLanguage(int languagePosition){
        String[] languageCodes = this.getResources().getStringArray(R.array.language_values);
        String languageCode = languageCodes[languagePosition];

        String key = "my_battery_saver_language";
        SafePreferences.putString(prefs,key,languageCode);

        DeviceUtils.setAppLanguage(this,languageCode);
        recreate();

        Intent intent = new Intent("reload_view_after_change_language");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
