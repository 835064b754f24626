/*
 * Shows the battery-related switches and saves each one as a boolean preference, one key per
 * switch. initData copies each stored value into its switch, then attaches a listener that writes
 * later changes back. Two switches need a platform grant first. The Bluetooth switch asks for
 * BLUETOOTH_CONNECT and finishes in onRequestPermissionsResult. The brightness switch sends the
 * user to the system write-settings screen and finishes in onResume, using the
 * returnedFromWriteSettings flag. Until its check passes, neither of these two switches stores
 * true.
 */
package com.alterel.supercleaner.view.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.alterel.supercleaner.ui.MySwitchView;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.base.BaseToolbarActivity;

public class BatterySettingActivity extends BaseToolbarActivity {
    private MySwitchView soundSwitch;
    private MySwitchView noPromptSwitch;
    private MySwitchView fastChargeSwitch;
    private MySwitchView autoSyncSwitch;
    private MySwitchView bluetoothSwitch;
    private MySwitchView brightnessSwitch;
    /**
     * Set only when the write-settings screen is opened, and cleared by the next onResume so that
     * later resumes skip the check.
     */
    private boolean returnedFromWriteSettings;
    /**
     * onRequestPermissionsResult matches on this value to pick out the Bluetooth request.
     */
    private final int permissionRequestCode = 3907;
    private final String[] bluetoothPermissions = {Manifest.permission.BLUETOOTH_CONNECT};
    private MySwitchView chargeResultSwitch;

    private void saveSoundSetting(MySwitchView switchView, boolean isChecked) {
        SafePreferences.putBoolean(prefs, "is_sound_enable", isChecked);
    }

    private void savePromptSetting(MySwitchView switchView, boolean isChecked) {
        SafePreferences.putBoolean(prefs, "key_setting_no_prompt_evening", isChecked);
    }

    /**
     * Saves first, then shows the smart-charging explanation on each switch-on; switching off only
     * saves.
     */
    private void onFastChargeToggled(MySwitchView switchView, boolean isChecked) {
        SafePreferences.putBoolean(prefs, "is_auto_fast_charge_enable", isChecked);
        if (isChecked) {
            showSmartChargingDialog();
        }
    }

    private void saveAutoSyncSetting(MySwitchView switchView, boolean isChecked) {
        SafePreferences.putBoolean(prefs, "disable_auto_sync", isChecked);
    }

    /**
     * Switching on without BLUETOOTH_CONNECT shows a guide and returns early, so the stored value
     * stays as it was until onRequestPermissionsResult writes it. Switching off, or switching on
     * with the permission already held, saves at once.
     */
    private void onBluetoothToggled(MySwitchView switchView, boolean isChecked) {
        if (isChecked && !DeviceUtils.hasBluetoothConnectPermission(context)) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleResId(R.string.str_grant_permission);
            dialog.setMessage(getString(R.string.bluetooth_permission_guide));
            dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
            dialog.setButtonCallback(new DialogButtonCallback() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    // The runtime Bluetooth connect permission exists from Android 12 (S), so the
                    // request is made only there; on older versions this button does nothing here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityCompat.requestPermissions(BatterySettingActivity.this, bluetoothPermissions, permissionRequestCode);
                    }
                }
            });
            // Closing the guide with back or an outside tap turns the switch back off.
            dialog.setOnCancelListener(d -> switchView.setChecked(false));
            dialog.show();
            return;
        }
        SafePreferences.putBoolean(prefs, "turn_off_bluetooth", isChecked);
    }

    /**
     * From Android 6.0 (M), changing brightness needs the write-settings grant, which the user
     * turns on in a system screen. Without that grant the method returns before saving, and
     * onResume makes the final decision. Below M the check is skipped and the state is saved
     * directly.
     */
    private void onBrightnessToggled(MySwitchView switchView, boolean isChecked) {
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            CustomDialog dialog = new CustomDialog(context);
            // Not cancelable, so the user has to pick a button: the left one undoes the switch and
            // the right one opens the system screen.
            dialog.setCancelable(false);
            dialog.setTitleResId(R.string.app_name);
            dialog.setMessage(getString(R.string.dialog_write_settings_permission_message));
            dialog.setButtonCallback(new DialogButtonCallback() {
                @Override
                public void onLeftClick() {
                    BatterySettingActivity.this.brightnessSwitch.setChecked(false);
                }

                @Override
                public void onRightClick() {
                    // The package: URI opens the write-settings page for this app rather than the
                    // general list.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + BatterySettingActivity.this.getPackageName()));
                    BatterySettingActivity.this.startActivity(intent);
                    // checked again in onResume once the user comes back from the system screen
                    BatterySettingActivity.this.returnedFromWriteSettings = true;
                }
            });
            dialog.show();
            return;
        }
        SafePreferences.putBoolean(prefs, "reduce_brightness", isChecked);
    }

    /**
     * Same pattern as the fast-charge switch: save, then explain the feature only when it is
     * turned on.
     */
    private void onChargeResultToggled(MySwitchView chargeResultSwitch, boolean isChecked) {
        SafePreferences.putBoolean(prefs, "key_display_charge_result", isChecked);
        if (isChecked) {
            showChargeResultDialog();
        }
    }

    /**
     * A one-button informational dialog with empty callbacks that changes no state; because it is
     * not cancelable, back or an outside tap does not close it.
     */
    private void showChargeResultDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCancelable(false);
        customDialog.setTitleResId(R.string.setting_display_charging_result);
        customDialog.setMessage(getString(R.string.display_charge_result_detail));
        customDialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
        customDialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        customDialog.show();
    }

    private void showSmartChargingDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCancelable(false);
        customDialog.setTitleResId(R.string.settings_smart_charging);
        customDialog.setMessage(getString(R.string.smart_charge_detail));
        customDialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
        customDialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        customDialog.show();
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_battery_settings;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings;
    }

    @Override
    public void initViews() {

    }

    /**
     * Each switch gets its stored value before its listener is attached, so restoring the state
     * neither saves it again nor opens a dialog. Defaults when nothing is stored: sound, no-prompt
     * and auto-sync on; fast charge, brightness and charge result off; Bluetooth on only if the
     * connect permission is already held.
     */
    @Override
    public void initData() {
        this.soundSwitch = (MySwitchView) findViewById(R.id.sw_sound_setting);
        this.noPromptSwitch = (MySwitchView) findViewById(R.id.sw_no_prompt);
        this.fastChargeSwitch = (MySwitchView) findViewById(R.id.sw_enable_fast_charge_when_connected);
        this.autoSyncSwitch = (MySwitchView) findViewById(R.id.sw_disable_auto_sync);
        this.bluetoothSwitch = (MySwitchView) findViewById(R.id.sw_turn_off_bluetooth);
        this.brightnessSwitch = (MySwitchView) findViewById(R.id.sw_reduce_brightness);
        this.soundSwitch.setChecked(SafePreferences.getBoolean(prefs, "is_sound_enable", true));
        this.soundSwitch.setOnCheckedChangeListener((switchView, isChecked) -> saveSoundSetting(switchView, isChecked));
        this.noPromptSwitch.setChecked(SafePreferences.getBoolean(prefs, "key_setting_no_prompt_evening", true));
        this.noPromptSwitch.setOnCheckedChangeListener((switchView, isChecked) -> savePromptSetting(switchView, isChecked));
        this.fastChargeSwitch.setChecked(SafePreferences.getBoolean(prefs, "is_auto_fast_charge_enable", false));
        this.fastChargeSwitch.setOnCheckedChangeListener((switchView, isChecked) -> onFastChargeToggled(switchView, isChecked));
        this.autoSyncSwitch.setChecked(SafePreferences.getBoolean(prefs, "disable_auto_sync", true));
        this.autoSyncSwitch.setOnCheckedChangeListener((switchView, isChecked) -> saveAutoSyncSetting(switchView, isChecked));
        this.bluetoothSwitch.setChecked(SafePreferences.getBoolean(prefs, "turn_off_bluetooth", DeviceUtils.hasBluetoothConnectPermission(this)));
        this.bluetoothSwitch.setOnCheckedChangeListener((switchView, isChecked) -> onBluetoothToggled(switchView, isChecked));
        this.brightnessSwitch.setChecked(SafePreferences.getBoolean(prefs, "reduce_brightness", false));
        this.brightnessSwitch.setOnCheckedChangeListener((switchView, isChecked) -> onBrightnessToggled(switchView, isChecked));
        this.chargeResultSwitch = (MySwitchView) findViewById(R.id.sw_display_charge_result);
        this.chargeResultSwitch.setChecked(SafePreferences.getBoolean(prefs, "key_display_charge_result", false));
        this.chargeResultSwitch.setOnCheckedChangeListener((switchView, isChecked) -> onChargeResultToggled(switchView, isChecked));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceUtils.setAppLanguage(this, SafePreferences.getString(this.prefs, "my_battery_saver_language", "default"));
        super.onCreate(savedInstanceState);
        // The smart-charging explanation appears on every creation of this screen, not only when
        // the fast-charge switch is turned on.
        showSmartChargingDialog();
    }

    /**
     * Reads the grant again through DeviceUtils instead of using grantResults. If the permission
     * is held, the Bluetooth preference is saved as on; if not, the switch is turned back off,
     * with a null check in case the switch is not bound.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (DeviceUtils.hasBluetoothConnectPermission(context)) {
                SafePreferences.putBoolean(prefs, "turn_off_bluetooth", true);
                return;
            }
            if (this.bluetoothSwitch != null) {
                this.bluetoothSwitch.setChecked(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per trip to the system screen. If the grant was given there, the brightness
        // preference is saved as on; otherwise the switch, which still shows on, is turned back
        // off.
        if (returnedFromWriteSettings) {
            returnedFromWriteSettings = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context)) {
                SafePreferences.putBoolean(prefs, "reduce_brightness", true);
                return;
            }
            if (this.brightnessSwitch != null) {
                this.brightnessSwitch.setChecked(false);
            }
        }
    }
}
