/*
 * Settings screen for the app lock, built from MySettingItem rows looked up in initData. Each
 * switch row reads its stored boolean when the screen opens and writes it back on every toggle.
 * The service switch also broadcasts a start or stop action. Clickable rows open the edit-pattern
 * screen, the background chooser, a full-width single-choice dialog for the relock timeout, and a
 * one-button tips dialog for fake messages. Every setting here is kept in the inherited prefs
 * through SafePreferences, under key_app_lock_ keys.
 */
package com.alterel.supercleaner.applock;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import app.base.BaseToolbarActivity;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.util.SafePreferences;

import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.ui.MySwitchView;

import smarttool.phonecleaner.phoneoptimizer.R;

public class AppLockSettingActivity extends BaseToolbarActivity {

    MySettingItem serviceItem;
    MySettingItem passwordItem;
    MySettingItem backgroundItem;
    MySettingItem relockPolicyItem;
    MySettingItem relockTimeoutItem;
    MySettingItem vibrateItem;
    MySettingItem antiPeepingItem;
    MySettingItem fakeMessageItem;

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_lock_settings;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_lock_title;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

        serviceItem = (MySettingItem) findViewById(R.id.enable_app_lock_service);
        relockPolicyItem = (MySettingItem) findViewById(R.id.item_re_lock_policy);
        relockTimeoutItem = (MySettingItem) findViewById(R.id.item_re_lock_timeout);
        vibrateItem = (MySettingItem) findViewById(R.id.item_vibrate);
        passwordItem = (MySettingItem) findViewById(R.id.item_edit_password);
        antiPeepingItem = (MySettingItem) findViewById(R.id.item_anti_peeping);
        fakeMessageItem = (MySettingItem) findViewById(R.id.item_guide_fake_message);
        backgroundItem = (MySettingItem) findViewById(R.id.item_edit_background);

        // The lock service defaults to on when no value is stored, unlike the other switches here,
        // which default to off.
        serviceItem.setSwitchEnable(
                SafePreferences.getBoolean(prefs, "key_app_lock_service", true));
        // getSwitchBtn exposes the row's switch, and the listener receives the new checked state
        // as isCheck.
        serviceItem
                .getSwitchBtn()
                .setOnCheckedChangeListener(
                        new MySwitchView.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(MySwitchView mySwitchView, boolean isCheck) {
                                // The preference is saved first. Then an implicit broadcast
                                // carries only the action name, the start action when checked and
                                // the stop action when unchecked, with no extras.
                                SafePreferences.putBoolean(prefs, "key_app_lock_service", isCheck);
                                Intent intent = new Intent();
                                intent.setAction(
                                        isCheck ? "smarttool.phonecleaner.phoneoptimizer.start_app_lock_service"
                                                : "smarttool.phonecleaner.phoneoptimizer.stop_app_lock_service");
                                sendBroadcast(intent);
                            }
                        });

        passwordItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only lock type 1, which is also the default when nothing is stored,
                        // opens the pattern editor; any other type makes this click do nothing.
                        int type = SafePreferences.getInt(
                                prefs, "key_app_lock_type", 1);
                        if (type == 1) {

                            startActivity(new Intent(AppLockSettingActivity.this, AppLockEditPasswordActivity.class));
                        }
                    }
                });

        // The background row opens the chooser with no condition, unlike the password row.
        backgroundItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(AppLockSettingActivity.this, AppLockChooseBackgroundActivity.class));
                    }
                });

        // The relock policy switch is only stored here; it triggers nothing else on this screen.
        relockPolicyItem.setSwitchEnable(
                SafePreferences.getBoolean(prefs, "key_app_lock_relock_policy", false));
        relockPolicyItem
                .getSwitchBtn()
                .setOnCheckedChangeListener(
                        new MySwitchView.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(MySwitchView mySwitchView, boolean isCheck) {
                                SafePreferences.putBoolean(
                                        prefs, "key_app_lock_relock_policy", isCheck);
                            }
                        });

        relockTimeoutItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new dialog is built on each click, so the checked button reflects the
                        // value stored at that moment.
                        final Dialog dialog = new Dialog(AppLockSettingActivity.this);
                        // With no title bar, the dialog shows only the layout's own content.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_single_choice_items);

                        // Widening the window to MATCH_PARENT after setContentView makes the
                        // choice list span the screen width.
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(layoutParams);

                        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);

                        // The stored timeout decides which radio button is checked, with 1 when
                        // nothing is stored. For example, a stored 15 checks rd_15. A stored value
                        // outside 1, 3, 5, 15 and 30 leaves no button checked.
                        int timeout = SafePreferences.getInt(prefs, "key_app_lock_timeout", 1);
                        switch (timeout) {
                            case 1:
                                radioGroup.check(R.id.rd_1);
                                break;
                            case 3:
                                radioGroup.check(R.id.rd_3);
                                break;
                            case 5:
                                radioGroup.check(R.id.rd_5);
                                break;

                            case 15:
                                radioGroup.check(R.id.rd_15);
                                break;

                            case 30:
                                radioGroup.check(R.id.rd_30);
                                break;
                        }

                        // The listener is attached after the initial check call, so preselecting
                        // the stored value does not write it back.
                        radioGroup.setOnCheckedChangeListener(
                                new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                        // Maps the checked id back to its number, and an id
                                        // outside the list falls back to 1. Picking rd_5 stores 5.
                                        // The value is saved at once, and this listener does not
                                        // close the dialog.
                                        int timeout = 1;
                                        switch (i) {
                                            case R.id.rd_1:
                                                timeout = 1;
                                                break;
                                            case R.id.rd_3:
                                                timeout = 3;
                                                break;
                                            case R.id.rd_5:
                                                timeout = 5;
                                                break;
                                            case R.id.rd_15:
                                                timeout = 15;
                                                break;
                                            case R.id.rd_30:
                                                timeout = 30;
                                                break;
                                        }

                                        SafePreferences.putInt(prefs, "key_app_lock_timeout", timeout);
                                    }
                                });
                        dialog.show();
                    }
                });

        // The vibrate and anti-peeping switches follow the same pattern: each defaults to off, and
        // each toggle is saved straight to its own key.
        vibrateItem.setSwitchEnable(SafePreferences.getBoolean(prefs, "key_app_lock_vibrate", false));
        vibrateItem
                .getSwitchBtn()
                .setOnCheckedChangeListener(
                        new MySwitchView.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(MySwitchView mySwitchView, boolean isCheck) {
                                SafePreferences.putBoolean(prefs, "key_app_lock_vibrate", isCheck);
                            }
                        });

        antiPeepingItem.setSwitchEnable(
                SafePreferences.getBoolean(prefs, "key_app_lock_anti_peeping", false));
        antiPeepingItem
                .getSwitchBtn()
                .setOnCheckedChangeListener(
                        new MySwitchView.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(MySwitchView mySwitchView, boolean isCheck) {
                                SafePreferences.putBoolean(prefs, "key_app_lock_anti_peeping", isCheck);
                            }
                        });

        // The fake message row only shows information and changes no setting.
        fakeMessageItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ONE_BUTTON mode with empty callbacks, so the dialog only shows the tips,
                        // and its button takes no action of its own here.
                        CustomDialog dialog = new CustomDialog(AppLockSettingActivity.this);
                        dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
                        dialog.setTitleResId(R.string.fake_message_tips_title);
                        dialog.setMessageResId(R.string.fake_message_tips_content);
                        dialog.setButtonCallback(
                                new DialogButtonCallback() {
                                    @Override
                                    public void onLeftClick() {
                                    }

                                    @Override
                                    public void onRightClick() {
                                    }
                                });
                        dialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
